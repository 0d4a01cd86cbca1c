/*
 * For a quiz id found in the live-quiz seed, builds the archive in a fresh temporary folder by
 * writing the tone under each sound name and both video names, zips that folder with
 * LessonFiles.zip, then deletes it deepest paths first so each folder is empty before its own
 * deletion.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the host of the live quizzes' media archives (the "data_url" of getQuizDetails):
 * quiz_ID.zip of a quiz in data/live-quiz.json holds the show's sounds (winning.mp3, quiz_wrong1.wav,
 * quiz_right1.wav, opener.mp3, counter_quiz.mp3, counter_3_2_1.mp3) and its two videos
 * (quiz_ID/livequiz_intro.3gp, quiz_ID/livequiz_game.3gp), each the short tone data/clip-tone.wav
 * (no recording or film). Anything else answers 404.
 */
public class LiveQuizFiles {

    public static final String PATH = "/English-App/LiveQuiz/";

    private static final String[] SOUNDS = {"winning.mp3", "quiz_wrong1.wav", "quiz_right1.wav", "opener.mp3", "counter_quiz.mp3", "counter_3_2_1.mp3"};

    private final Store store;
    private final Path tone = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("clip-tone.wav");

    public LiveQuizFiles(Store store) {
        this.store = store;
    }

    private boolean scheduled(String quizId) throws IOException {
        try {
            org.json.JSONArray quizzes = store.seed("live-quiz").getJSONArray("quizzes");
            for (int i = 0; i < quizzes.length(); i++) {
                if (quizzes.getJSONObject(i).getString("quizId").equals(quizId)) {
                    return true;
                }
            }
            return false;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        if (name.matches("quiz_[0-9A-Za-z]+\\.zip") && scheduled(name.substring(5, name.length() - 4))) {
            String quiz = name.substring(0, name.length() - 4);
            Path folder = Files.createTempDirectory("livequiz");
            try {
                byte[] sound = Files.readAllBytes(tone);
                for (String file : SOUNDS) {
                    Files.write(folder.resolve(file), sound);
                }
                Files.createDirectory(folder.resolve(quiz));
                Files.write(folder.resolve(quiz).resolve("livequiz_intro.3gp"), sound);
                Files.write(folder.resolve(quiz).resolve("livequiz_game.3gp"), sound);
                body = LessonFiles.zip(folder);
            } finally {
                try (java.util.stream.Stream<Path> walk = Files.walk(folder)) {
                    walk.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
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
