// Stand-in for the app's servers (REST API, chat socket, version file, S3 upload, static map),
// used by the tests and the start command; not part of the app. This file: chat threads, messages,
// the chat WebSocket, and other people's profiles.
package stubserver;

import static stubserver.Json.*;
import static stubserver.Views.*;

import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
* A thread has members, a thread token and one membership token per member; the app opens
* /ws/chat/?thread_token=..&membership_token=.. with the pair its thread answer gave. Every
* message created over REST goes out on the thread's open sockets as {"type", "message"}.
*/
final class ChatRoutes {
  private ChatRoutes() {}

  static void register(StandInServer srv) {
    Store db = srv.db;

    srv.on("GET", "v2/chat/threads", r -> {
      List<JsonObject> rows = db.where("threads", t -> member(t, r.uid()) && !ids(t, "hidden").contains(Integer.toString(r.uid())));
      rows.sort(Comparator.comparingDouble((JsonObject t) -> d(t, "last_ts")).reversed());
      return srv.page(r, rows, t -> chat(db, t, r.uid()), 20, null);
    });
    srv.on("POST", "v2/chat/threads", r -> {
      Set<Integer> members = new TreeSet<>();
      for (String id : ids(r.body(), "members")) {
        if (db.get("users", id) == null) throw fieldErr("members", "Unknown user " + id + ".");
        members.add(Integer.valueOf(id));
      }
      members.add(r.uid());
      if (members.size() < 2) throw fieldErr("members", "Choose someone to write to.");
      JsonObject msg = r.body().has("message") && r.body().get("message").isJsonObject() ? r.body().getAsJsonObject("message") : new JsonObject();
      List<String> wanted = members.stream().map(String::valueOf).collect(Collectors.toList());
      JsonObject t = db.first("threads", x -> new TreeSet<>(ids(x, "members")).equals(new TreeSet<>(wanted)));
      if (t == null) {
        JsonObject tokens = new JsonObject();
        members.forEach(m -> tokens.addProperty(m.toString(), AccountRoutes.newToken()));
        t = db.insert("threads", obj("members", arr(members), "thread_token", AccountRoutes.newToken(), "membership_tokens", tokens,
            "read", new JsonObject(), "hidden", arr(List.of()), "last_ts", db.now()));
      }
      send(srv, t, r, s(msg, "body"), s(msg, "image"));
      return chat(db, t, r.uid());
    });
    srv.on("GET", "v2/chat/threads/{id}", r -> chat(db, myThread(r), r.uid()));
    srv.on("DELETE", "v2/chat/threads/{id}", r -> {
      JsonObject t = myThread(r);
      if (!ids(t, "hidden").contains(Integer.toString(r.uid()))) t.getAsJsonArray("hidden").add(r.uid());
      return null;
    });
    srv.on("GET", "v2/chat/threads/{id}/members", r -> {
      JsonObject t = myThread(r);
      return srv.page(r, db.where("users", u -> ids(t, "members").contains(s(u, "id"))), Views::profile, 20, null);
    });
    srv.on("GET", "v2/chat/threads/{id}/messages", r -> {
      JsonObject t = myThread(r);
      List<JsonObject> rows = db.where("messages", m -> is(m, "thread", t.get("id")));
      rows.sort(Comparator.comparingDouble((JsonObject m) -> d(m, "ts")).reversed());
      t.getAsJsonObject("read").addProperty(Integer.toString(r.uid()), d(t, "last_ts"));
      return srv.page(r, rows, m -> message(db, m), 20, null);
    });
    srv.on("POST", "v2/chat/threads/{id}/messages", r -> message(db, send(srv, myThread(r), r, s(r.body(), "body"), s(r.body(), "image"))));
    // People who share a class with the caller: teachers, and caregivers of classmates.
    srv.on("GET", "v2/chat/my-recipients", r -> srv.page(r, db.where("users", u -> !is(u, "id", r.uid())
        && myRosterIds(db, u.get("id").getAsInt()).stream().anyMatch(myRosterIds(db, r.uid())::contains)), u -> person(db, u, r.uid()), 20, null));
    srv.on("GET", "profiles/{id}", r -> person(db, r.row("users", 0), r.uid()));
  }

