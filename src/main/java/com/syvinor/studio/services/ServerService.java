/*
 * Runs an Apache FtpServer as an Android service with one user whose home is a chosen folder.
 * onStartCommand takes the settings bean, port and home folder from the intent, or loads saved
 * settings, and posts a start message to a handler on the service's own HandlerThread; onDestroy
 * posts the stop message to that same thread. launchServer builds the user, tries the requested
 * port and then any free port, and records the bound port in a static field that isRunning and
 * getListeningPort read from any thread. announceService and unannounceService add and drop a
 * DNS-SD entry under the FTP user name.
 */
package com.syvinor.studio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.syvinor.studio.filesystem.UserFileSystemView;
import com.syvinor.studio.prefs.Preferences;
import com.syvinor.studio.prefs.PrefsBean;
import com.syvinor.studio.util.AppPreferences2;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The FTP server (Apache FtpServer) over the user's home folder, each user seeing it through a
 * UserFileSystemView. Start requests come from ServerController; the server is launched and
 * stopped on the ServerHandler thread.
 */
public class ServerService extends Service {

    private static final String TAG = "ServerService";

    public static final String EXTRA_PREFS = "prefsBean";
    public static final String EXTRA_PORT = "port";
    public static final String EXTRA_HOME_DIR = "homeDir";

    /** The port the FTP server asks for. */
    public static int port = 2121;

    // the port the running server listens on, 0 while none runs
    private static volatile int listeningPort;

    /**
     * Replaced on every start command before the start message is posted, so launchServer reads
     * the settings of the latest request.
     */
    protected PrefsBean prefsBean;

