package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend replacement's data: named tables of JSON rows, each read from
 * stubs/backend/&lt;name&gt;.json (a JSON array; a missing file is an empty table), kept in memory
 * and changed by the requests until the next reset.
 */
public class Store {
    private static final Map<String, List<JSONObject>> tables = new HashMap<>();

    static synchronized void reset() {
        tables.clear();
    }

    /** The folder of the data files: system property backend.data, else stubs/backend. */
    public static File dir() {
        return new File(System.getProperty("backend.data", "stubs/backend"));
    }

    /** A data file's text. */
    public static String text(String file) throws Exception {
        return new String(Files.readAllBytes(new File(dir(), file).toPath()), StandardCharsets.UTF_8);
    }

    /** The rows of a table, loaded on first use. */
    public static synchronized List<JSONObject> rows(String table) {
        List<JSONObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            try {
                File file = new File(dir(), table + ".json");
                if (file.exists()) {
                    JSONArray array = new JSONArray(text(table + ".json"));
                    for (int i = 0; i < array.length(); i++) rows.add(array.getJSONObject(i));
                }
            } catch (Exception e) {
                throw new IllegalStateException("bad data file " + table, e);
            }
            tables.put(table, rows);
        }
        return rows;
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public static synchronized JSONObject find(String table, String field, Object value) {
        for (JSONObject row : rows(table))
            if (row.optString(field).equals(String.valueOf(value))) return row;
        return null;
    }

    /** Every row whose field equals the value (compared as text). */
    public static synchronized List<JSONObject> all(String table, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table))
            if (row.optString(field).equals(String.valueOf(value))) found.add(row);
        return found;
    }

    /** Adds a row, giving it the next numeric "id", which is returned. */
    public static synchronized int insert(String table, JSONObject row) throws Exception {
        int id = 0;
        for (JSONObject r : rows(table)) id = Math.max(id, r.optInt("id"));
        row.put("id", ++id);
        rows(table).add(row);
        return id;
    }
}
