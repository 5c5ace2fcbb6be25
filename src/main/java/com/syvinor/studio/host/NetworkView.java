/*
 * Replaces whatever the container holds with the network view, wires its three buttons, and fills
 * the shared-folder list and server status. Shared folders live in ItemDao. Each add or remove
 * rebuilds the rows and hands the comma-joined paths to the LAN server kept in
 * FileManagerFragment.httpServer, which this view creates, updates and stops. The FTP server
 * starts and stops through services, so after each start or stop the status is read again every
 * 500 ms up to twenty times, while ftpStarting shows a starting state.
 */
package com.syvinor.studio.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.FileManagerFragment;
import com.syvinor.studio.db.ItemDao;
import com.syvinor.studio.db.ItemRecord;
import com.syvinor.studio.model2.HostInfo;
import com.syvinor.studio.prefs.Preferences;
import com.syvinor.studio.services.ServerService;
import com.syvinor.studio.services.ServicesStartingService;
import com.syvinor.studio.socket.SocketServer;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.ServerController;

import java.io.File;
import java.util.List;

/**
 * The "Network" view of the file manager: this device's name and the addresses of its LAN file
 * server and FTP server, the shared folders (ItemDao) with add and remove, and start / stop of
 * both servers.
 */
public class NetworkView {

    /**
     * Twenty reads at 500 ms cover about ten seconds after a start or stop.
     */
    private static final int STATUS_POLLS = 20;
    private static final long STATUS_POLL_MS = 500;

    private final Activity activity;
    private final View view;
    private final ItemDao itemDao = new ItemDao();
    private final TextView tvDevice, tvLanAddress, tvFtpAddress, tvNoFolders;
    private final LinearLayout llFolders;
    private final EditText etFolderPath;
    /**
     * Set only when this view sends an FTP start request. It keeps the starting text until
     * ServerService reports running or the polls run out, and a stop clears it.
     */
    private boolean ftpStarting;
    /**
     * Counts down the status reads still to come; every pollStatus call resets it to STATUS_POLLS.
     */
    private int pollsLeft;

    /**
     * Fills container with the network view.
     */
    public NetworkView(Activity activity, ViewGroup container) {
        this.activity = activity;
        // Old children are removed first, so building the view again over the same container
        // replaces it instead of stacking a second copy.
        container.removeAllViews();
        view = LayoutInflater.from(activity).inflate(R.layout.network_view, container, false);
        container.addView(view);
        tvDevice = view.findViewById(R.id.network_tv_device);
        tvLanAddress = view.findViewById(R.id.network_tv_lan_address);
        tvFtpAddress = view.findViewById(R.id.network_tv_ftp_address);
        tvNoFolders = view.findViewById(R.id.network_tv_no_folders);
        llFolders = view.findViewById(R.id.network_folder_list);
        etFolderPath = view.findViewById(R.id.network_et_folder_path);
        // The path field starts at the external storage root as a suggestion.
        etFolderPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath());

