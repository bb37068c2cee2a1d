// Stand-in for the app's servers (REST API, chat socket, version file, S3 upload, static map),
// used by the tests and the start command; not part of the app. This file: posts, post images and
// videos, comments, likes and abuse reports.
package stubserver;

import static stubserver.Json.*;
import static stubserver.Views.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

final class FeedRoutes {
  private FeedRoutes() {}

  private static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparingDouble((JsonObject p) -> d(p, "timestamp")).reversed();

  /** The key prefix a user's videos go under in the bucket; the app appends its own key. */
  static String uploadPrefix(int uid) {
    return "videos/" + uid + "/";
  }

  /**
  * Called when an object lands in the bucket: the video waiting for that key is ready, with a
  * thumbnail (a plain frame: the stand-in decodes no video) and an HLS playlist of the one file.
  */
  static void videoUploaded(StandInServer srv, String key) {
    for (JsonObject v : srv.db.where("videos", v -> is(v, "s3_key", key))) {
      v.addProperty("state", "Completed");
      v.addProperty("thumbnail", srv.saveFile(frame(), "thumbnail.png", "image/png"));
      String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n"
          + srv.url() + "/" + srv.bucket() + "/" + key + "\n#EXT-X-ENDLIST\n";
      v.addProperty("playlist", srv.saveFile(playlist.getBytes(StandardCharsets.UTF_8), "playlist.m3u8", "application/vnd.apple.mpegurl"));
    }
  }

  private static byte[] frame() {
    BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(0x263238));
    g.fillRect(0, 0, 320, 180);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(img, "png", out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toByteArray();
  }

