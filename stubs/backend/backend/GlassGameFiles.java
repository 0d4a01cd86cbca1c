package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the content host's glass game folder (GlassGame.GLASSGAME_PATH,
 * ".../English-App/Glass Game/"): "Level N/img/imagesK.zip" (any level, any density K) is the zip
 * of the question pictures in the seed folder data/glass-game (1.png, 2.png, ... one per question).
 * Anything else answers 404.
 */
public class GlassGameFiles {

    public static final String PATH = "/English-App/Glass Game/";

    private final Path folder = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("glass-game");

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body;
        if (name.matches("Level \\d+/img/images\\d\\.zip")) {
            body = zip();
            exchange.sendResponseHeaders(200, body.length);
        } else {
            body = ("no file " + name).getBytes();
            exchange.sendResponseHeaders(404, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> list = Files.list(folder)) {
            files = list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