        view.findViewById(R.id.network_btn_add_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFolder(etFolderPath.getText().toString());
            }
        });
        view.findViewById(R.id.network_btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startServers();
            }
        });
        view.findViewById(R.id.network_btn_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopServers();
            }
        });
        // The list and status are filled once here; after that they change only through the
        // buttons and the polling.
        loadFolders();
        showStatus();
    }

    /** The shared folders as SocketServer takes them: comma-separated, each followed by a comma. */
    private String sharedPaths() {
        // Example: records for /sdcard/Music and /sdcard/DCIM give "/sdcard/Music,/sdcard/DCIM,",
        // and no records give "".
        StringBuilder paths = new StringBuilder();
        for (ItemRecord record : itemDao.getAll()) {
            paths.append(record.path).append(",");
        }
        return paths.toString();
    }

    private void addFolder(String path) {
        // The text is trimmed, and blank text or a path that is not an existing directory is
        // refused with a toast and nothing saved.
        File folder = new File(path.trim());
        if (path.trim().isEmpty() || !folder.isDirectory()) {
            Toast.makeText(activity, R.string.network_not_a_folder, Toast.LENGTH_SHORT).show();
            return;
        }
        for (ItemRecord record : itemDao.getAll()) {
            // A duplicate is found by exact absolute-path string; a new record stores the folder
            // name as its label and the absolute path.
            if (folder.getAbsolutePath().equals(record.path)) {
                Toast.makeText(activity, R.string.network_folder_already_shared, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        itemDao.save(folder.getName(), folder.getAbsolutePath());
        foldersChanged();
    }

    private void removeFolder(String path) {
        // The record is deleted by the path shown in its row; the list and any server's paths are
        // then brought up to date.
        itemDao.deleteItem(path);
        foldersChanged();
    }

    private void foldersChanged() {
        // A server that already exists gets the new paths at once; with none, startServers reads
        // them anew when it builds one.
        if (FileManagerFragment.httpServer != null) {
            FileManagerFragment.httpServer.setPaths(sharedPaths());
        }
        loadFolders();
    }

    private void loadFolders() {
        // The rows are rebuilt from the database on every change, and each remove button keeps its
        // own record's path.
        llFolders.removeAllViews();
        List<ItemRecord> records = itemDao.getAll();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final ItemRecord record : records) {
            View row = inflater.inflate(R.layout.network_folder_item, llFolders, false);
            ((TextView) row.findViewById(R.id.network_tv_folder_name)).setText(record.name);
            ((TextView) row.findViewById(R.id.network_tv_folder_path)).setText(record.path);
            ((Button) row.findViewById(R.id.network_btn_remove_folder)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFolder(record.path);
                }
            });
            llFolders.addView(row);
        }
        // The "no folders" text shows only while no folder is shared.
        tvNoFolders.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void startServers() {
        // A new LAN server is built only when none is stored or the stored one is not running; a
        // running server keeps going and just takes the current paths.
        if (FileManagerFragment.httpServer == null || !FileManagerFragment.httpServer.isRunning()) {
            FileManagerFragment.httpServer = new SocketServer(activity, sharedPaths());
        } else {
            FileManagerFragment.httpServer.setPaths(sharedPaths());
        }
        // ServicesStartingService toggles, so it is asked only while the FTP server is off
        if (!ServerController.checkServicesRunning(activity).atLeastOneRunning()) {
            // ftpStarting is raised only when a start request is actually sent, so the starting
            // text never shows for a server that was already up.
            ftpStarting = true;
            activity.startService(new Intent(activity, ServicesStartingService.class));
        }
        showStatus();
        // The status is shown at once, then read again by the poll chain.
        pollStatus();
    }

    private void stopServers() {
        if (FileManagerFragment.httpServer != null) {
            // The reference is cleared after stop, so showStatus reports the server as stopped and
            // the next start builds a new one.
            FileManagerFragment.httpServer.stop();
            FileManagerFragment.httpServer = null;
        }
        ftpStarting = false;
        ServerController.stopServers(activity);
        showStatus();
        pollStatus();
    }

    /** The FTP server starts and stops on its own thread: the status is read again a few times. */
    private void pollStatus() {
        pollsLeft = STATUS_POLLS;
        // Any earlier pending read is removed first, so quick taps on start and stop leave a
        // single chain of reads.
        view.removeCallbacks(statusPoll);
        view.postDelayed(statusPoll, STATUS_POLL_MS);
    }

    private final Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            // The starting flag drops as soon as the service reports running, so later reads show
            // its URL.
            if (ServerService.isRunning()) {
                ftpStarting = false;
            }
            showStatus();
            // Example: with pollsLeft at 20 the reads run at 0.5 s, 1 s and so on to 10 s; the
            // last one clears ftpStarting, so a start that never came up ends as stopped.
            if (--pollsLeft > 0) {
                view.postDelayed(this, STATUS_POLL_MS);
            } else {
                ftpStarting = false;
                showStatus();
            }
        }
    };

    private void showStatus() {
        // Everything here is worked out again on each call from the stored preferences, so a
        // changed bind address shows at the next read.
        String bindIp = Preferences.loadPrefs(Preferences.getPrefs(activity)).getBindIp();
        String userName = AppPreferences2.getUserName(activity);
        // The device line pairs the stored user name with the address Host.thisDevice picks for
        // the bind address.
        HostInfo thisDevice = new HostInfo(Host.thisDevice(activity, bindIp), userName);
        tvDevice.setText(activity.getString(R.string.network_this_device,
                thisDevice.hostName + " (" + thisDevice.host.getAddress() + ")"));

        SocketServer httpServer = FileManagerFragment.httpServer;
        // The LAN line shows the server's URL only while it exists and is running.
        tvLanAddress.setText(activity.getString(R.string.network_lan_server,
                httpServer != null && httpServer.isRunning() ? httpServer.getUrl()
                        : activity.getString(R.string.network_server_stopped)));

        String ftpState;
        // The checks run in order of priority: a running service beats ftpStarting, and
        // ftpStarting beats stopped.
        if (ServerService.isRunning()) {
            ftpState = thisDevice.host.getUrl("ftp", ServerService.getListeningPort());
        } else if (ftpStarting) {
            ftpState = activity.getString(R.string.network_server_starting);
        } else {
            ftpState = activity.getString(R.string.network_server_stopped);
        }
        // The FTP user name is shown whatever state the server is in.
        tvFtpAddress.setText(activity.getString(R.string.network_ftp_server, ftpState,
                ServerService.getFtpUserName(activity)));
    }
}
