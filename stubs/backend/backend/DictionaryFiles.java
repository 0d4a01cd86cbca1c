package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the download host of the dictionaries (Defaults.RESOURCES_BASE_PATH +
 * English-App/Dictionary/Minified/PAIR.zip): a zip holding PAIR.json, the pair's word list of
 * data/dictionary.json ("dictionaries"), which the app unzips into files/Dictionaries/.
 */
public class DictionaryFiles {

    public static final String PATH = "/English-App/Dictionary/Minified/";

    private final Store store;

    public DictionaryFiles(Store store) {
        this.store = store;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        try {
            if (name.endsWith(".zip")) {
                String pair = name.substring(0, name.length() - ".zip".length());
                JSONObject words = store.seed("dictionary").getJSONObject("dictionaries").optJSONObject(pair);
                if (words != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                        zip.putNextEntry(new ZipEntry(pair + ".json"));
                        zip.write(words.toString().getBytes(StandardCharsets.UTF_8));
                        zip.closeEntry();
                    }
                    body = bytes.toByteArray();
                }
            }
        } catch (org.json.JSONException e) {
            body = null;
        }
        if (body == null) {
            body = ("no file " + name).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
