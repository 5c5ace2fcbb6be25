// Stands in for the wallpaper albums server, which can't be had here: a small HTTP server on this
// machine that answers the album request of BackgroundSelection with the pictures of a folder and
// serves those pictures. The app finds it through the wallpaper_server_url setting.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GET /wallpapers/api/albumimageurl.php answers the album JSON: status "true" and album_images,
 * one entry (id, image, thumb_image) per picture of the folder, by name; the thumbnail is the
 * picture itself. GET /wallpapers/images/FILE answers that picture. Anything else is 404.
 */
public class WallpaperServer extends StubServer {
    public static final int DEFAULT_PORT = 18312;

    private final File folder;

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one) and serves the pictures of folder.
     */
    public WallpaperServer(int port, File folder) throws IOException {
        super(port, "/wallpapers/");
        this.folder = folder;
    }

    /**
     * The base address the app's wallpaper_server_url setting takes for this server.
     */
    public String getBaseUrl() {
        return address() + "/wallpapers/";
    }

    /**
     * The folder's pictures by name.
     */
    List<String> pictures() {
        List<String> names = new ArrayList<>();
        String[] files = folder.list();
        if (files != null) {
            Arrays.sort(files);
            for (String name : files) {
                if (!contentType(name).equals("application/octet-stream") && new File(folder, name).isFile()) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/wallpapers/".length());
        if (path.equals("api/albumimageurl.php")) {
            StringBuilder json = new StringBuilder("{\"status\":\"true\",\"album_images\":[");
            List<String> names = pictures();
            for (int i = 0; i < names.size(); i++) {
                String name = quote(names.get(i));
                json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1)
                        .append("\",\"image\":").append(name)
                        .append(",\"thumb_image\":").append(name).append("}");
            }
            json.append("]}");
            send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!sendPicture(exchange, folder, path)) {
            notFound(exchange);
        }
    }

    /**
     * Runs the server until the process ends: [port] [folder], by default 18312 and
     * stubs/stubserver/data/wallpapers.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/stubserver/data/wallpapers");
        WallpaperServer wallpapers = new WallpaperServer(port, dir);
        wallpapers.start();
        System.out.println("wallpaper server at " + wallpapers.getBaseUrl() + " serving " + dir.getAbsolutePath());
    }
}
