/*
 * Two Robolectric tests check the desktop's Network feature over real loopback sockets. The first
 * test drives MainActivity end to end: the name dialog, sharing a folder that ItemDao records,
 * starting the HTTP server held in the static FileManagerFragment.httpServer and the FTP
 * ServerService, then checking listings, downloads, uploads, home-folder limits and that Stop
 * closes both ports. Robolectric records startService and stopService intents without running
 * them, so the test builds the toggle service and then ServerService by hand from those intents.
 * The second test calls UserFileSystemView directly on a temporary tree. The helpers get and read
 * turn an HTTP response or file stream into a UTF-8 string.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.FileManagerFragment;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.db.ItemDao;
import com.syvinor.studio.filesystem.UserFileSystemView;
import com.syvinor.studio.model2.ListItem;
import com.syvinor.studio.prefs.Preferences;
import com.syvinor.studio.services.ServerService;
import com.syvinor.studio.services.ServicesStartingService;
import com.syvinor.studio.util.AppConstants;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The Network icon, the LAN file server and the FTP server, all on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void networkIconAsksNameThenSharesFoldersOverHttpAndFtp() throws Exception {
        // setup() takes the activity through create, start and resume; idling the main looper for
        // one second then runs the work those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Application app = RuntimeEnvironment.getApplication();
        // the servers listen on this machine only, on free ports
        Preferences.getPrefs(main).edit().putString(Preferences.PREF_BIND_IP, "127.0.0.1")
                .putInt(Preferences.PREF_HTTP_PORT, 0).commit();
        // Port 0 lets the system pick a free port, so the real ports are read back later from the
        // running servers instead of being fixed here.
        ServerService.port = 0;

        // the desktop's tap on the Network icon asks the name; an empty one is refused
        main.onItemClickListener(new ListItem("Network", "SystemIcon", R.drawable.transparent, AppConstants.NETWORK_PKG), "");
        // The Network click opens the name dialog, and this picks up the most recent dialog
        // Robolectric has seen.
        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText name = nameDialog.findViewById(R.id.et_userName);
        name.setText("");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With an empty name the positive button leaves the dialog open and the file manager
        // container stays hidden.
        assertTrue(nameDialog.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.file_manager_container).getVisibility());
        name.setText("alice");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the posted UI work lets the device label show the accepted name before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(nameDialog.isShowing());
        assertTrue(((TextView) main.findViewById(R.id.network_tv_device)).getText().toString().contains("alice"));

        // a folder made in the FTP home is shared, then both servers start
        File home = Environment.getExternalStorageDirectory();
        File shared = new File(home, "Shared");
        // mkdirs returns false when the folder already exists, so this assert needs a storage
        // directory that does not yet hold Shared.
        assertTrue(shared.mkdirs());
        Files.write(new File(shared, "x.txt").toPath(), "xyz".getBytes());
        ((EditText) main.findViewById(R.id.network_et_folder_path)).setText(shared.getAbsolutePath());
        main.findViewById(R.id.network_btn_add_folder).performClick();
        // The folder is stored as the first item, and the HTTP paths below reach it as share index
        // 0, so "/0/" lists its files.
        assertEquals(shared.getAbsolutePath(), new ItemDao().getAll().get(0).path);
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.network_folder_list)).getChildCount());
        main.findViewById(R.id.network_btn_start).performClick();

        // Read the port the server actually bound, since it was asked for port 0.
        int httpPort = FileManagerFragment.httpServer.getPort();
        assertTrue(((TextView) main.findViewById(R.id.network_tv_lan_address)).getText().toString()
                .contains("http://127.0.0.1:" + httpPort + "/"));
        assertTrue(get(httpPort, "/").contains("Shared/"));
        assertTrue(get(httpPort, "/0/").contains("x.txt"));
        assertEquals("xyz", get(httpPort, "/0/x.txt"));

        // Robolectric only records startService: run the toggle, then the FTP service it asks for
        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals(ServicesStartingService.class.getName(), toggle.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the toggle's own startService call is
        // recorded and taken as the next intent.
        Robolectric.buildService(ServicesStartingService.class, toggle).create().startCommand(0, 1);
        ServiceController<ServerService> ftpService = Robolectric.buildService(ServerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms, about five seconds, before the listening port is read.
        for (int i = 0; i < 100 && !ServerService.isRunning(); i++) Thread.sleep(50);
        int ftpPort = ServerService.getListeningPort();
        // Idling lets the activity update the FTP address label with the bound port.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((TextView) main.findViewById(R.id.network_tv_ftp_address)).getText().toString()
                .contains("ftp://127.0.0.1:" + ftpPort + "/"));

        FTPClient ftp = new FTPClient();
        ftp.setDefaultTimeout(5000);
        ftp.connect("127.0.0.1", ftpPort);
        // Only the name typed in the dialog, with an empty password, is accepted; an unknown user
        // such as bob is refused.
        assertFalse(ftp.login("bob", ""));
        assertTrue(ftp.login("alice", ""));
        // In passive mode the client opens the data connections, and binary type keeps file bytes
        // unchanged.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        // The FTP home is the external storage root, so Shared is entered as a child of it.
        assertTrue(ftp.changeWorkingDirectory("Shared"));
        assertEquals(Arrays.asList("x.txt"), Arrays.asList(ftp.listNames()));
        ByteArrayOutputStream fetched = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("x.txt", fetched));
        assertEquals("xyz", fetched.toString("UTF-8"));
        assertTrue(ftp.storeFile("up.txt", new ByteArrayInputStream("up".getBytes())));
        assertEquals("up", new String(Files.readAllBytes(new File(shared, "up.txt").toPath())));
        // nothing outside the home folder is reachable
        File outside = Files.createTempDirectory("outside").toFile();
        File secret = new File(outside, "secret.txt");
        Files.write(secret.toPath(), "secret".getBytes());
        assertFalse(ftp.retrieveFile(secret.getAbsolutePath(), new ByteArrayOutputStream()));
        // The path climbs two levels above Shared, one level past home, so the upload must be
        // refused and no file may appear beside home.
        assertFalse(ftp.storeFile("../../evil.txt", new ByteArrayInputStream("x".getBytes())));
        assertFalse(new File(home.getParentFile(), "evil.txt").exists());
        // From Shared, one ".." reaches home; a second one would leave home and is refused.
        assertTrue(ftp.changeWorkingDirectory(".."));
        assertFalse(ftp.changeWorkingDirectory(".."));
        ftp.logout();
        ftp.disconnect();

        // Stop ends both servers
        main.findViewById(R.id.network_btn_stop).performClick();
        // Stop clears the static HTTP server reference.
        assertNull(FileManagerFragment.httpServer);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ServerService.class.getName(), stopped.getComponent().getClassName());
        // Destroying the service by hand stands in for the stop request Robolectric only recorded.
        ftpService.destroy();
        for (int i = 0; i < 100 && ServerService.isRunning(); i++) Thread.sleep(50);
        assertFalse(ServerService.isRunning());
        // A refused connection shows that nothing listens on the port; a successful connect fails
        // the test.
        for (int port : new int[]{httpPort, ftpPort}) {
            try {
                new Socket("127.0.0.1", port).close();
                fail("still listening on " + port);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void ftpFileViewKeepsToTheHomeFolder() throws Exception {
        File root = Files.createTempDirectory("ftp").toFile();
        File home = new File(root, "home");
        File sub = new File(home, "sub");
        assertTrue(sub.mkdirs());
        Files.write(new File(sub, "f.txt").toPath(), "f".getBytes());
        assertTrue(new File(root, "homeX").mkdir());
        // The link inside home points at the parent root, so following it would lead outside home.
        Files.createSymbolicLink(new File(home, "link").toPath(), root.toPath());
        BaseUser user = new BaseUser();
        user.setName("alice");
        UserFileSystemView view = new UserFileSystemView(home, user);

        // inside-home check: "..", absolute paths, a look-alike sibling and a link all stay out
        assertNotNull(view.getFile("sub/f.txt"));
        assertNotNull(view.getFile(home.getAbsolutePath()));
        assertNull(view.getFile(".."));
        // This resolves to root/homeX, whose path begins with the same text as home, so a plain
        // string-prefix test against home would wrongly accept it.
        assertNull(view.getFile("sub/../../homeX"));
        assertNull(view.getFile(new File(root, "homeX").getAbsolutePath()));
        assertNull(view.getFile("link/homeX"));
        assertFalse(view.changeWorkingDirectory(".."));
        assertFalse(view.changeWorkingDirectory("link"));
        assertFalse(view.changeWorkingDirectory(root.getAbsolutePath()));
        // only existing folders can be entered
        assertFalse(view.changeWorkingDirectory("missing"));
        assertFalse(view.changeWorkingDirectory("sub/f.txt"));
        // Canonical paths are compared so that a temporary directory reached through a symbolic
        // link still matches.
        assertEquals(home.getCanonicalPath(), new File(view.getWorkingDirectory().getAbsolutePath()).getCanonicalPath());

        // relative paths resolve against the working folder, and "cd .." climbs back to home
        assertTrue(view.changeWorkingDirectory("sub"));
        // With sub as the working folder, "f.txt" resolves to sub/f.txt.
        assertEquals("f", read(view.getFile("f.txt").createInputStream(0)));
        assertTrue(view.changeWorkingDirectory(".."));
        assertEquals(home.getCanonicalPath(), new File(view.getWorkingDirectory().getAbsolutePath()).getCanonicalPath());
        assertFalse(view.changeWorkingDirectory(".."));
        // Back in home, "f.txt" resolves to home/f.txt, which getFile still returns but reports as
        // missing.
        assertFalse(view.getFile("f.txt").doesExist());
    }

    /**
     * The three-second connect and read timeouts make a stalled server fail the test instead of
     * hanging it; HttpURLConnection throws IOException for error statuses, so a 404 also fails.
     */
    private static String get(int port, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        return read(connection.getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        // The try-with-resources closes the given stream even when a read throws.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
