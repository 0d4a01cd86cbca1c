package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the video host's thumbnails (AddNewVideo, "img.youtube.com/vi/ID/0.jpg"): for an id
 * of the host's form (11 letters, digits, "-" or "_") a generated placeholder JPEG of one colour.
 * Anything else answers 404.
 */
public class VideoThumbnails {

    public static final String PATH = "/vi/";

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body;
        if (name.matches("[A-Za-z0-9_-]{11}/0\\.jpg")) {
            BufferedImage image = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 360; y++) {
                for (int x = 0; x < 480; x++) {
                    image.setRGB(x, y, 0x607D8B);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            body = out.toByteArray();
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
