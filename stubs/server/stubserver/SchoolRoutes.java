// Stand-in for the app's servers (REST API, chat socket, version file, S3 upload, static map),
// used by the tests and the start command; not part of the app. This file: rosters, memberships,
// payments, questions and waivers, class invitations, notifications, locations and the static map.
package stubserver;

import static stubserver.Json.*;
import static stubserver.Views.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class SchoolRoutes {
  private SchoolRoutes() {}

  private static final Map<String, String> MEMBERSHIP_LISTS = Map.of("contacts", "contacts", "authorized_pickups", "authorized-pickups", "emergency_contacts", "emergency-contacts");

  static void register(StandInServer srv) {
    Store db = srv.db;
    // Each class invitation of the seed reaches its addressee, found by email, as a notification.
    for (JsonObject inv : db.all("invitations")) {
      JsonObject roster = db.get("rosters", s(db.get("memberships", s(inv, "membership")), "roster"));
      db.insert("notifications", obj("email", s(inv, "contact_email"), "type", "manual-membership-invitation", "invitation", inv.get("id"),
          "message", "You are invited to enroll " + s(inv, "member_first_name") + " in " + s(roster, "name") + ".",
          "is_action_required", true, "timestamp", db.now()));
    }

    srv.on("GET", "v2/rosters", r -> {
      var mine = myRosterIds(db, r.uid());
      return srv.page(r, db.where("rosters", ro -> mine.contains(s(ro, "id"))), ro -> roster(db, ro, r.uid()), 20, null);
    });
    srv.on("GET", "v2/rosters/{id}", r -> roster(db, r.row("rosters", 0), r.uid()));
    // The caller's students, marked "already_enrolled" where they are in the roster (for class invitations).
    srv.on("GET", "profiles/members", r -> {
      String rosterId = r.q("roster_id");
      var families = myFamilyIds(db, r.uid(), r.flag("primary"));
      return srv.page(r, db.where("students", st -> families.contains(s(st, "family"))), st -> {
        JsonObject o = student(db, st, r.uid(), false);
        boolean in = db.first("memberships", m -> is(m, "member", st.get("id")) && is(m, "roster", rosterId) && is(m, "status", "enrolled")) != null;
        o.add("roster_registration_status", el(in ? "already_enrolled" : null));
        return o;
      }, 20, null);
    });
    srv.on("GET", "schools/{school}/members/{id}", r -> {
      JsonObject st = r.row("students", 1);
      List<JsonObject> ms = db.where("memberships", m -> is(m, "member", st.get("id")) && is(db.get("rosters", s(m, "roster")), "school", r.p(0)));
      if (ms.isEmpty() || ms.stream().noneMatch(m -> canSeeMembership(db, m, r.uid()))) throw notFound();
      return student(db, st, r.uid(), true);
    });
    srv.on("GET", "rosters/{id}/memberships", r -> {
      JsonObject ro = r.row("rosters", 0);
      if (!myRosterIds(db, r.uid()).contains(s(ro, "id"))) throw forbidden();
      return srv.page(r, db.where("memberships", m -> is(m, "roster", ro.get("id")) && is(m, "status", "enrolled")), m -> membership(db, m, r.uid(), true), 20, null);
    });
    srv.on("GET", "management/rosters/{id}/memberships", r -> {
      JsonObject ro = r.row("rosters", 0);
      if (!teaches(ro, r.uid())) throw forbidden();
      return srv.page(r, db.where("memberships", m -> is(m, "roster", ro.get("id")) && !is(m, "status", "deleted")), m -> membership(db, m, r.uid(), true), 20, null);
    });
    srv.on("POST", "rosters/invite-another-roster", r -> {
      db.insert("rosterInvitations", obj("user", r.uid(), "description", AccountRoutes.required(r.body(), "description")));
      return null;
    });

    srv.on("GET", "memberships/{id}", r -> membership(db, myMembership(r), r.uid(), true));
    srv.on("PATCH", "memberships/{id}", r -> {
      JsonObject m = myMembership(r), b = r.body();
      String family = s(db.get("students", s(m, "member")), "family");
      for (Map.Entry<String, String> e : MEMBERSHIP_LISTS.entrySet()) {
        if (!b.has(e.getKey())) continue;
        for (String id : ids(b, e.getKey()))
          if (!is(db.get("contacts", id), "family", family) || !is(db.get("contacts", id), "list", e.getValue())) throw fieldErr(e.getKey(), "Unknown contact " + id + ".");
        m.add(e.getKey(), b.get(e.getKey()));
      }
      if (b.has("payment_provider")) {
        if (has(b, "payment_provider") && !is(db.get("contacts", s(b, "payment_provider")), "family", family)) throw fieldErr("payment_provider", "Unknown caregiver.");
        m.add("payment_provider", b.get("payment_provider"));
      }
      return membership(db, m, r.uid(), true);
    });
    srv.on("DELETE", "memberships/{id}", r -> {
      db.all("memberships").remove(myMembership(r));
      return null;
    });
    srv.on("GET", "memberships/{id}/payments", r -> {
      JsonObject m = myMembership(r), shown = membership(db, m, r.uid(), false);
      return srv.page(r, db.where("payments", p -> is(p, "membership", m.get("id"))), p -> {
        JsonObject o = copy(p);
        o.add("membership", shown);
        return o;
      }, 20, null);
    });
    srv.on("GET", "memberships/{id}/waivers", r -> {
      JsonObject m = myMembership(r);
      return srv.page(r, db.where("waivers", w -> is(w, "roster", s(m, "roster"))), w -> {
        JsonObject o = copy(w, "roster");
        o.addProperty("is_confirmed", db.first("waiverConfirmations", c -> is(c, "membership", m.get("id")) && is(c, "waiver", w.get("id"))) != null);
        return o;
      }, 20, null);
    });
    srv.on("GET", "memberships/{id}/questions", r -> {
      JsonObject m = myMembership(r);
      return srv.page(r, db.where("questions", q -> is(q, "roster", s(m, "roster"))), q -> {
        JsonObject o = copy(q, "roster"), a = db.first("answers", x -> is(x, "membership", m.get("id")) && is(x, "question", q.get("id")));
        if (a != null) {
          List<String> chosen = ids(a, "choices");
          JsonObject ans = obj("membership_id", m.get("id"), "question", q.get("id"), "body", s(a, "body"),
              "attachments", arr(ids(a, "attachments"), id -> el(AccountRoutes.attachment(db.get("attachments", id)))));
          ans.add("choices", arr(choices(q).stream().filter(c -> chosen.contains(s(c, "id"))).toList(), c -> c));
          o.add("answer", ans);
        }
        return o;
      }, 20, null);
    });
    srv.on("POST", "memberships/{id}/answers-and-waiver-confirmations", r -> {
      JsonObject m = myMembership(r), b = r.body();
      if (has(b, "answers")) for (JsonElement e : b.getAsJsonArray("answers")) {
        JsonObject a = e.getAsJsonObject(), q = db.get("questions", s(a, "question"));
        if (q == null || !is(q, "roster", s(m, "roster"))) throw fieldErr("answers", "Unknown question " + s(a, "question") + ".");
        // -1 is the app's "no choice" for an unanswered question.
        for (String c : ids(a, "choices")) if (!c.equals("-1") && choices(q).stream().noneMatch(x -> is(x, "id", c))) throw fieldErr("answers", "Unknown choice " + c + ".");
        for (String at : ids(a, "attachments")) if (db.get("attachments", at) == null) throw fieldErr("answers", "Unknown attachment " + at + ".");
        db.removeIf("answers", x -> is(x, "membership", m.get("id")) && is(x, "question", q.get("id")));
        JsonObject row = obj("membership", m.get("id"), "question", q.get("id"));
        take(row, a, "body", "choices", "attachments");
        db.insert("answers", row);
      }
      for (String w : ids(b, "waiver_confirmations")) {
        if (!is(db.get("waivers", w), "roster", s(m, "roster"))) throw fieldErr("waiver_confirmations", "Unknown waiver " + w + ".");
        db.removeIf("waiverConfirmations", c -> is(c, "membership", m.get("id")) && is(c, "waiver", w));
        db.insert("waiverConfirmations", obj("membership", m.get("id"), "waiver", Integer.valueOf(w), "user", r.uid()));
      }
      return null;
    });

    srv.on("POST", "manual-membership-invitations/{id}/claim", r -> {
      JsonObject inv = myInvitation(r), b = r.body(), st = db.get("students", s(b, "member"));
      if (st == null) throw fieldErr("member", "Unknown student.");
      if (!inFamily(db, r.uid(), s(st, "family"))) throw forbidden();
      JsonObject m = db.get("memberships", s(inv, "membership"));
      if (db.first("memberships", x -> is(x, "member", st.get("id")) && is(x, "roster", s(m, "roster")) && is(x, "status", "enrolled")) != null)
        throw fieldErr("member", "The student is already enrolled in this class.");
      for (String c : ids(b, "contacts")) if (!is(db.get("contacts", c), "family", s(st, "family"))) throw fieldErr("contacts", "Unknown contact " + c + ".");
      m.add("member", st.get("id"));
      m.add("contacts", b.get("contacts"));
      m.addProperty("status", "enrolled");
      m.addProperty("date_enrolled", Store.iso(db.now()));
      dropInvitation(db, inv);
      return null;
    });
    srv.on("DELETE", "manual-membership-invitations/{id}", r -> {
      JsonObject inv = myInvitation(r);
      db.get("memberships", s(inv, "membership")).addProperty("status", "deleted");
      dropInvitation(db, inv);
      return null;
    });
    srv.on("GET", "v2/notifications", r -> {
      String type = r.q("type"), exclude = r.q("exclude");
      List<JsonObject> rows = db.where("notifications", n -> mine(n, r.user) && (type == null || is(n, "type", type)) && (exclude == null || !is(n, "type", exclude)));
      rows.sort(Comparator.comparingDouble((JsonObject n) -> d(n, "timestamp")).reversed());
      JsonObject page = srv.page(r, rows, n -> notification(srv, n, r.uid()), 20, null);
      // Listing them marks them seen; this page still shows them as they were.
      for (JsonElement shown : page.getAsJsonArray("results")) db.get("notifications", shown.getAsJsonObject().get("id")).addProperty("is_seen", true);
      return page;
    });
    srv.on("DELETE", "v2/notifications/{id}", r -> {
      JsonObject n = r.row("notifications", 0);
      if (!mine(n, r.user)) throw notFound();
      db.all("notifications").remove(n);
      return null;
    });
    srv.on("GET", "notifications/unread-counts", r -> obj(
        "unread_message_count", db.all("threads").stream().filter(t -> ChatRoutes.hasNew(db, t, r.uid())).count(),
        "unread_notification_count", db.all("notifications").stream().filter(n -> mine(n, r.user) && !b(n, "is_seen")).count()));

    srv.on("GET", "schools/{id}/locations", r -> {
      JsonObject sc = r.row("schools", 0);
      return srv.page(r, db.where("locations", l -> is(l, "school", sc.get("id"))), Json::copy, 100, null);
    });
    srv.on("GET", "locations/static-map", r -> {
      try {
        String[] center = r.q("center").split(","), size = r.q("size").split("x");
        double lat = Double.parseDouble(center[0]), lng = Double.parseDouble(center[1]);
        int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
        if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && w > 0 && h > 0 && w <= 2048 && h <= 2048)
          return new StandInServer.Reply(200, staticMap(lat, lng, w, h), "image/png", Map.of());
      } catch (RuntimeException ignored) {
        // answered below
      }
      throw err(400, "center must be \"lat,lng\" and size \"WxH\".");
    });
    // Reads what the link itself says (no fetching from here): host and last path segment.
    srv.on("GET", "extractor", r -> {
      URI u;
      try {
        u = new URI(String.valueOf(r.q("url")).trim());
      } catch (Exception e) {
        throw fieldErr("url", "Enter a valid URL.");
      }
      if (u.getHost() == null || !String.valueOf(u.getScheme()).startsWith("http")) throw fieldErr("url", "Enter a valid URL.");
      String path = String.valueOf(u.getPath()).replaceAll("/+$", "");
      String title = path.isEmpty() || path.equals("null") ? u.getHost() : path.substring(path.lastIndexOf('/') + 1).replaceAll("[-_]+", " ");
      return obj("url", u.toString(), "title", title, "description", u.getHost(), "thumbnail_url", null);
    });

  }

  static boolean mine(JsonObject n, JsonObject user) {
    return is(n, "user", user.get("id")) || (has(n, "email") && s(n, "email").equalsIgnoreCase(s(user, "email")));
  }

  /** Adds a notification for a user, unless that user is the actor. */
  static void notify(Store db, String userId, int actor, String type, String message, JsonElement post) {
    if (userId != null && !userId.equals(Integer.toString(actor)))
      db.insert("notifications", obj("user", Integer.valueOf(userId), "actor", actor, "type", type, "message", message, "post", post, "timestamp", db.now()));
  }

  private static JsonObject notification(StandInServer srv, JsonObject n, int uid) {
    Store db = srv.db;
    // The post a notification is about is named by the last segment of its link (as push sends it).
    String link = has(n, "post") ? srv.url() + "/emails/click/posts/" + s(n, "post") + "/" : null;
    JsonObject actor = db.get("users", s(n, "actor")), inv = db.get("invitations", s(n, "invitation")), data = new JsonObject();
    if (inv != null) {
      JsonObject mi = copy(inv);
      mi.add("membership", membership(db, db.get("memberships", s(inv, "membership")), uid, false));
      data.add("manual_membership_invitation", mi);
    }
    return obj("id", n.get("id"), "type", s(n, "type"), "message", s(n, "message"), "is_seen", b(n, "is_seen"),
        "date_created", Store.iso(d(n, "timestamp")), "timestamp", d(n, "timestamp"), "web_url", link, "mobile_url", link,
        "is_action_required", b(n, "is_action_required"), "actor", actor == null ? null : userAsCaregiver(actor), "data", data);
  }

  private static List<JsonObject> choices(JsonObject q) {
    List<JsonObject> out = new ArrayList<>();
    if (has(q, "choices")) q.getAsJsonArray("choices").forEach(c -> out.add(c.getAsJsonObject()));
    return out;
  }

  private static void dropInvitation(Store db, JsonObject inv) {
    db.all("invitations").remove(inv);
    db.removeIf("notifications", n -> is(n, "invitation", inv.get("id")));
  }

  private static JsonObject myMembership(StandInServer.Req r) {
    JsonObject m = r.row("memberships", 0);
    if (!canSeeMembership(r.db, m, r.uid())) throw notFound();
    return m;
  }

  private static JsonObject myInvitation(StandInServer.Req r) {
    JsonObject inv = r.row("invitations", 0);
    if (!s(inv, "contact_email").equalsIgnoreCase(s(r.user, "email"))) throw notFound();
    return inv;
  }

  /** A plain map picture: a street grid shifted by the coordinates, with a pin at the center. */
  private static byte[] staticMap(double lat, double lng, int w, int h) throws java.io.IOException {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(0xE8E4D8));
    g.fillRect(0, 0, w, h);
    g.setColor(Color.WHITE);
    g.setStroke(new BasicStroke(6));
    for (int x = -Math.floorMod((int) (lng * 10000), 60); x < w; x += 60) g.drawLine(x, 0, x, h);
    for (int y = -Math.floorMod((int) (lat * 10000), 60); y < h; y += 60) g.drawLine(0, y, w, y);
    g.setColor(new Color(0xD93025));
    g.fillOval(w / 2 - 10, h / 2 - 30, 20, 20);
    g.fillPolygon(new int[] {w / 2 - 8, w / 2 + 8, w / 2}, new int[] {h / 2 - 16, h / 2 - 16, h / 2}, 3);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }
}
