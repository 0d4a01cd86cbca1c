package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the storage host's pulled notifications (PullNotificationService,
 * ".../Notification_Pull_Requests/android_LANGUAGE_TYPE.json"): the seed file of that name in
 * data/pull-notifications/ (the day's word of the day, its example, the thematic message). Anything
 * else answers 404.
 */
public class PullNotificationFiles {

    public static final String PATH = "/Notification_Pull_Requests/";

    private final Path folder = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("pull-notifications");

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        if (name.endsWith(".json") && !name.contains("/") && Files.isRegularFile(folder.resolve(name))) {
            body = Files.readAllBytes(folder.resolve(name));
        }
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
