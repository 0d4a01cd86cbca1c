package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the content host's pronunciation folder (PronunciationGame.BASE_PATH,
 * ".../English-App/Pronunciation/"): "NAME.zip" is the sound pack of the game whose "filename" is
 * NAME.zip in data/pronunciation-games.json, one sound (the short tone data/clip-tone.wav)
 * under each name its questions give as correct_audio or incorrect_audio. Anything else answers 404.
 */
public class PronunciationFiles {

    public static final String PATH = "/English-App/Pronunciation/";

    private final Store store;
    private final Path tone = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("clip-tone.wav");

    public PronunciationFiles(Store store) {
        this.store = store;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body;
        try {
            Set<String> sounds = sounds(name);
            if (sounds.isEmpty()) {
                body = ("no file " + name).getBytes();
                exchange.sendResponseHeaders(404, body.length);
            } else {
                body = zip(sounds);
                exchange.sendResponseHeaders(200, body.length);
            }
        } catch (JSONException e) {
            body = String.valueOf(e).getBytes();
            exchange.sendResponseHeaders(500, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Set<String> sounds(String fileName) throws IOException, JSONException {
        Set<String> sounds = new LinkedHashSet<>();
        JSONObject languages = store.seed("pronunciation-games");
        for (Iterator<String> language = languages.keys(); language.hasNext(); ) {
            JSONObject games = languages.getJSONObject(language.next());
            for (Iterator<String> id = games.keys(); id.hasNext(); ) {
                JSONObject game = games.getJSONObject(id.next());
                if (game.getString("filename").equals(fileName)) {
                    JSONArray questions = game.getJSONArray("Questions");
                    for (int i = 0; i < questions.length(); i++) {
                        sounds.add(questions.getJSONObject(i).getString("correct_audio"));
                        sounds.add(questions.getJSONObject(i).getString("incorrect_audio"));
                    }
                }
            }
        }
        return sounds;
    }

    private byte[] zip(Set<String> sounds) throws IOException {
        byte[] sound = Files.readAllBytes(tone);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : sounds) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(sound);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
