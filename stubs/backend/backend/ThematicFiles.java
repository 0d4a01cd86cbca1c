package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the storage host's online thematic messages (DownLoadDefaultThematicNotificationService,
 * ".../English-App/ThematicJsons/default_thematic_json_LANGUAGE.json"): the seed data/thematic-online.json,
 * the same set for every course language, as the bundled sets are. Anything else answers 404.
 */
public class ThematicFiles {

    public static final String PATH = "/English-App/ThematicJsons/";

    private final Path seed = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("thematic-online.json");

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = name.matches("default_thematic_json_[a-z]+\\.json") ? Files.readAllBytes(seed) : null;
        if (body == null) {
            body = ("no file " + name).getBytes();
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
