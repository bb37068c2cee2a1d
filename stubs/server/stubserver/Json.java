// Stand-in for the app's servers (REST API, chat socket, version file, S3 upload, static map),
// used by the tests and the start command; not part of the app. This file: JSON and error helpers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

final class Json {
  private Json() {}

  /** An HTTP error answer; the message goes out as {"detail": message}. */
  static final class HttpError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;
    final JsonObject body;

    HttpError(int code, JsonObject body) {
      super(body.toString(), null, false, false);
      this.code = code;
      this.body = body;
    }
  }

  static HttpError err(int code, String detail) {
    return new HttpError(code, obj("detail", detail));
  }

  /** A 400 answer naming the field at fault, as {"field": ["message"]}. */
  static HttpError fieldErr(String field, String message) {
    return new HttpError(400, obj(field, arr(List.of(message))));
  }

  static HttpError notFound() {
    return err(404, "Not found.");
  }

  static HttpError forbidden() {
    return err(403, "You do not have permission to perform this action.");
  }

  /** Builds an object from key, value pairs; values may be JsonElements, strings, numbers, booleans or null. */
  static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
    return o;
  }

  static JsonElement el(Object v) {
    if (v == null) return JsonNull.INSTANCE;
    if (v instanceof JsonElement) return (JsonElement) v;
    if (v instanceof Number) return new JsonPrimitive((Number) v);
    if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
    return new JsonPrimitive(v.toString());
  }

  static boolean has(JsonObject o, String k) {
    return o != null && o.has(k) && !o.get(k).isJsonNull();
  }

  static String s(JsonObject o, String k) {
    return has(o, k) ? o.get(k).getAsString() : null;
  }

  static Integer i(JsonObject o, String k) {
    return has(o, k) ? o.get(k).getAsInt() : null;
  }

  static double d(JsonObject o, String k) {
    return has(o, k) ? o.get(k).getAsDouble() : 0;
  }

  static boolean b(JsonObject o, String k) {
    return has(o, k) && o.get(k).getAsBoolean();
  }

  /** The ids listed under k (an array of numbers or strings); empty when absent. */
  static List<String> ids(JsonObject o, String k) {
    List<String> out = new ArrayList<>();
    if (has(o, k) && o.get(k).isJsonArray()) o.getAsJsonArray(k).forEach(e -> out.add(e.getAsString()));
    return out;
  }

  /** True when the row's value under k equals v, compared as strings. */
  static boolean is(JsonObject row, String k, Object v) {
    return v != null && has(row, k) && row.get(k).getAsString().equals(v instanceof JsonElement ? ((JsonElement) v).getAsString() : v.toString());
  }

  static <T> JsonArray arr(Collection<T> items, Function<T, JsonElement> f) {
    JsonArray a = new JsonArray();
    items.forEach(x -> a.add(f.apply(x)));
    return a;
  }

  static JsonArray arr(Collection<?> items) {
    return arr(items, Json::el);
  }

  /** A copy of the row without the named keys. */
  static JsonObject copy(JsonObject row, String... drop) {
    JsonObject c = row.deepCopy();
    for (String k : drop) c.remove(k);
    return c;
  }

  /** Copies the listed keys that the body holds onto the row. */
  static void take(JsonObject row, JsonObject body, String... keys) {
    for (String k : keys) if (body.has(k)) row.add(k, body.get(k).deepCopy());
  }
}
