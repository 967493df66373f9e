// Replacement for the company's cast server, which can't be had here: an HTTP server on a free
// loopback port serving the two paths of RestService. It answers the casts of the JSON data file
// it is started with and keeps each registered push token under its device's uuid.
package castserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CastServer {
    private static final String PATH = "/wp-content/themes/honma-child/arathra/app_files/";

    /** Registered push tokens (reg_id) by device uuid. */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    private final HttpServer server;

    public CastServer(File castsFile) throws IOException {
        final byte[] casts = Files.readAllBytes(castsFile.toPath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH + "get_recent_cast.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "GET", casts);
            }
        });
        server.createContext(PATH + "gcm_register.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestMethod().equals("POST")) {
                    JsonObject token = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    registrations.put(token.get("uuid").getAsString(), token.get("reg_id").getAsString());
                }
                answer(exchange, "POST", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, String method, byte[] body) throws IOException {
        if (!exchange.getRequestMethod().equals(method)) {
            exchange.sendResponseHeaders(405, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** host:port, as the app's server_location setting takes it. */
    public String location() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
