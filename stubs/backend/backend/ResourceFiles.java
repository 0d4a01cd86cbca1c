package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the content host's resources folder (FontDownload.BASE_PATH,
 * ".../English-App/Resources/"): NAME.zip is the zip of the seed folder data/resources/NAME (a
 * course's font: font_punjabi holds Punjabi.ttf, a copy of the machine's Gurmukhi font). Anything
 * else answers 404.
 */
public class ResourceFiles {

    public static final String PATH = "/English-App/Resources/";

    private final Path folder = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("resources");

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        if (name.endsWith(".zip") && Files.isDirectory(folder.resolve(name.substring(0, name.length() - ".zip".length())))) {
            body = LessonFiles.zip(folder.resolve(name.substring(0, name.length() - ".zip".length())));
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
