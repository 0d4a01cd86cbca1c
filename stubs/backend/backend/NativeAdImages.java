package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the ad server's image folder (the "basePath" of a lesson ad set in data/native-ads.json,
 * ".../English-App/NativeAds/"): NAME is the seed file data/native-ad-images/NAME (english-club.png, a placeholder
 * picture: one circle on a plain ground), which FetchNativeAdsFromServer keeps for the in-lesson ad slide.
 * Anything else answers 404.
 */
public class NativeAdImages {

    public static final String PATH = "/English-App/NativeAds/";

    private final Path folder = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data")).resolve("native-ad-images");

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        if (!name.contains("..") && Files.isRegularFile(folder.resolve(name))) {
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
}
