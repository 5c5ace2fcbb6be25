/*
 * Serves the shared folders read-only over HTTP/1.0 on a plain ServerSocket. The constructor sets
 * the folders and starts at once: start binds the configured port or any free one, and an accept
 * thread hands each connection to a pool of daemon workers. Each worker reads the request line,
 * skips the headers, and serve maps "/N/rest" to the N-th folder, rejecting any path whose
 * canonical form leaves it, before answering with an HTML listing or the file's bytes. setPaths
 * swaps in a new unmodifiable list, and stop ends the loop, closes the socket and interrupts the
 * workers.
 */
package com.syvinor.studio.socket;

import android.app.Activity;
import android.util.Log;

import com.syvinor.studio.host.Host;
import com.syvinor.studio.prefs.Preferences;
import com.syvinor.studio.prefs.PrefsBean;
import com.syvinor.studio.util.AppPreferences2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The LAN file server: a small HTTP server over a ServerSocket that shows the shared folders to a
 * browser. "/" lists the folders, "/N/" lists the N-th folder, "/N/sub/name" lists a sub folder or
 * sends the bytes of a file. Nothing outside the shared folders is served.
 */
public class SocketServer {

    private static final String TAG = "SocketServer";
    /**
     * Read timeout on each client socket: a client silent for 15 seconds makes the read fail, and
     * the connection is closed.
     */
    private static final int SO_TIMEOUT = 15000;
    /**
     * Caps how many header lines are skipped, so an endless header stream does not keep a worker
     * reading.
     */
    private static final int MAX_HEADER_LINES = 100;

    private final Activity activity;
    /**
     * Volatile and replaced as a whole, never changed in place, so worker threads see either the
     * old list or the new one.
     */
    private volatile List<File> folders = Collections.emptyList();
    private ServerSocket serverSocket;
    private ExecutorService workers;
    private String bindIp;
    /**
     * Written by start and stop and read by the accept loop on its own thread.
     */
    private volatile boolean running;

    /**
     * Starts serving the comma-separated folders at once.
     */
    public SocketServer(Activity activity, String paths) {
        this.activity = activity;
        // The folders are set before start, so the first request already sees them.
        setPaths(paths);
        start();
    }

    /**
     * Replaces the shared folders by the comma-separated paths (empty entries are skipped).
     */
    public void setPaths(String paths) {
        List<File> list = new ArrayList<>();
        if (paths != null) {
            // For example, "/sdcard/A, ,/sdcard/B" gives two folders, with indexes 0 and 1; a null
            // or empty string shares none.
            for (String path : paths.split(",")) {
                if (!path.trim().isEmpty()) {
                    list.add(new File(path.trim()));
                }
            }
        }
        folders = Collections.unmodifiableList(list);
    }

