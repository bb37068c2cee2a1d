// Stand-in for the app's servers (REST API, chat socket, version file, S3 upload, static map),
// used by the tests and the start command; not part of the app. This file: start/stop, routing,
// paging, stored files and the S3 bucket.
package stubserver;

import static stubserver.Json.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
* One server on 127.0.0.1: the REST API under /api/, the chat socket at /ws/chat/, the version
* file at /minimum-app-version.json, the S3 bucket at /&lt;bucket&gt;/ (path style) and stored
* images and files at /media/. All data lives in memory, starting from the seed file.
*/
public final class StandInServer {
  interface Handler {
    Object handle(Req r) throws Exception;
  }

  private record Route(String method, Pattern pattern, boolean open, Handler handler) {}

  /** A raw answer; handlers return one, or a JsonElement (200), or null (204). */
  record Reply(int code, byte[] bytes, String type, Map<String, String> headers) {
    static Reply json(int code, JsonElement body) {
      return new Reply(code, body.toString().getBytes(StandardCharsets.UTF_8), "application/json", Map.of());
    }
  }

  /** One REST call: path parameters, query, JSON body and the user its token names. */
  static final class Req {
    final StandInServer srv;
    final Store db;
    final RecordedRequest raw;
    final HttpUrl url;
    final List<String> params;
    final JsonObject user;
    private JsonObject body;

    Req(StandInServer srv, RecordedRequest raw, List<String> params, JsonObject user) {
      this.srv = srv;
      this.db = srv.db;
      this.raw = raw;
      this.url = raw.getRequestUrl();
      this.params = params;
      this.user = user;
    }

    String p(int i) {
      return params.get(i);
    }

    String q(String k) {
      return url.queryParameter(k);
    }

    boolean flag(String k) {
      return "true".equalsIgnoreCase(q(k));
    }

    Double num(String k) {
      try {
        return q(k) == null ? null : Double.valueOf(q(k));
      } catch (NumberFormatException e) {
        throw fieldErr(k, "A number is required.");
      }
    }

    int uid() {
      return user.get("id").getAsInt();
    }

    JsonObject body() {
      if (body != null) return body;
      String text = raw.getBody().readUtf8();
      try {
        return body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
      } catch (RuntimeException e) {
        throw err(400, "A JSON object is expected.");
      }
    }

    /** The row whose id is path parameter i, or 404. */
    JsonObject row(String table, int i) {
      JsonObject r = db.get(table, p(i));
      if (r == null) throw notFound();
      return r;
    }
  }

  private final MockWebServer web = new MockWebServer();
  final Store db;
  private final List<Route> routes = new ArrayList<>();
  /** Open chat sockets by thread id. */
  final Map<String, Set<WebSocket>> sockets = new ConcurrentHashMap<>();

  private StandInServer(Store db) {
    this.db = db;
    AccountRoutes.register(this);
    SchoolRoutes.register(this);
    FeedRoutes.register(this);
    EventRoutes.register(this);
    ChatRoutes.register(this);
  }

