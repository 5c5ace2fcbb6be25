// Stands in for the weather service at AppConstants.WEATHER_API (the current-weather request by
// latitude and longitude), which can't be had here: a small HTTP server on this machine that
// answers that request from a data file of readings, picking the reading nearest to the place
// asked. The app finds it through its weather_api_url setting (app.weather.WeatherUpdater).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET /data/2.5/weather?lat=LAT&lon=LON&appid=KEY answers the weather JSON (coord, weather, base,
 * main, visibility, wind, clouds, dt, sys, timezone, id, name, cod 200) of the reading nearest to
 * LAT, LON by great-circle distance; coord echoes the place asked and dt is the time of the answer.
 * No appid: 401. A missing or out-of-range lat or lon: 400. Any other path: 404.
 */
public class WeatherServer extends StubServer {
    public static final int DEFAULT_PORT = 18314;
    private static final String PATH = "/data/2.5/weather";

    private final List<Map<String, String>> readings = new ArrayList<>();

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one) and answers from the readings file: a CSV
     * whose first row that is not a '#' comment names the columns.
     */
    public WeatherServer(int port, File readingsFile) throws IOException {
        super(port, PATH);
        String[] columns = null;
        for (String line : Files.readAllLines(readingsFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] values = line.split(",", -1);
            if (columns == null) {
                columns = values;
                continue;
            }
            Map<String, String> reading = new HashMap<>();
            for (int i = 0; i < columns.length && i < values.length; i++) {
                reading.put(columns[i].trim(), values[i].trim());
            }
            readings.add(reading);
        }
    }

    /**
     * The address the app's weather_api_url setting takes for this server; the app appends the
     * latitude, "&lon=", the longitude, "&appid=" and a key.
     */
    public String getBaseUrl() {
        return address() + PATH + "?lat=";
    }

    /**
     * The reading nearest to lat, lon; null when there are none.
     */
    Map<String, String> nearest(double lat, double lon) {
        Map<String, String> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, String> reading : readings) {
            double distance = distanceKm(lat, lon, Double.parseDouble(reading.get("lat")), Double.parseDouble(reading.get("lon")));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = reading;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(PATH)) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String appId = query.get("appid");
        if (appId == null || appId.isEmpty()) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude\"}");
            return;
        }
        try {
            lon = Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong longitude\"}");
            return;
        }
        if (lat < -90 || lat > 90) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude\"}");
            return;
        }
        if (lon < -180 || lon > 180) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong longitude\"}");
            return;
        }
        Map<String, String> r = nearest(lat, lon);
        if (r == null) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        String json = "{\"coord\":{\"lon\":" + String.format(Locale.US, "%.4f", lon) + ",\"lat\":" + String.format(Locale.US, "%.4f", lat) + "},"
                + "\"weather\":[{\"id\":" + r.get("condition_id") + ",\"main\":" + quote(r.get("main"))
                + ",\"description\":" + quote(r.get("description")) + ",\"icon\":" + quote(r.get("icon")) + "}],"
                + "\"base\":\"stations\","
                + "\"main\":{\"temp\":" + r.get("temp") + ",\"feels_like\":" + r.get("feels_like") + ",\"temp_min\":" + r.get("temp_min")
                + ",\"temp_max\":" + r.get("temp_max") + ",\"pressure\":" + r.get("pressure") + ",\"humidity\":" + r.get("humidity") + "},"
                + "\"visibility\":" + r.get("visibility") + ","
                + "\"wind\":{\"speed\":" + r.get("wind_speed") + ",\"deg\":" + r.get("wind_deg") + "},"
                + "\"clouds\":{\"all\":" + r.get("clouds") + "},"
                + "\"dt\":" + (System.currentTimeMillis() / 1000) + ","
                + "\"sys\":{\"type\":1,\"id\":1," + "\"country\":" + quote(r.get("country"))
                + ",\"sunrise\":" + r.get("sunrise") + ",\"sunset\":" + r.get("sunset") + "},"
                + "\"timezone\":" + r.get("timezone") + ","
                + "\"id\":" + r.get("id") + ",\"name\":" + quote(r.get("name")) + ",\"cod\":200}";
        send(exchange, 200, json);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the server until the process ends: [port] [readings file], by default 18314 and
     * stubs/stubserver/data/weather/readings.csv.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = new File(args.length > 1 ? args[1] : "stubs/stubserver/data/weather/readings.csv");
        WeatherServer weather = new WeatherServer(port, file);
        weather.start();
        System.out.println("weather server at " + weather.getBaseUrl() + " answering from " + file.getAbsolutePath());
    }
}
