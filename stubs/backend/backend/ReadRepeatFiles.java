package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the content host's read-and-repeat folder (ReadNRepeatGame.BASE_PATH,
 * ".../English-App/ReadRepeat/"): "NAME.zip" is the audio of the level whose "filename" is NAME.zip
 * in data/read-repeat.json, the short tone data/clip-tone.wav under each "FileName" of its
 * questions. Anything else answers 404.
 */
public class ReadRepeatFiles {

    public static final String PATH = "/English-App/ReadRepeat/";

    private final Store store;

    public ReadRepeatFiles(Store store) {
        this.store = store;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        try {
            JSONObject levels = store.seed("read-repeat").getJSONObject("data");
            for (Iterator<String> key = levels.keys(); key.hasNext(); ) {
                JSONObject level = levels.getJSONObject(key.next());
                if (level.getString("filename").equals(name)) {
                    body = zip(level.getJSONArray("questions"));
                }
            }
        } catch (JSONException e) {
            body = null;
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

    private static byte[] zip(JSONArray questions) throws IOException, JSONException {
        byte[] tone = Files.readAllBytes(Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("clip-tone.wav"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < questions.length(); i++) {
                zip.putNextEntry(new ZipEntry(questions.getJSONObject(i).getString("FileName")));
                zip.write(tone);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
