package backend;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the backend stand-in: its action, its parameters (query, form body and the text
 * parts of a multipart body) and its uploaded files.
 */
public class Request {

    public final String action;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** The "Host" the request was sent to (host:port), for answers that name the stand-in's own address. */
    public String host;
    /** The body as text (a JSON body is read from here). */
    public final String body;

    /** An uploaded file: the name the app gave it and its bytes. */
    public static class Upload {
        public final String name;
        public final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    Request(URI uri, String contentType, byte[] body) {
        this.body = new String(body, StandardCharsets.UTF_8);
        parseForm(uri.getRawQuery());
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()), body);
        } else if (body.length > 0 && (contentType == null || !contentType.startsWith("application/json"))) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String named = params.get("action");
        if (named == null) {
            String path = uri.getPath();
            named = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.php$", "");
        }
        action = named;
    }

    public String param(String key) {
        return params.get(key);
    }

    public String param(String key, String defaultValue) {
        String value = params.get(key);
        return value == null ? defaultValue : value;
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String boundary, byte[] body) {
        // Bytes map one to one onto ISO-8859-1 chars, so offsets found in the text are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) {
                break;
            }
            String part = text.substring(partStart + 2, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            start = next + 2;
            if (headerEnd < 0) {
                continue; // an empty part (a boundary written twice)
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(name, new Upload(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else if (name != null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String attribute) {
        int at = headers.indexOf(attribute + "=\"");
        while (at > 0 && Character.isLetter(headers.charAt(at - 1))) {
            at = headers.indexOf(attribute + "=\"", at + 1);
        }
        if (at < 0) {
            return null;
        }
        int valueStart = at + attribute.length() + 2;
        return headers.substring(valueStart, headers.indexOf('"', valueStart));
    }
}
