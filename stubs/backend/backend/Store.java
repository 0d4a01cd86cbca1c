package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's data: tables of JSON rows kept in memory, which actions write and read,
 * and the seed files of stubs/backend/data (or the folder named by the system property
 * "sylenex.backend.data"), read as JSON objects.
 */
public class Store {

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Path seedFolder = Paths.get(System.getProperty("sylenex.backend.data", "stubs/backend/data"));

    public synchronized void insert(String table, JSONObject row) {
        tables.computeIfAbsent(table, name -> new ArrayList<>()).add(row);
    }

    public synchronized void remove(String table, JSONObject row) {
        tables.getOrDefault(table, new ArrayList<>()).remove(row);
    }

    /** The first row of the table whose key holds the value, or null. */
    public synchronized JSONObject find(String table, String key, String value) {
        for (JSONObject row : rows(table)) {
            if (value != null && value.equals(row.optString(key, null))) {
                return row;
            }
        }
        return null;
    }

    /** A copy of the table's rows (empty when nothing was written to it). */
    public synchronized List<JSONObject> rows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
    }

    /** The seed file data/NAME.json. */
    public JSONObject seed(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(seedFolder.resolve(name + ".json")), StandardCharsets.UTF_8));
    }
}