    private void start() {
        PrefsBean prefsBean = Preferences.loadPrefs(Preferences.getPrefs(activity));
        // Stored before binding, because bind reads it to choose the address.
        bindIp = prefsBean.getBindIp();
        try {
            serverSocket = bind(prefsBean.getHttpPort());
        } catch (IOException e) {
            // the port is taken: any free one will do, the network view shows which
            try {
                // If this fails too, serverSocket stays null and running stays false, so getPort
                // returns -1.
                serverSocket = bind(0);
            } catch (IOException e2) {
                Log.e(TAG, "LAN server could not start", e2);
                return;
            }
        }
        running = true;
        // Daemon threads keep open requests from holding the process alive; a cached pool adds a
        // thread for each connection that has no idle worker.
        workers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
        final ServerSocket socket = serverSocket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // Each connection is handled on a worker, so a slow client does not hold
                        // up the next accept.
                        final Socket client = socket.accept();
                        workers.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(client);
                            }
                        });
                    } catch (IOException e) {
                        // the socket was closed by stop()
                        break;
                    } catch (Exception e) {
                        // Other errors, such as the pool refusing work after shutdownNow, are
                        // logged and the loop goes on while running is true.
                        Log.e(TAG, "accept", e);
                    }
                }
            }
        }, TAG + "-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private ServerSocket bind(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        // Set before bind, so a port that a recently closed server left in TIME_WAIT can be bound
        // again.
        socket.setReuseAddress(true);
        try {
            // A null bindIp listens on all interfaces; port 0 lets the system choose the port.
            InetSocketAddress address = bindIp == null ? new InetSocketAddress(port)
                    : new InetSocketAddress(InetAddress.getByName(bindIp), port);
            socket.bind(address);
        } catch (IOException e) {
            // A socket that failed to bind is closed before the error is rethrown, so a failed try
            // leaves no open socket behind.
            socket.close();
            throw e;
        }
        return socket;
    }

    public boolean isRunning() {
        return running;
    }

    /** The port listened on, or -1 when the server did not start. */
    public int getPort() {
        // A closed socket still reports the port it was bound to, so this keeps its value after
        // stop.
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** The address a browser on the network opens. */
    public String getUrl() {
        return Host.thisDevice(activity, bindIp).getUrl("http", getPort());
    }

    public void stop() {
        // Cleared first, so the accept loop does not go on after the socket closes.
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
        }
        if (workers != null) {
            // Stops the pool from taking new requests and interrupts running workers.
            workers.shutdownNow();
        }
    }

    private void handle(Socket client) {
        try {
            client.setSoTimeout(SO_TIMEOUT);
            InputStream in = client.getInputStream();
            // Buffered so the header and body go out in large writes; the flush below sends what
            // is left before the socket closes.
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            String requestLine = readLine(in);
            // An empty first line, or an immediate end of stream, gets no reply; finally still
            // closes the socket.
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            // headers are read and not needed
            for (int i = 0; i < MAX_HEADER_LINES; i++) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) {
                    break;
                }
            }
            // For example, "GET /0/docs/a.txt HTTP/1.1" splits into method, target and version;
            // only the first two are used.
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                sendText(out, 400, "Bad Request", "Bad request", true);
            } else if (!parts[0].equals("GET") && !parts[0].equals("HEAD")) {
                sendText(out, 405, "Method Not Allowed", "Only GET is served", true);
            } else {
                // HEAD gets the same status and headers as GET, Content-Length included, but no
                // body.
                serve(out, parts[1], parts[0].equals("GET"));
            }
            out.flush();
        } catch (SocketException ignored) {
            // the client went away
        } catch (Exception e) {
            Log.e(TAG, "request", e);
        } finally {
            try {
                // Every request closes its connection, as the Connection: close header announces.
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(OutputStream out, String target, boolean withBody) throws IOException {
        // The query string is dropped, so "/0/a.txt?x=1" serves "/0/a.txt".
        int query = target.indexOf('?');
        if (query >= 0) {
            target = target.substring(0, query);
        }
        // Plus signs are escaped first because URLDecoder would turn '+' into a space:
        // "/0/a+b.txt" names "a+b.txt", while "%20" still decodes to a space.
        String path = URLDecoder.decode(target.replace("+", "%2B"), "UTF-8");
        // Read once, so a whole request uses one list even if setPaths runs in the meantime.
        List<File> shared = folders;
        if (path.equals("/") || path.isEmpty()) {
            sendHtml(out, rootPage(shared), withBody);
            return;
        }
        String rest = path.startsWith("/") ? path.substring(1) : path;
        int slash = rest.indexOf('/');
        String indexText = slash < 0 ? rest : rest.substring(0, slash);
        String relative = slash < 0 ? "" : rest.substring(slash + 1);
        int index;
        try {
            // For example, "/1/music/x.mp3" gives index 1 and relative "music/x.mp3"; a target
            // such as "/abc/" gets index -1 and a 404.
            index = Integer.parseInt(indexText);
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= shared.size()) {
            sendText(out, 404, "Not Found", "Not found", withBody);
            return;
        }
        File base = shared.get(index);
        // The relative part may hold ".." or any other segments; isInside checks where the path
        // really ends up.
        File file = relative.isEmpty() ? base : new File(base, relative);
        // Paths outside the folder and missing files get the same 404.
        if (!isInside(base, file) || !file.exists()) {
            sendText(out, 404, "Not Found", "Not found", withBody);
            return;
        }
        if (file.isDirectory()) {
            sendHtml(out, folderPage(index, base, file), withBody);
        } else if (!file.canRead()) {
            sendText(out, 403, "Forbidden", "Forbidden", withBody);
        } else {
            sendFile(out, file, withBody);
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the check. The
     * added separator stops prefix matches: base "/data/A" does not contain "/data/AB/x", because
     * that path does not start with "/data/A/". An error while resolving counts as outside.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.equals(basePath)) {
                return true;
            }
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return filePath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private String rootPage(List<File> shared) {
        String userName = AppPreferences2.getUserName(activity);
        String title = userName.isEmpty() ? "Shared folders" : "Shared folders of " + userName;
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(escape(title)).append("</h2><ul>");
        for (int i = 0; i < shared.size(); i++) {
            // Links use the folder's index rather than its name, so two shared folders with the
            // same name still get different links.
            body.append("<li><a href=\"/").append(i).append("/\">")
                    .append(escape(shared.get(i).getName())).append("/</a></li>");
        }
        body.append("</ul>");
        if (shared.isEmpty()) {
            body.append("<p>No folder is shared.</p>");
        }
        return page(title, body.toString());
    }

    private String folderPage(int index, File base, File dir) {
        // Empty for the shared folder itself, otherwise something like "music/rock"; it drives
        // both the title and the parent link.
        String relative = relativePath(base, dir);
        String title = base.getName() + (relative.isEmpty() ? "" : "/" + relative);
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(escape(title)).append("</h2><ul>");
        String parentHref = "/";
        // The parent of "music/rock" is "music", and the parent of "music" is the folder's own
        // page "/N/"; the shared folder's own page links back to "/".
        if (!relative.isEmpty()) {
            int cut = relative.lastIndexOf('/');
            parentHref = href(index, cut < 0 ? "" : relative.substring(0, cut), true);
        }
        body.append("<li><a href=\"").append(parentHref).append("\">..</a></li>");
        // listFiles returns null when the folder can't be listed; the page then shows only the
        // parent link.
        File[] files = dir.listFiles();
        if (files != null) {
            // Folders come first, then names in order ignoring case.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.isDirectory() != f2.isDirectory()) {
                        return f1.isDirectory() ? -1 : 1;
                    }
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            for (File f : files) {
                // Built from the relative path rather than the file, so every link stays under
                // this folder's index.
                String childPath = relative.isEmpty() ? f.getName() : relative + "/" + f.getName();
                body.append("<li><a href=\"").append(href(index, childPath, f.isDirectory())).append("\">")
                        .append(escape(f.getName())).append(f.isDirectory() ? "/" : "").append("</a>");
                if (f.isFile()) {
                    // Size in bytes, and the time in the device's default short date and time
                    // format.
                    body.append(" (").append(f.length()).append(" bytes, ")
                            .append(escape(dateFormat.format(new Date(f.lastModified())))).append(")");
                }
                body.append("</li>");
            }
        }
        body.append("</ul>");
        return page(title, body.toString());
    }

    /**
     * Cuts the canonical base off the canonical path and turns separators into '/', so base "/s/A"
     * and file "/s/A/b/c" give "b/c". An equal or shorter path, or an error, gives "".
     */
    private static String relativePath(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.length() <= basePath.length()) {
                return "";
            }
            return filePath.substring(basePath.length()).replace(File.separatorChar, '/')
                    .replaceAll("^/+", "");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Each segment is URL-encoded with spaces as %20 and the slashes between segments kept, so
     * index 0 and "my docs/a&b" give "/0/my%20docs/a%26b", with a trailing slash for a folder. A
     * literal '+' becomes %2B, which serve decodes back. An empty path gives "/N/".
     */
    private static String href(int index, String relative, boolean dir) {
        StringBuilder href = new StringBuilder("/").append(index).append('/');
        if (!relative.isEmpty()) {
            String[] segments = relative.split("/");
            for (int i = 0; i < segments.length; i++) {
                if (i > 0) {
                    href.append('/');
                }
                try {
                    href.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
                } catch (IOException e) {
                    href.append(segments[i]);
                }
            }
            if (dir) {
                href.append('/');
            }
        }
        return href.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    /**
     * The ampersand is replaced first, or the one in "&lt;" would become "&amp;lt;".
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static void sendHtml(OutputStream out, String html, boolean withBody) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        // Content-Length counts UTF-8 bytes, not characters, so "é" counts 2.
        writeHeader(out, 200, "OK", "text/html; charset=utf-8", bytes.length);
        if (withBody) {
            out.write(bytes);
        }
    }

    private static void sendText(OutputStream out, int code, String status, String text, boolean withBody) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeHeader(out, code, status, "text/plain; charset=utf-8", bytes.length);
        if (withBody) {
            out.write(bytes);
        }
    }

    private static void sendFile(OutputStream out, File file, boolean withBody) throws IOException {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // The content type is guessed from the file name's extension, with
        // application/octet-stream when it is unknown.
        writeHeader(out, 200, "OK", type == null ? "application/octet-stream" : type, file.length());
        if (!withBody) {
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            // Copies in 8 KiB chunks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static void writeHeader(OutputStream out, int code, String status, String type, long length) throws IOException {
        // With HTTP/1.0 and Connection: close, the end of the connection also marks the end of the
        // response.
        String header = "HTTP/1.0 " + code + " " + status + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Connection: close\r\n\r\n";
        // ISO-8859-1 writes each header character as a single byte.
        out.write(header.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** One line of the request, without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Reads one byte at a time and casts each byte to a char, so a percent-encoded target
        // arrives unchanged.
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            // Every CR is dropped, so "GET / HTTP/1.1\r\n" returns "GET / HTTP/1.1".
            if (c != '\r') {
                line.append((char) c);
            }
            // A line longer than 8192 characters ends the request with an IOException, which
            // handle logs.
            if (line.length() > 8192) {
                throw new IOException("line too long");
            }
        }
        // If the stream ends after some bytes, that partial line is still returned; null comes
        // only when nothing was read.
        if (c == -1 && line.length() == 0) {
            return null;
        }
        return line.toString();
    }
}
