package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the host of the listening games' clips (RetentionListeningGame.BASE_PATH,
 * ".../RetentionListening/levelN/K.mp3"): each clip of any level is the short tone
 * data/clip-tone.wav (no spoken recording). Anything else answers 404.
 */
public class ListeningFiles {

    public static final String PATH = "/RetentionListening/";

    private final Path tone = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("clip-tone.wav");

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body;
        if (name.matches("level\\d+/\\d+\\.mp3")) {
            body = Files.readAllBytes(tone);
            exchange.sendResponseHeaders(200, body.length);
        } else {
            body = ("no file " + name).getBytes();
            exchange.sendResponseHeaders(404, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
