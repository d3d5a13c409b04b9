// Stand-in for the taxi dispatch server (its /uctaxi/api/ watcher calls), which is no part of this
// project and can't be had here. It answers the two calls that TaxiWatcher makes, from the data
// files in its folder: watchers.csv (username;password;status) and vehicles.csv (one vehicle a row,
// read afresh on each call, so an edit shows on the app's next poll).
// Run from the project's folder: java stubs/TaxiServer.java [data folder, stubs by default]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaxiServer {
    public static final int PORT = 5080;

    public static HttpServer start(final Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/uctaxi/api/watcher_login.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String status = "-1";
                for (Map<String, String> watcher : readRows(dataDir.resolve("watchers.csv"))) {
                    if (watcher.get("username").equals(form.get("username")) && watcher.get("password").equals(form.get("password"))) {
                        status = watcher.get("status");
                    }
                }
                reply(exchange, status);
            }
        });
        server.createContext("/uctaxi/api/get_vozilawatcher2.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder json = new StringBuilder("[");
                for (Map<String, String> vehicle : readRows(dataDir.resolve("vehicles.csv"))) {
                    if (json.length() > 1) {
                        json.append(',');
                    }
                    json.append('{');
                    String separator = "";
                    for (Map.Entry<String, String> field : vehicle.entrySet()) {
                        // tip_vozila is sent only where the file gives one
                        if (field.getKey().equals("tip_vozila") && field.getValue().isEmpty()) {
                            continue;
                        }
                        json.append(separator).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                        separator = ",";
                    }
                    json.append('}');
                }
                reply(exchange, json.append(']').toString());
            }
        });
        server.start();
        return server;
    }

    /** The rows of a ';'-separated file whose first line names the columns. */
    private static List<Map<String, String>> readRows(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split(";");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split(";", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "stubs");
        start(dataDir);
        System.out.println("TaxiServer: http://127.0.0.1:" + PORT + "/uctaxi/api/ from " + dataDir.toAbsolutePath());
    }
}
