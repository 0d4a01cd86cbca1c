package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the content host's video-room folder (VideoChatWithTeachers.BASE_PATH,
 * ".../English-App/VideoChat/"): NAME.zip is the zip of the seed folder data/videochat/NAME, whose
 * video.html stands in for the live class's video room. Anything else answers 404.
 */
public class VideoRoomFiles {

    public static final String PATH = "/English-App/VideoChat/";

    private final Path folder = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("videochat");

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        Path room = folder.resolve(name.replaceAll("\\.zip$", ""));
        boolean found = name.endsWith(".zip") && Files.isDirectory(room);
        byte[] body = found ? LessonFiles.zip(room) : ("no file " + name).getBytes();
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