  static void register(StandInServer srv) {
    Store db = srv.db;

    srv.on("GET", "v2/posts", r -> {
      if (r.q("max_timestamp") == null) r.user.addProperty("feed_read", db.now());
      return feed(srv, r, myRosterIds(db, r.uid()));
    });
    srv.on("GET", "v2/rosters/{id}/posts", r -> {
      JsonObject ro = r.row("rosters", 0);
      if (!myRosterIds(db, r.uid()).contains(s(ro, "id"))) throw forbidden();
      if (r.q("max_timestamp") == null) r.user.addProperty("feed_read", db.now());
      return feed(srv, r, Set.of(s(ro, "id")));
    });
    srv.on("GET", "v2/posts/{id}", r -> post(db, visiblePost(r, 0), r.uid()));
    srv.on("POST", "v2/posts", r -> {
      JsonObject b = r.body();
      List<String> rosters = ids(b, "rosters");
      if (rosters.isEmpty()) throw fieldErr("rosters", "Choose at least one class.");
      Set<String> mine = myRosterIds(db, r.uid());
      for (String id : rosters) {
        if (db.get("rosters", id) == null) throw fieldErr("rosters", "Unknown class " + id + ".");
        if (!mine.contains(id)) throw forbidden();
      }
      List<String> images = ids(b, "images");
      for (String id : images) if (!is(db.get("postImages", id), "owner", r.uid())) throw fieldErr("images", "Unknown image " + id + ".");
      JsonObject video = has(b, "video") ? db.get("videos", s(b, "video")) : null;
      if (has(b, "video") && (video == null || !is(video, "owner", r.uid()) || !is(video, "state", "Completed"))) throw fieldErr("video", "The video is not ready.");
      String image = srv.saveImage(s(b, "image"), "post");
      if (image != null) images.add(s(db.insert("postImages", obj("owner", r.uid(), "image", image)), "id"));
      String subject = s(b, "subject"), text = s(b, "body");
      if (blank(subject) && blank(text) && images.isEmpty() && video == null && !has(b, "url_details")) throw fieldErr("body", "A post needs some content.");
      JsonObject out = obj("posts", new JsonArray());
      for (String id : rosters) {
        JsonObject p = obj("author", r.uid(), "roster", Integer.valueOf(id), "subject", subject, "body", text,
            "plain_text_body", text == null ? null : text.replaceAll("<[^>]+>", ""), "url_details", b.get("url_details"),
            "timestamp", db.now(), "video", video == null ? null : video.get("id"), "images", arr(images, x -> el(Integer.valueOf(x))),
            "is_important", b(b, "is_important"), "is_blog_post", false, "blog_post_web_url", null);
        out.getAsJsonArray("posts").add(post(db, db.insert("posts", p), r.uid()));
      }
      return out;
    });
    srv.on("DELETE", "v2/posts/{id}", r -> {
      JsonObject p = visiblePost(r, 0);
      if (!is(p, "author", r.uid())) throw forbidden();
      db.all("posts").remove(p);
      db.removeIf("comments", c -> is(c, "post", p.get("id")));
      db.removeIf("likes", l -> is(l, "post", p.get("id")));
      return null;
    });
    srv.on("POST", "posts/images", r -> {
      String url = srv.saveImage(s(r.body(), "image"), "post");
      if (url == null) throw fieldErr("image", "No image was submitted.");
      JsonObject img = db.insert("postImages", obj("owner", r.uid(), "image", url));
      return obj("id", img.get("id"), "image", url);
    });
    srv.on("GET", "v2/rosters/{id}/posts/images", r -> {
      // A roster id that names no roster (the app's "all classes" is -99) means every class of the user.
      JsonObject ro = db.get("rosters", r.p(0));
      Set<String> rosters = ro == null ? myRosterIds(db, r.uid()) : Set.of(s(ro, "id"));
      if (ro != null && !myRosterIds(db, r.uid()).contains(s(ro, "id"))) throw forbidden();
      JsonObject current = db.get("posts", r.q("post_id"));
      if (current == null || !rosters.contains(s(current, "roster"))) throw notFound();
      List<JsonObject> withImages = db.where("posts", p -> rosters.contains(s(p, "roster")) && !ids(p, "images").isEmpty());
      withImages.sort(NEWEST_FIRST);
      double ts = d(current, "timestamp");
      List<JsonObject> newer = withImages.stream().filter(p -> d(p, "timestamp") > ts).sorted(NEWEST_FIRST.reversed()).limit(10).collect(Collectors.toList());
      List<JsonObject> older = withImages.stream().filter(p -> d(p, "timestamp") < ts).limit(10).collect(Collectors.toList());
      return obj("previous_posts", arr(newer, p -> post(db, p, r.uid())), "next_posts", arr(older, p -> post(db, p, r.uid())));
    });
    srv.on("POST", "posts/videos", r -> {
      String key = s(r.body(), "video");
      if (blank(key)) throw fieldErr("video", "This field may not be blank.");
      String s3Key = uploadPrefix(r.uid()) + key;
      JsonObject v = db.insert("videos", obj("owner", r.uid(), "video", key, "s3_key", s3Key, "state", "Submitted", "thumbnail", null, "playlist", null));
      if (db.files.containsKey(srv.bucket() + "/" + s3Key)) videoUploaded(srv, s3Key);
      return copy(v, "owner", "s3_key");
    });
    srv.on("GET", "posts/videos/{id}", r -> {
      JsonObject v = r.row("videos", 0);
      if (!is(v, "owner", r.uid())) throw notFound();
      return copy(v, "owner", "s3_key");
    });
    srv.on("POST", "posts/{id}/abuse-reports", r -> report(srv, r, "post", visiblePost(r, 0)));
    // Unread: posts by others since the caller last loaded the top of a feed; none before the first load.
    srv.on("POST", "posts/unread-counts", r -> {
      var rosters = myRosterIds(db, r.uid());
      return obj("count", db.all("posts").stream().filter(p -> rosters.contains(s(p, "roster")) && !is(p, "author", r.uid())
          && has(r.user, "feed_read") && d(p, "timestamp") > d(r.user, "feed_read")).count());
    });

    srv.on("GET", "posts/{id}/comments", r -> {
      JsonObject p = visiblePost(r, 0);
      Double max = r.num("max_timestamp");
      List<JsonObject> rows = db.where("comments", c -> is(c, "post", p.get("id")) && (max == null || d(c, "timestamp") < max));
      rows.sort(NEWEST_FIRST);
      return srv.page(r, rows, c -> comment(db, c), 10, "timestamp");
    });
    srv.on("POST", "posts/{id}/comments", r -> {
      JsonObject p = visiblePost(r, 0);
      String text = s(r.body(), "body"), image = srv.saveImage(s(r.body(), "image"), "comment");
      if (blank(text) && image == null) throw fieldErr("body", "A comment needs text or an image.");
      JsonObject c = db.insert("comments", obj("post", p.get("id"), "author", r.uid(), "body", text, "image", image, "timestamp", db.now()));
      SchoolRoutes.notify(db, s(p, "author"), r.uid(), "commented-on-your-post", s(r.user, "first_name") + " commented on your post.", p.get("id"));
      return comment(db, c);
    });
    srv.on("DELETE", "comments/{id}", r -> {
      JsonObject c = r.row("comments", 0);
      JsonObject p = db.get("posts", s(c, "post"));
      if (p == null || !myRosterIds(db, r.uid()).contains(s(p, "roster"))) throw notFound();
      if (!is(c, "author", r.uid()) && !is(p, "author", r.uid())) throw forbidden();
      db.all("comments").remove(c);
      return null;
    });
    srv.on("POST", "comments/{id}/abuse-reports", r -> {
      JsonObject c = r.row("comments", 0);
      JsonObject p = db.get("posts", s(c, "post"));
      if (p == null || !myRosterIds(db, r.uid()).contains(s(p, "roster"))) throw notFound();
      return report(srv, r, "comment", c);
    });
    srv.on("GET", "posts/{id}/likes", r -> {
      JsonObject p = visiblePost(r, 0);
      return srv.page(r, db.where("likes", l -> is(l, "post", p.get("id"))), l -> userAsCaregiver(db.get("users", s(l, "user"))), 20, null);
    });
    srv.on("POST", "posts/{id}/likes", r -> {
      JsonObject p = visiblePost(r, 0);
      if (db.first("likes", l -> is(l, "post", p.get("id")) && is(l, "user", r.uid())) == null) {
        db.insert("likes", obj("post", p.get("id"), "user", r.uid(), "timestamp", db.now()));
        SchoolRoutes.notify(db, s(p, "author"), r.uid(), "liked-your-post", s(r.user, "first_name") + " loved your post.", p.get("id"));
      }
      return null;
    });
    srv.on("DELETE", "posts/{id}/likes", r -> {
      JsonObject p = visiblePost(r, 0);
      db.removeIf("likes", l -> is(l, "post", p.get("id")) && is(l, "user", r.uid()));
      return null;
    });

  }

