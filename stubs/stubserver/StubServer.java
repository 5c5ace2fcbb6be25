// The HTTP part the replacement servers of this folder share: a server on this machine's loopback
// address whose one context hands every request to the subclass's serve().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class StubServer {
    private final HttpServer server;

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one) for the paths below context.
     */
    StubServer(int port, String context) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(context, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    abstract void serve(HttpExchange exchange) throws IOException;

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * This server's own address, "http://127.0.0.1:PORT".
     */
    String address() {
        return "http://127.0.0.1:" + getPort();
    }

    static boolean isPlainName(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
    }

    static String contentType(String fileName) {
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Answers path "images/NAME" with the picture NAME of folder; false when path names none.
     */
    static boolean sendPicture(HttpExchange exchange, File folder, String path) throws IOException {
        String name = path.startsWith("images/") ? path.substring("images/".length()) : "";
        File picture = new File(folder, name);
        if (!isPlainName(name) || !picture.isFile()) {
            return false;
        }
        send(exchange, 200, contentType(name), Files.readAllBytes(picture.toPath()));
        return true;
    }

    static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
