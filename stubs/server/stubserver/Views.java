// Stand-in for the app's servers (REST API, chat socket, version file, S3 upload, static map),
// used by the tests and the start command; not part of the app. This file: who may see what, and
// how stored rows are shaped into the JSON the app reads.
package stubserver;

import static stubserver.Json.*;

import com.google.gson.JsonObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Views {
  private Views() {}

  /** Families where the user is a caregiver (list "contacts"); with primaryOnly, the primary caregiver. */
  static Set<String> myFamilyIds(Store db, int uid, boolean primaryOnly) {
    return db.where("contacts", c -> is(c, "profile_id", uid) && is(c, "list", "contacts") && (!primaryOnly || is(c, "type", "primary_caregiver")))
        .stream().map(c -> s(c, "family")).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  static boolean inFamily(Store db, int uid, Object familyId) {
    return familyId != null && myFamilyIds(db, uid, false).contains(familyId.toString());
  }

  static boolean isPrimary(Store db, int uid, Object familyId) {
    return familyId != null && myFamilyIds(db, uid, true).contains(familyId.toString());
  }

  static Set<String> myStudentIds(Store db, int uid) {
    Set<String> families = myFamilyIds(db, uid, false);
    return db.where("students", st -> families.contains(s(st, "family"))).stream().map(st -> s(st, "id")).collect(Collectors.toSet());
  }

  static boolean teaches(JsonObject roster, int uid) {
    return roster != null && ids(roster, "teachers").contains(Integer.toString(uid));
  }

  /** Rosters the user teaches, plus those where a student of the user's families is enrolled or applied. */
  static Set<String> myRosterIds(Store db, int uid) {
    Set<String> out = new LinkedHashSet<>();
    db.all("rosters").stream().filter(r -> teaches(r, uid)).forEach(r -> out.add(s(r, "id")));
    Set<String> students = myStudentIds(db, uid);
    db.all("memberships").stream().filter(m -> students.contains(s(m, "member")) && (is(m, "status", "enrolled") || is(m, "status", "applied")))
        .forEach(m -> out.add(s(m, "roster")));
    return out;
  }

  /** A membership is visible to the caregivers of its student and to the roster's teachers. */
  static boolean canSeeMembership(Store db, JsonObject m, int uid) {
    return myStudentIds(db, uid).contains(s(m, "member")) || teaches(db.get("rosters", s(m, "roster")), uid);
  }

  static JsonObject profile(JsonObject u) {
    return obj("id", u.get("id"), "email", s(u, "email"), "first_name", s(u, "first_name"), "last_name", s(u, "last_name"),
        "avatar", s(u, "avatar"), "background_image", s(u, "background_image"));
  }

  /** Each notification setting the app shows, with its default: push counts 2 and mail 1, all the row offers on. */
  private static final Map<String, Integer> NOTIFICATIONS = Map.of("notifications_new_posts", 3, "notifications_important_posts", 3,
      "notifications_private_messages", 3, "notifications_comments_to_my_posts", 3, "notifications_likes_to_my_posts", 2,
      "notifications_calendar_event_updates", 3, "notifications_calendar_event_reminders", 3, "notifications_moment_updates", 1,
      "notifications_weekly_digest", 1, "notifications_daily_digest", 1);

  static boolean isNotificationSetting(String key) {
    return NOTIFICATIONS.containsKey(key);
  }

  static JsonObject me(Store db, JsonObject u) {
    JsonObject o = copy(u, "password");
    NOTIFICATIONS.forEach((k, v) -> { if (!has(o, k)) o.addProperty(k, v); });
    int uid = u.get("id").getAsInt();
    o.add("families", arr(myFamilyIds(db, uid, false), id -> family(db, db.get("families", id), uid)));
    return o;
  }

  /** A contact row (caregiver, emergency contact or authorized pickup), with the linked user's avatar. */
  static JsonObject contact(Store db, JsonObject c) {
    if (c == null) return null;
    JsonObject o = copy(c, "list", "family");
    JsonObject u = db.get("users", s(c, "profile_id"));
    o.add("avatar", el(u == null ? null : s(u, "avatar")));
    return o;
  }

  /** A user shown as a caregiver (e.g. in the likes list). */
  static JsonObject userAsCaregiver(JsonObject u) {
    JsonObject o = profile(u);
    o.add("profile_id", u.get("id"));
    return o;
  }

  static JsonObject family(Store db, JsonObject f, int uid) {
    String id = s(f, "id");
    boolean primary = isPrimary(db, uid, id);
    JsonObject o = shallowFamily(db, f);
    o.add("members", arr(db.where("students", st -> is(st, "family", id)), st -> student(db, st, uid, false)));
    o.addProperty("authenticated_user_can_delete", primary);
    // A primary caregiver may leave while another primary caregiver remains.
    boolean otherPrimary = db.first("contacts", c -> is(c, "family", id) && is(c, "list", "contacts") && is(c, "type", "primary_caregiver") && !is(c, "profile_id", uid)) != null;
    o.addProperty("authenticated_user_can_leave", !primary || otherPrimary);
    o.addProperty("is_primary_caregiver", primary);
    return o;
  }

  private static JsonObject shallowFamily(Store db, JsonObject f) {
    JsonObject o = copy(f);
    o.add("contacts", arr(db.where("contacts", c -> is(c, "family", f.get("id")) && is(c, "list", "contacts")), c -> contact(db, c)));
    return o;
  }

  /** A student; with memberships when deep, and always with a family that lists no members (no cycles). */
  static JsonObject student(Store db, JsonObject st, int uid, boolean deep) {
    if (st == null) return null;
    JsonObject o = copy(st, "family");
    JsonObject f = db.get("families", s(st, "family"));
    o.add("family", f == null ? null : shallowFamily(db, f));
    o.addProperty("can_authenticated_user_update", inFamily(db, uid, s(st, "family")));
    if (deep) o.add("memberships", arr(db.where("memberships", m -> is(m, "member", st.get("id"))), m -> membership(db, m, uid, false)));
    return o;
  }

  static JsonObject school(Store db, Object id) {
    JsonObject sc = db.get("schools", id);
    return sc == null ? null : copy(sc);
  }

  static JsonObject location(Store db, Object id) {
    JsonObject l = db.get("locations", id);
    return l == null ? null : copy(l);
  }

  static JsonObject roster(Store db, JsonObject r, int uid) {
    String id = s(r, "id");
    JsonObject o = copy(r);
    o.add("teachers", arr(ids(r, "teachers"), t -> profile(db.get("users", t))));
    o.add("school", school(db, s(r, "school")));
    o.addProperty("is_subscribed", myRosterIds(db, uid).contains(id));
    o.addProperty("can_authenticated_user_manage", teaches(r, uid));
    List<JsonObject> posts = db.where("posts", p -> is(p, "roster", id));
    o.add("timestamp", el(posts.stream().map(p -> d(p, "timestamp")).max(Double::compare).orElse(null)));
    JsonObject reg = has(r, "registration") ? r.getAsJsonObject("registration").deepCopy() : new JsonObject();
    Set<String> students = myStudentIds(db, uid);
    JsonObject mine = db.first("memberships", m -> is(m, "roster", id) && students.contains(s(m, "member")));
    reg.add("membership_status", el(mine == null ? null : s(mine, "status")));
    o.add("registration", reg);
    return o;
  }

  static JsonObject membership(Store db, JsonObject m, int uid, boolean withStudent) {
    JsonObject o = copy(m);
    if (withStudent) o.add("member", el(student(db, db.get("students", s(m, "member")), uid, false)));
    else {
      JsonObject st = db.get("students", s(m, "member")), f = st == null ? null : db.get("families", s(st, "family"));
      o.add("member", st == null ? null : obj("id", st.get("id"), "family", f == null ? null : shallowFamily(db, f)));
    }
    for (String k : new String[] {"contacts", "authorized_pickups", "emergency_contacts"})
      o.add(k, arr(ids(m, k), c -> el(contact(db, db.get("contacts", c)))));
    o.add("payment_provider", el(contact(db, db.get("contacts", s(m, "payment_provider")))));
    JsonObject r = db.get("rosters", s(m, "roster"));
    o.add("roster", r == null ? null : roster(db, r, uid));
    JsonObject inv = db.first("invitations", i -> is(i, "membership", m.get("id")));
    o.add("manual_membership_invitation", inv == null ? null : copy(inv, "membership"));
    return o;
  }
}
