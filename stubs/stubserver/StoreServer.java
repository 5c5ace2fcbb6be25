// Stands in for the theme store's backend, which can't be had here: a small HTTP server on this
// machine that serves the store data (the JSON ThemeListFragment reads into StoreConfig) from a
// data file, and the pictures it names. The app finds it through the store_server_url setting.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GET /store/NAME answers the data file NAME.json of the data folder, with every "${server}" in it
 * replaced by this server's own address; GET /store/images/FILE answers a picture of the folder's
 * images/ subfolder. Anything else is 404.
 */
public class StoreServer extends StubServer {
    public static final int DEFAULT_PORT = 18311;

    private final File dataDir;

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one); dataDir holds the NAME.json files and
     * images/.
     */
    public StoreServer(int port, File dataDir) throws IOException {
        super(port, "/store/");
        this.dataDir = dataDir;
    }

    /**
     * The base address the app's store_server_url setting takes for this server.
     */
    public String getBaseUrl() {
        return address() + "/store/";
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/store/".length());
        if (sendPicture(exchange, new File(dataDir, "images"), name)) {
            return;
        }
        if (isPlainName(name)) {
            File data = new File(dataDir, name + ".json");
            if (data.isFile()) {
                String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)
                        .replace("${server}", address());
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        notFound(exchange);
    }

    /**
     * Runs the server until the process ends: [port] [data folder], by default 18311 and
     * stubs/stubserver/data/store.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/stubserver/data/store");
        StoreServer store = new StoreServer(port, dir);
        store.start();
        System.out.println("store server at " + store.getBaseUrl() + " serving " + dir.getAbsolutePath());
    }
}