  /** A user as the app's Teacher: with the classes shared with the caller, their students there, and the two's thread. */
  private static JsonObject person(Store db, JsonObject u, int uid) {
    int other = u.get("id").getAsInt();
    Set<String> common = myRosterIds(db, other), theirs = myStudentIds(db, other);
    common.retainAll(myRosterIds(db, uid));
    List<JsonObject> kids = db.where("students", st -> theirs.contains(s(st, "id"))
        && db.first("memberships", m -> is(m, "member", st.get("id")) && common.contains(s(m, "roster"))) != null);
    JsonObject o = profile(u), t = db.first("threads", x -> ids(x, "members").size() == 2 && member(x, other) && member(x, uid));
    o.add("common_roster_names", arr(common, id -> el(s(db.get("rosters", id), "name"))));
    o.add("known_member_names", arr(kids, st -> el(s(st, "first_name") + " " + s(st, "last_name"))));
    o.add("members", arr(kids, st -> student(db, st, uid, false)));
    o.add("thread", t == null || other == uid ? null : t.get("id"));
    return o;
  }

  /** Accepts the socket when the two tokens belong to one thread, and keeps it open for that thread's messages. */
  static MockResponse upgrade(StandInServer srv, HttpUrl u) {
    String threadToken = u.queryParameter("thread_token"), membershipToken = u.queryParameter("membership_token");
    JsonObject t = srv.db.first("threads", x -> is(x, "thread_token", threadToken));
    if (t == null || membershipToken == null || t.getAsJsonObject("membership_tokens").entrySet().stream()
        .noneMatch(e -> e.getValue().getAsString().equals(membershipToken))) throw err(403, "Invalid chat tokens.");
    String id = s(t, "id");
    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
      @Override
      public void onOpen(WebSocket ws, Response response) {
        srv.sockets.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(ws);
      }

      @Override
      public void onClosing(WebSocket ws, int code, String reason) {
        srv.sockets.getOrDefault(id, Set.of()).remove(ws);
        ws.close(1000, null);
      }

      @Override
      public void onFailure(WebSocket ws, Throwable t, Response response) {
        srv.sockets.getOrDefault(id, Set.of()).remove(ws);
      }
    });
  }

  static boolean hasNew(Store db, JsonObject t, int uid) {
    String me = Integer.toString(uid);
    return member(t, uid) && !ids(t, "hidden").contains(me) && !is(t, "last_sender", uid)
        && d(t, "last_ts") > d(t.getAsJsonObject("read"), me) && has(t, "last_sender");
  }

  private static boolean member(JsonObject t, int uid) {
    return ids(t, "members").contains(Integer.toString(uid));
  }

  private static JsonObject myThread(StandInServer.Req r) {
    JsonObject t = r.row("threads", 0);
    if (!member(t, r.uid())) throw notFound();
    return t;
  }

  /** Stores a message from the caller, shows the thread again to everyone and pushes it to the thread's sockets. */
  private static JsonObject send(StandInServer srv, JsonObject t, StandInServer.Req r, String body, String image) {
    if ((body == null || body.isBlank()) && (image == null || image.isBlank())) throw fieldErr("body", "A message needs text or an image.");
    Store db = srv.db;
    String url = srv.saveImage(image, "chat");
    int[] size = srv.imageSize(url);
    double ts = db.now();
    JsonObject m = db.insert("messages", obj("thread", t.get("id"), "sender", r.uid(), "body", body, "image", url,
        "width", size == null ? null : size[0], "height", size == null ? null : size[1], "ts", ts));
    t.addProperty("last_ts", ts);
    t.addProperty("last_sender", r.uid());
    t.add("hidden", arr(List.of()));
    t.getAsJsonObject("read").addProperty(Integer.toString(r.uid()), ts);
    String json = obj("type", "chat_message", "message", message(db, m)).toString();
    srv.sockets.getOrDefault(s(t, "id"), Set.of()).forEach(ws -> ws.send(json));
    return m;
  }

  static JsonObject message(Store db, JsonObject m) {
    return obj("id", s(m, "id"), "sender", profile(db.get("users", s(m, "sender"))), "body", s(m, "body"),
        "image", has(m, "image") ? obj("url", s(m, "image"), "width", m.get("width"), "height", m.get("height")) : null,
        "created_at", Store.iso(d(m, "ts")));
  }

  private static JsonObject chat(Store db, JsonObject t, int uid) {
    List<JsonObject> msgs = db.where("messages", m -> is(m, "thread", t.get("id")));
    JsonObject last = msgs.stream().max(Comparator.comparingDouble(m -> d(m, "ts"))).orElse(null);
    List<JsonObject> members = db.where("users", u -> ids(t, "members").contains(s(u, "id")));
    return obj("id", s(t, "id"), "members", obj("count", members.size(), "results", arr(members, Views::profile)),
        "last_message", last == null ? null : message(db, last), "has_new_message", hasNew(db, t, uid),
        "tokens", obj("membership", s(t.getAsJsonObject("membership_tokens"), Integer.toString(uid)), "thread", s(t, "thread_token")));
  }
}
