package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the resume-writing service's file host (".../Interview/ResumeService/USER/"): the
 * writer's edited resume of the user's N-th paid service (CareerActions.getUserAllData with
 * "resume_service"), its pages Edited_N_K.png (K below "editedPages" of data/resume-service.json;
 * a generated white page with grey bars for its lines) and its document Edited_N.html (the seed's "document"). Anything
 * else, or a service the user has not paid for, answers 404.
 */
public class ResumeServiceFiles {

    public static final String PATH = "/Interview/ResumeService/";

    private static final Pattern FILE = Pattern.compile("([^/]+)/Edited_(\\d+)(?:_(\\d+)\\.png|\\.html)");

    private final Store store;

    public ResumeServiceFiles(Store store) {
        this.store = store;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        try {
            Matcher file = FILE.matcher(name);
            if (file.matches() && Integer.parseInt(file.group(2)) <= CareerActions.resumeServicePayments(store, file.group(1)).size()) {
                JSONObject writer = store.seed("resume-service");
                if (file.group(3) == null) {
                    body = writer.getString("document").getBytes(StandardCharsets.UTF_8);
                } else if (Integer.parseInt(file.group(3)) < writer.getInt("editedPages")) {
                    body = page();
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

    private static byte[] page() throws IOException {
        BufferedImage image = new BufferedImage(420, 594, BufferedImage.TYPE_INT_RGB);
        // a white page with grey bars where the lines of text go
        for (int y = 0; y < image.getHeight(); y++) {
            boolean line = y >= 40 && y < image.getHeight() - 40 && (y - 40) % 24 < 8;
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, line && x >= 40 && x < image.getWidth() - 40 ? 0xB0BEC5 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