  /** Loads the seed file and serves on a free port of 127.0.0.1. */
  public static StandInServer start(Path seedFile) {
    if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    try {
      StandInServer s = new StandInServer(new Store(seedFile));
      s.web.setDispatcher(s.new Router());
      s.web.start(InetAddress.getByName("127.0.0.1"), 0);
      return s;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The base URL without a trailing slash, e.g. http://127.0.0.1:54321. */
  public String url() {
    return "http://127.0.0.1:" + web.getPort();
  }

  public void shutdown() {
    sockets.values().forEach(set -> set.forEach(ws -> ws.close(1001, null)));
    try {
      web.shutdown();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Copies of the rows of a table, e.g. "posts", "comments", "reports", "messages", "pushTokens", "emails". */
  public JsonArray list(String table) {
    synchronized (db) {
      return db.dump(table);
    }
  }

  void on(String method, String path, Handler h) {
    routes.add(new Route(method, compile(path), false, h));
  }

  /** A route that needs no token. */
  void open(String method, String path, Handler h) {
    routes.add(new Route(method, compile(path), true, h));
  }

  private static Pattern compile(String template) {
    return Pattern.compile("^" + template.replaceAll("/+$", "").replaceAll("\\{\\w+}", "([^/]+)") + "/?$");
  }

  private final class Router extends Dispatcher {
    @Override
    public MockResponse peek() {
      // Answers "Expect: 100-continue", which the S3 client may send.
      return new MockResponse().setSocketPolicy(SocketPolicy.EXPECT_CONTINUE);
    }

    @Override
    public MockResponse dispatch(RecordedRequest rq) {
      Reply out;
      try {
        synchronized (db) {
          if (rq.getPath().startsWith("/ws/chat")) return ChatRoutes.upgrade(StandInServer.this, rq.getRequestUrl());
          out = route(rq, rq.getRequestUrl().encodedPath());
        }
      } catch (HttpError e) {
        out = Reply.json(e.code, e.body);
      } catch (Exception e) {
        e.printStackTrace();
        out = Reply.json(500, obj("detail", String.valueOf(e)));
      }
      MockResponse m = new MockResponse().setResponseCode(out.code()).setHeader("Content-Type", out.type());
      out.headers().forEach(m::setHeader);
      return out.code() == 204 ? m : m.setBody(new Buffer().write(out.bytes()));
    }
  }

  private Reply route(RecordedRequest rq, String path) throws Exception {
    if (path.equals("/") && CognitoRoutes.TARGET.equals(rq.getHeader("X-Amz-Target"))) return CognitoRoutes.answer(this, rq);
    if (path.equals("/minimum-app-version.json")) return Reply.json(200, obj("android", db.settings.get("minimum_android_version")));
    if (path.startsWith("/media/")) return file(path.substring(1));
    if (path.startsWith("/" + bucket() + "/")) return s3(rq, URLDecoder.decode(path.substring(bucket().length() + 2).replace("+", "%2B"), StandardCharsets.UTF_8));
    if (!path.startsWith("/api/")) throw notFound();
    String p = path.substring(5).replaceAll("/+$", "");
    boolean known = false;
    for (Route r : routes) {
      Matcher m = r.pattern().matcher(p);
      if (!m.matches()) continue;
      known = true;
      if (!r.method().equals(rq.getMethod())) continue;
      List<String> params = new ArrayList<>();
      for (int g = 1; g <= m.groupCount(); g++) params.add(URLDecoder.decode(m.group(g).replace("+", "%2B"), StandardCharsets.UTF_8));
      JsonObject user = userFor(rq.getHeader("Authorization"));
      if (!r.open() && user == null) throw err(401, "Authentication credentials were not provided.");
      Object res = r.handler().handle(new Req(this, rq, params, user));
      if (res instanceof Reply) return (Reply) res;
      return res == null ? new Reply(204, new byte[0], "application/json", Map.of()) : Reply.json(200, (JsonElement) res);
    }
    throw known ? err(405, "Method not allowed.") : notFound();
  }

  /** The user whose token the header carries: "Token &lt;token&gt;", with any spacing. */
  private JsonObject userFor(String header) {
    String token = header == null ? "" : header.trim().replaceFirst("^Token\\s+", "");
    return token.isEmpty() ? null : db.first("users", u -> is(u, "token", token));
  }

  /**
  * One page as {count, next, previous, results}; next is an absolute URL, null on the last
  * page. With a cursor key the rows come newest first and next ends with
  * "max_timestamp=&lt;cursor of the last row shown&gt;" (the app cuts the cursor off the end of
  * that URL); otherwise next moves "offset" on by "limit".
  */
  JsonObject page(Req r, List<JsonObject> rows, Function<JsonObject, JsonElement> view, int defaultLimit, String cursorKey) {
    int limit = r.q("limit") == null ? defaultLimit : Math.max(1, r.num("limit").intValue());
    int offset = cursorKey != null || r.q("offset") == null ? 0 : Math.max(0, r.num("offset").intValue());
    List<JsonObject> slice = rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size()));
    HttpUrl.Builder next = HttpUrl.get(url() + r.raw.getPath()).newBuilder();
    if (cursorKey == null) next.setQueryParameter("offset", Integer.toString(offset + limit));
    else next.removeAllQueryParameters("include_max_item").removeAllQueryParameters("max_timestamp").addQueryParameter("include_max_item", "false")
        .addQueryParameter("max_timestamp", slice.isEmpty() ? "0" : BigDecimal.valueOf(d(slice.get(slice.size() - 1), cursorKey)).toPlainString());
    return obj("count", rows.size(), "next", offset + limit < rows.size() ? next.build().toString() : null, "previous", null, "results", arr(slice, view));
  }

  /** Stores base64 image data (as the app sends it) under /media/ and gives its URL; a URL stays as it is. */
  String saveImage(String data, String prefix) {
    if (data == null || data.isBlank() || data.startsWith("http://") || data.startsWith("https://")) return data == null || data.isBlank() ? null : data;
    byte[] bytes;
    try {
      bytes = Base64.getMimeDecoder().decode(data);
    } catch (IllegalArgumentException e) {
      throw err(400, "The image is not valid base64.");
    }
    boolean png = bytes.length > 1 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
    return saveFile(bytes, prefix + (png ? ".png" : ".jpg"), png ? "image/png" : "image/jpeg");
  }

  String saveFile(byte[] bytes, String name, String type) {
    String path = "media/" + UUID.randomUUID().toString().substring(0, 8) + "/" + name.replaceAll("[^\\w.-]", "_");
    db.files.put(path, bytes);
    db.fileTypes.put(path, type == null ? "application/octet-stream" : type);
    return url() + "/" + path;
  }

  /** Width and height of a stored image, or null. */
  int[] imageSize(String url) {
    try {
      byte[] bytes = url == null || !url.startsWith(url()) ? null : db.files.get(url.substring(url().length() + 1));
      var img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
      return img == null ? null : new int[] {img.getWidth(), img.getHeight()};
    } catch (IOException e) {
      return null;
    }
  }

  private Reply file(String path) {
    byte[] bytes = db.files.get(path);
    if (bytes == null) throw notFound();
    return new Reply(200, bytes, db.fileTypes.get(path), Map.of());
  }

  String bucket() {
    return db.settings.get("s3_bucket").getAsString();
  }

  /**
  * The S3 calls of a small upload: PUT stores the object (answering its MD5 as ETag, which the
  * client checks) and marks the video record waiting for that key Completed; GET reads it back.
  */
  private Reply s3(RecordedRequest rq, String key) {
    String path = bucket() + "/" + key;
    if (rq.getMethod().equals("GET")) return file(path);
    if (!rq.getMethod().equals("PUT") || rq.getRequestUrl().querySize() > 0) throw err(501, "Only single PUT uploads are served.");
    byte[] bytes = s3Body(rq);
    db.files.put(path, bytes);
    db.fileTypes.put(path, Objects.requireNonNullElse(rq.getHeader("Content-Type"), "application/octet-stream"));
    String etag = HexFormat.of().formatHex(md5(bytes));
    db.removeIf("uploads", o -> is(o, "key", key));
    db.insert("uploads", obj("bucket", bucket(), "key", key, "size", bytes.length, "etag", etag));
    FeedRoutes.videoUploaded(this, key);
    return new Reply(200, new byte[0], "application/xml", Map.of("ETag", "\"" + etag + "\""));
  }

  /** The object bytes; an "aws-chunked" body (signed streaming upload) is unwrapped. */
  private static byte[] s3Body(RecordedRequest rq) {
    byte[] raw = rq.getBody().readByteArray();
    if (!String.valueOf(rq.getHeader("x-amz-content-sha256")).startsWith("STREAMING-")) return raw;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int pos = 0; pos < raw.length; ) {
      int eol = pos;
      while (eol + 1 < raw.length && !(raw[eol] == '\r' && raw[eol + 1] == '\n')) eol++;
      int size = Integer.parseInt(new String(raw, pos, eol - pos, StandardCharsets.US_ASCII).split(";")[0], 16);
      if (size == 0) break;
      out.write(raw, eol + 2, size);
      pos = eol + 4 + size;
    }
    return out.toByteArray();
  }

  private static byte[] md5(byte[] bytes) {
    try {
      return MessageDigest.getInstance("MD5").digest(bytes);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