    private FtpServer server;
    /**
     * Takes the static port as it stands when the service is created; each start intent may
     * replace it.
     */
    private int requestedPort = port;
    /**
     * Null unless the start intent names a folder; launchServer then falls back to the bean's
     * start folder.
     */
    private File homeDir;
    private HandlerThread handlerThread;
    private ServerHandler handler;
    private NsdManager.RegistrationListener registrationListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Server start and stop run on this thread rather than on the thread that delivers the
        // service callbacks.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new ServerHandler(handlerThread.getLooper(), this, "ftp");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrefsBean bean = null;
        if (intent != null) {
            // Intent extras win over saved settings; an intent without EXTRA_PORT falls back to
            // the static port.
            bean = (PrefsBean) intent.getSerializableExtra(EXTRA_PREFS);
            requestedPort = intent.getIntExtra(EXTRA_PORT, port);
            String home = intent.getStringExtra(EXTRA_HOME_DIR);
            // A start without EXTRA_HOME_DIR clears any folder left from an earlier start.
            homeDir = home == null ? null : new File(home);
        }
        // A null intent, or one without a bean, loads the saved settings instead.
        prefsBean = bean != null ? bean : Preferences.loadPrefs(Preferences.getPrefs(this));
        Message message = handler.obtainMessage();
        // arg1 1 marks this as the start request; onDestroy sends 2 to the same handler as the
        // stop message.
        message.arg1 = 1;
        handler.sendMessage(message);
        // The system does not recreate the service after its process is killed, so a server only
        // runs after an explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Message message = handler.obtainMessage();
        message.arg1 = 2;
        handler.sendMessage(message);
        // the stop message is still handled before the thread ends
        handlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is not supported.
        return null;
    }

    public FtpServer getServer() {
        return server;
    }

    /** Whether an FTP server of this app is running. */
    public static boolean isRunning() {
        // Static, so any screen can ask without holding the service; it follows the port that
        // launchServer sets and stopServer clears.
        return listeningPort != 0;
    }

    /** The port the running FTP server listens on, 0 when none runs. */
    public static int getListeningPort() {
        return listeningPort;
    }

    /** The FTP user: the name this device has on the network. */
    public static String getFtpUserName(Context context) {
        // A blank name becomes "user", so neither the FTP login nor the announced service name is
        // empty.
        String userName = AppPreferences2.getUserName(context).trim();
        return userName.isEmpty() ? "user" : userName;
    }

    protected boolean launchServer() {
        // The intent's folder wins over the settings' start folder. A folder that does not exist
        // is created, and if that fails the launch is given up.
        File home = homeDir != null ? homeDir : prefsBean.getStartDir();
        if (home == null || (!home.isDirectory() && !home.mkdirs())) {
            Log.e(TAG, "No home folder: " + home);
            return false;
        }
        BaseUser user = new BaseUser();
        user.setName(getFtpUserName(this));
        user.setPassword(prefsBean.getPassword());
        user.setHomeDirectory(home.getAbsolutePath());
        user.setEnabled(true);
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        // At most 10 logins at once, and at most 10 from one IP address.
        authorities.add(new ConcurrentLoginPermission(10, 10));
        user.setAuthorities(authorities);

        FtpServer ftpServer = null;
        // Two tries: the requested port, then 0, which lets the system pick any free port. For
        // example, with 2121 already in use, the second try binds some free port and listeningPort
        // records it.
        for (int tryPort : new int[]{requestedPort, 0}) {
            // Factories and listener are built afresh on each try, so the second try does not
            // reuse the listener that failed.
            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setPort(tryPort);
            if (prefsBean.getBindIp() != null) {
                listenerFactory.setServerAddress(prefsBean.getBindIp());
            }
            Listener listener = listenerFactory.createListener();
            serverFactory.addListener("default", listener);
            // Each server gets a SingleUserManager holding the one user built above.
            serverFactory.setUserManager(new SingleUserManager(user));
            serverFactory.setFileSystem(new FileSystemFactory() {
                @Override
                public FileSystemView createFileSystemView(User user) {
                    // Each login gets a view rooted at that user's home folder.
                    return new UserFileSystemView(new File(user.getHomeDirectory()), user);
                }
            });
            ftpServer = serverFactory.createServer();
            try {
                ftpServer.start();
                // Read after start, so a request for port 0 records the port actually bound.
                listeningPort = listener.getPort();
                break;
            } catch (Exception e) {
                // the port is taken: any free one will do, the network view shows which
                Log.e(TAG, "FTP server could not listen on port " + tryPort, e);
                ftpServer = null;
            }
        }
        // Null when both tries failed; the return value tells the caller whether a server runs.
        server = ftpServer;
        return server != null;
    }

    protected void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        // Cleared even when no server was running, so isRunning is false after any stop.
        listeningPort = 0;
    }

    protected void announceService() {
        try {
            NsdManager nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            // Uses the bound port from listeningPort, so this call belongs after a successful
            // launchServer.
            serviceInfo.setServiceName(getFtpUserName(this));
            serviceInfo.setServiceType("_ftp._tcp.");
            serviceInfo.setPort(listeningPort);
            // Kept in a field because unregisterService needs this same listener object.
            registrationListener = new NsdManager.RegistrationListener() {
                @Override
                public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Log.e(TAG, "announce failed: " + errorCode);
                }

                @Override
                public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Log.e(TAG, "unannounce failed: " + errorCode);
                }

                @Override
                public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                }

                @Override
                public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                }
            };
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
        } catch (Exception e) {
            // Cleared on failure so unannounceService returns at once.
            registrationListener = null;
            Log.e(TAG, "announce", e);
        }
    }

    protected void unannounceService() {
        if (registrationListener == null) {
            return;
        }
        try {
            NsdManager nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
            nsdManager.unregisterService(registrationListener);
        } catch (Exception e) {
            Log.e(TAG, "unannounce", e);
        }
        // Cleared whether or not unregistering worked, so a second call returns at once.
        registrationListener = null;
    }

    /**
     * The one FTP user. An empty password lets the user name alone log in.
     */
    private static class SingleUserManager implements UserManager {
        private final BaseUser user;

        SingleUserManager(BaseUser user) {
            this.user = user;
        }

        @Override
        public User getUserByName(String name) {
            // Exact, case-sensitive match; any other name gives null.
            return user.getName().equals(name) ? user : null;
        }

        @Override
        public String[] getAllUserNames() {
            return new String[]{user.getName()};
        }

        @Override
        public void delete(String name) throws FtpException {
            // Delete and save both throw, because the user is only held in memory for this server.
            throw new FtpException("The FTP user can't be deleted");
        }

        @Override
        public void save(User user) throws FtpException {
            throw new FtpException("The FTP user can't be changed");
        }

        @Override
        public boolean doesExist(String name) {
            return user.getName().equals(name);
        }

        /**
         * Only user name and password logins are checked; any other kind of authentication fails.
         */
        @Override
        public User authenticate(Authentication authentication) throws AuthenticationFailedException {
            if (authentication instanceof UsernamePasswordAuthentication) {
                UsernamePasswordAuthentication login = (UsernamePasswordAuthentication) authentication;
                // Null passwords count as empty. With a stored password "pw", the login "pw"
                // passes and "PW" fails; with an empty stored password, any given password passes.
                String password = user.getPassword() == null ? "" : user.getPassword();
                String given = login.getPassword() == null ? "" : login.getPassword();
                if (user.getName().equals(login.getUsername())
                        && (password.isEmpty() || password.equals(given))) {
                    return user;
                }
            }
            throw new AuthenticationFailedException("Authentication failed");
        }

        @Override
        public String getAdminName() {
            return user.getName();
        }

        @Override
        public boolean isAdmin(String name) {
            // No name counts as admin, even though getAdminName returns the user's name.
            return false;
        }
    }
}
