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
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the content host's lesson folder (TaskBulkDownloader.BASE_PATH,
 * ".../English-App/Downloadable_Lessons_V3/"): NAME.json is the seed file data/lessons/NAME.json
 * (the course's lesson details), NAME.zip is the zip of the seed folder data/lessons/NAME (a lesson
 * package: one L&lt;n&gt;/lesson.json per lesson; or TriviaGame/T&lt;n&gt;: a trivia game's lesson.json and
 * lesson_details.json), its files stored uncompressed: the downloader takes a package of 10 KB or less for a
 * failed download, and the seed lessons are small. Any other file under data/lessons is served as it is
 * (a partner course's folder COMPANY/: its versions manifest and its Audio/ and Conversation/ files).
 * Anything else answers 404.
 */
public class LessonFiles {

    public static final String PATH = "/English-App/Downloadable_Lessons_V3/";

    private final Path folder = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("lessons");

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        if (name.endsWith(".zip")) {
            Path packageFolder = folder.resolve(name.substring(0, name.length() - ".zip".length()));
            if (Files.isDirectory(packageFolder)) {
                body = zip(packageFolder);
            }
        } else if (!name.contains("..") && Files.isRegularFile(folder.resolve(name))) {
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

    public static byte[] zip(Path packageFolder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(packageFolder)) {
            files = walk.filter(path -> !path.equals(packageFolder)).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                // A folder gets its own entry ("L1/"), as zip tools write it; the app's unzipper
                // makes the folders from these.
                boolean folder = Files.isDirectory(file);
                byte[] content = folder ? new byte[0] : Files.readAllBytes(file);
                ZipEntry entry = new ZipEntry(packageFolder.relativize(file).toString().replace('\\', '/') + (folder ? "/" : ""));
                CRC32 crc = new CRC32();
                crc.update(content);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(content.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(content);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
