package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the content host's folder of the games sent in the helpline chat
 * (CAChatMessage.CONV_DATA_BASE_LINK_SERVER, ".../English-App/Support Chat/Game Practice/"): NAME is
 * the seed file data/chat-games/NAME (a game's data, as the chat's broadcast games read it). Anything
 * else answers 404. NativeAdImages and ClassMaterials serve other seed folders the same way.
 */
public class ChatGameFiles {

    public static final String PATH = "/English-App/Support Chat/Game Practice/";

    private final String path;
    private final Path folder;

    public ChatGameFiles() {
        this(PATH, "chat-games");
    }

    /** Serves the seed folder data/FOLDER under the host's path. */
    protected ChatGameFiles(String path, String folder) {
        this.path = path;
        this.folder = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve(folder);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(path.length());
        Path file = folder.resolve(name).normalize();
        byte[] body;
        if (file.startsWith(folder) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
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
