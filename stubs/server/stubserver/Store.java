// Stand-in for the app's servers (REST API, chat socket, version file, S3 upload, static map),
// used by the tests and the start command; not part of the app. This file: the in-memory store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Tables of JSON rows keyed by name, loaded from the seed file. Rows refer to each other by id. */
final class Store {
  /** Tables whose ids the app handles as strings. */
  private static final Set<String> STRING_IDS = Set.of("threads", "messages", "events", "occurrences", "attachments");
  private static final DateTimeFormatter ISO =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+0000'").withZone(ZoneOffset.UTC);

  private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
  private final Map<String, Integer> lastId = new HashMap<>();
  /** Uploaded bytes by path below the server root: "media/...", "<bucket>/<key>". */
  final Map<String, byte[]> files = new HashMap<>();
  final Map<String, String> fileTypes = new HashMap<>();
  final JsonObject settings;
  private long lastMillis;

  Store(Path seedFile) throws IOException {
    JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
    settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
    for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
      if (!e.getValue().isJsonArray()) continue;
      for (JsonElement row : e.getValue().getAsJsonArray()) insert(e.getKey(), row.getAsJsonObject());
    }
  }

  List<JsonObject> all(String table) {
    return tables.computeIfAbsent(table, k -> new ArrayList<>());
  }

  List<JsonObject> where(String table, Predicate<JsonObject> p) {
    return all(table).stream().filter(p).collect(Collectors.toList());
  }

  JsonObject first(String table, Predicate<JsonObject> p) {
    return all(table).stream().filter(p).findFirst().orElse(null);
  }

  /** The row with this id, or null. */
  JsonObject get(String table, Object id) {
    if (id == null) return null;
    String key = id instanceof JsonElement ? ((JsonElement) id).getAsString() : id.toString();
    return first(table, r -> r.has("id") && key.equals(r.get("id").getAsString()));
  }

  /** Adds the row, giving it the next id when it has none. */
  JsonObject insert(String table, JsonObject row) {
    int id;
    if (row.has("id") && !row.get("id").isJsonNull()) {
      id = Integer.parseInt(row.get("id").getAsString());
    } else {
      id = lastId.getOrDefault(table, 0) + 1;
      if (STRING_IDS.contains(table)) row.addProperty("id", Integer.toString(id));
      else row.addProperty("id", id);
    }
    lastId.merge(table, id, Math::max);
    all(table).add(row);
    return row;
  }

  void removeIf(String table, Predicate<JsonObject> p) {
    all(table).removeIf(p);
  }

  /** Seconds since the epoch, strictly increasing from call to call so timestamps order rows. */
  double now() {
    lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
    return lastMillis / 1000.0;
  }

  static String iso(double seconds) {
    return ISO.format(Instant.ofEpochMilli((long) (seconds * 1000)));
  }

  /** The table as a JSON array of copies, for tests. */
  JsonArray dump(String table) {
    JsonArray out = new JsonArray();
    all(table).forEach(r -> out.add(r.deepCopy()));
    return out;
  }
}