  /**
  * The newest posts of the rosters, newest first, read the way the app pages: max_timestamp
  * (inclusive with include_max_item=true) and min_timestamp bound the window, and
  * include_blog_posts=false leaves blog posts out.
  */
  private static JsonObject feed(StandInServer srv, StandInServer.Req r, Set<String> rosters) {
    Double max = r.num("max_timestamp"), min = r.num("min_timestamp");
    boolean inclusive = r.flag("include_max_item"), blogs = r.q("include_blog_posts") == null || r.flag("include_blog_posts");
    Predicate<JsonObject> keep = p -> rosters.contains(s(p, "roster")) && (blogs || !b(p, "is_blog_post"))
        && (max == null || d(p, "timestamp") < max || (inclusive && d(p, "timestamp") == max))
        && (min == null || d(p, "timestamp") > min);
    List<JsonObject> rows = srv.db.where("posts", keep);
    rows.sort(NEWEST_FIRST);
    return srv.page(r, rows, p -> post(srv.db, p, r.uid()), 20, "timestamp");
  }

  private static JsonObject visiblePost(StandInServer.Req r, int param) {
    JsonObject p = r.row("posts", param);
    if (!myRosterIds(r.db, r.uid()).contains(s(p, "roster"))) throw notFound();
    return p;
  }

  private static StandInServer.Reply report(StandInServer srv, StandInServer.Req r, String kind, JsonObject target) {
    if (srv.db.first("reports", x -> is(x, "kind", kind) && is(x, "target", target.get("id")) && is(x, "reporter", r.uid())) == null)
      srv.db.insert("reports", obj("kind", kind, "target", target.get("id"), "reporter", r.uid(), "date_created", Store.iso(srv.db.now())));
    return StandInServer.Reply.json(201, new JsonObject());
  }

  static JsonObject post(Store db, JsonObject p, int uid) {
    String id = s(p, "id");
    JsonObject o = copy(p, "author");
    o.add("profile", profile(db.get("users", s(p, "author"))));
    o.add("roster", roster(db, db.get("rosters", s(p, "roster")), uid));
    o.add("images", arr(ids(p, "images"), x -> obj("id", Integer.valueOf(x), "image", s(db.get("postImages", x), "image"))));
    JsonObject v = db.get("videos", s(p, "video"));
    o.add("video", v == null ? null : obj("id", v.get("id"), "thumbnail", s(v, "thumbnail"), "playlist", s(v, "playlist")));
    o.addProperty("like_count", db.where("likes", l -> is(l, "post", id)).size());
    o.addProperty("user_has_liked", db.first("likes", l -> is(l, "post", id) && is(l, "user", uid)) != null);
    List<JsonObject> comments = db.where("comments", c -> is(c, "post", id));
    comments.sort(NEWEST_FIRST);
    o.addProperty("comment_count", comments.size());
    o.add("comments", obj("count", comments.size(), "next", null, "results", arr(comments.subList(0, Math.min(2, comments.size())), c -> comment(db, c))));
    return o;
  }

  private static JsonObject comment(Store db, JsonObject c) {
    return obj("id", c.get("id"), "profile", profile(db.get("users", s(c, "author"))), "body", s(c, "body"), "image", s(c, "image"), "timestamp", d(c, "timestamp"));
  }

  private static boolean blank(String s) {
    return s == null || s.isBlank();
  }
}
