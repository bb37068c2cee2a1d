// Stand-in for the app's servers (REST API, chat socket, version file, S3 upload, static map),
// used by the tests and the start command; not part of the app. This file: sign-in, profiles,
// push tokens, upload credentials, families, caregivers, students and family attachments.
package stubserver;

import static stubserver.Json.*;
import static stubserver.Views.*;

import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;

final class AccountRoutes {
  private AccountRoutes() {}

  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String[] CONTACT_FIELDS = {"first_name", "last_name", "email", "phone_number", "role", "type"};
  private static final String[] LISTS = {"contacts", "emergency-contacts", "authorized-pickups"};

  static String newToken() {
    byte[] b = new byte[20];
    RANDOM.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }

  static JsonObject userByEmail(Store db, String email) {
    return email == null ? null : db.first("users", u -> email.trim().equalsIgnoreCase(s(u, "email")));
  }

  private static String email(JsonObject body) {
    String e = s(body, "email");
    if (e == null || !EMAIL.matcher(e.trim()).matches()) throw fieldErr("email", "Enter a valid email address.");
    return e.trim();
  }

  static String required(JsonObject body, String key) {
    String v = s(body, key);
    if (v == null || v.isBlank()) throw fieldErr(key, "This field may not be blank.");
    return v.trim();
  }

  private static String newEmail(Store db, JsonObject body) {
    String e = email(body);
    if (userByEmail(db, e) != null) throw fieldErr("email", "A user with that email already exists.");
    return e;
  }

  static void register(StandInServer srv) {
    Store db = srv.db;

    srv.open("POST", "profiles/authenticate", r -> {
      JsonObject u = userByEmail(db, s(r.body(), "email"));
      if (u == null || !is(u, "password", s(r.body(), "password"))) throw err(401, "Unable to log in with provided credentials.");
      if (!has(u, "token")) u.addProperty("token", newToken());
      return me(db, u);
    });
    srv.open("GET", "profiles/emails/{email}", r -> {
      if (!EMAIL.matcher(r.p(0)).matches()) throw err(400, "Enter a valid email address.");
      JsonObject u = userByEmail(db, r.p(0));
      if (u == null) throw notFound();
      return obj("id", u.get("id"), "first_name", s(u, "first_name"), "last_name", s(u, "last_name"), "avatar", s(u, "avatar"));
    });
    srv.open("POST", "profiles/create", r -> {
      JsonObject b = r.body();
      String email = newEmail(db, b), password = s(b, "password");
      if (password == null || password.length() < 6) throw fieldErr("password", "Ensure this field has at least 6 characters.");
      JsonObject u = db.insert("users", obj("email", email, "password", password, "first_name", required(b, "first_name"),
          "last_name", required(b, "last_name"), "avatar", srv.saveImage(s(b, "avatar"), "avatar"), "token", newToken()));
      // Caregiver entries made earlier under this email now stand for the new user.
      db.all("contacts").stream().filter(c -> !has(c, "profile_id") && email.equalsIgnoreCase(s(c, "email"))).forEach(c -> c.add("profile_id", u.get("id")));
      JsonObject p = profile(u);
      p.add("token", u.get("token"));
      return p;
    });
    srv.open("POST", "profiles/forgot-password", r -> {
      JsonObject u = userByEmail(db, s(r.body(), "email"));
      if (u == null) throw notFound();
      // No mail leaves here: the reset message, with a fresh token, is only stored in "emails" for
      // the tests to read, and the stored password stays as it is.
      db.insert("emails", obj("to", s(u, "email"), "subject", "Reset your password", "reset_token", newToken()));
      return new JsonObject();
    });
    srv.on("GET", "profiles/me", r -> me(db, r.user));
    srv.on("PATCH", "profiles/me", r -> {
      JsonObject b = r.body(), u = r.user;
      if (has(b, "email") && !s(b, "email").equalsIgnoreCase(s(u, "email"))) u.addProperty("email", newEmail(db, b));
      for (String k : b.keySet()) if (isNotificationSetting(k)) u.add(k, b.get(k));
      if (b.has("first_name")) u.addProperty("first_name", required(b, "first_name"));
      if (b.has("last_name")) u.addProperty("last_name", required(b, "last_name"));
      if (b.has("avatar")) u.addProperty("avatar", srv.saveImage(s(b, "avatar"), "avatar"));
      if (b.has("background_image")) u.addProperty("background_image", srv.saveImage(s(b, "background_image"), "background"));
      return me(db, u);
    });
    srv.on("PUT", "profiles/me/change-password", r -> {
      if (!is(r.user, "password", s(r.body(), "old_password"))) throw fieldErr("old_password", "Wrong password.");
      String next = s(r.body(), "new_password");
      if (next == null || next.length() < 6) throw fieldErr("new_password", "Ensure this field has at least 6 characters.");
      r.user.addProperty("password", next);
      return new JsonObject();
    });
    // No SMS leaves here: the code is kept in "phoneCodes" for the tests to read.
    srv.on("POST", "profiles/me/phone-number-verification-code", r -> {
      String phone = required(r.body(), "phone_number");
      if (!phone.matches("\\+?[0-9 ()-]{6,20}")) throw fieldErr("phone_number", "Enter a valid phone number.");
      db.removeIf("phoneCodes", c -> is(c, "user", r.uid()));
      db.insert("phoneCodes", obj("user", r.uid(), "phone_number", phone, "code", String.format("%06d", RANDOM.nextInt(1_000_000))));
      return null;
    });
    srv.on("POST", "profiles/me/phone-number", r -> {
      String phone = s(r.body(), "phone_number");
      JsonObject sent = db.first("phoneCodes", c -> is(c, "user", r.uid()) && is(c, "phone_number", phone) && is(c, "code", s(r.body(), "verification_code")));
      if (sent == null) throw fieldErr("verification_code", "Invalid verification code.");
      db.all("phoneCodes").remove(sent);
      r.user.addProperty("phone_number", phone);
      return null;
    });
    srv.on("POST", "v2/profiles/me/hello", r -> {
      String token = s(r.body().getAsJsonObject("device"), "token");
      if (token == null) throw fieldErr("device", "A device token is required.");
      db.removeIf("pushTokens", t -> is(t.getAsJsonObject("device"), "token", token));
      JsonObject row = r.body().deepCopy();
      row.addProperty("user", r.uid());
      db.insert("pushTokens", row);
      return r.body();
    });
    srv.on("POST", "profiles/me/good-bye", r -> {
      String token = s(r.body().getAsJsonObject("device"), "token");
      db.removeIf("pushTokens", t -> is(t, "user", r.uid()) && is(t.getAsJsonObject("device"), "token", token));
      return new JsonObject();
    });
    srv.on("GET", "profiles/me/aws-credentials", r -> {
      String region = db.settings.get("aws_region").getAsString();
      JsonObject login = db.insert("awsLogins", obj("user", r.uid(), "identity_id", region + ":user-" + r.uid(), "token", newToken()));
      return obj("region_name", region, "identity_pool_id", region + ":stand-in-pool", "identity_id", s(login, "identity_id"),
          "provider_name", "cognito-identity.amazonaws.com", "token", s(login, "token"),
          "permission", obj("s3", obj("bucket_name", srv.bucket(), "upload_url", FeedRoutes.uploadPrefix(r.uid()))));
    });

    srv.on("GET", "families", r -> {
      var mine = myFamilyIds(db, r.uid(), r.flag("primary"));
      return srv.page(r, db.where("families", f -> mine.contains(s(f, "id"))), f -> family(db, f, r.uid()), 20, null);
    });
    srv.on("POST", "families", r -> {
      JsonObject f = db.insert("families", obj("name", required(r.body(), "name"))), u = r.user;
      db.insert("contacts", obj("family", f.get("id"), "list", "contacts", "profile_id", u.get("id"), "first_name", s(u, "first_name"),
          "last_name", s(u, "last_name"), "email", s(u, "email"), "phone_number", s(u, "phone_number"), "type", "primary_caregiver"));
      return family(db, f, r.uid());
    });
    srv.on("POST", "families/contacts", r -> {
      JsonObject b = r.body(), f = db.get("families", s(b, "family"));
      if (f == null) throw fieldErr("family", "Unknown family.");
      if (!inFamily(db, r.uid(), f.get("id"))) throw forbidden();
      required(b, "first_name");
      JsonObject u = userByEmail(db, email(b)), c = obj("family", f.get("id"), "list", "contacts", "profile_id", u == null ? null : u.get("id"));
      take(c, b, CONTACT_FIELDS);
      return contact(db, db.insert("contacts", c));
    });
    srv.on("PATCH", "families/contacts/{id}", r -> {
      JsonObject c = myContact(r);
      if (has(r.body(), "email") && !is(c, "email", s(r.body(), "email"))) email(r.body());
      take(c, r.body(), CONTACT_FIELDS);
      return contact(db, c);
    });
    srv.on("DELETE", "families/contacts/{id}", r -> {
      JsonObject c = myContact(r);
      db.all("contacts").remove(c);
      for (JsonObject m : db.all("memberships")) {
        for (String k : new String[] {"contacts", "authorized_pickups", "emergency_contacts"}) if (has(m, k)) m.getAsJsonArray(k).remove(c.get("id"));
        if (is(m, "payment_provider", c.get("id"))) m.add("payment_provider", null);
      }
      return null;
    });
    srv.on("POST", "families/contacts/{id}/invite", r -> {
      JsonObject c = myContact(r);
      if (!has(c, "email")) throw err(400, "The caregiver has no email address.");
      // As with the password reset, the invitation is only recorded in "emails" for the tests to
      // read; nothing is sent.
      db.insert("emails", obj("to", s(c, "email"), "subject", s(r.user, "first_name") + " invited you to the " + s(db.get("families", s(c, "family")), "name")));
      return null;
    });
    srv.on("POST", "families/members", r -> {
      JsonObject b = r.body(), f = db.get("families", s(b, "family"));
      if (f == null) throw fieldErr("family", "Unknown family.");
      if (!inFamily(db, r.uid(), f.get("id"))) throw forbidden();
      JsonObject st = obj("family", f.get("id"), "first_name", required(b, "first_name"), "last_name", required(b, "last_name"),
          "avatar", srv.saveImage(s(b, "avatar"), "student"));
      take(st, b, "gender", "birth_date");
      return student(db, db.insert("students", st), r.uid(), true);
    });
    srv.on("GET", "families/members/{id}", r -> student(db, myStudent(r), r.uid(), true));
    srv.on("PATCH", "families/members/{id}", r -> {
      JsonObject st = myStudent(r), b = r.body();
      if (b.has("first_name")) st.addProperty("first_name", required(b, "first_name"));
      if (b.has("last_name")) st.addProperty("last_name", required(b, "last_name"));
      if (b.has("avatar")) st.addProperty("avatar", srv.saveImage(s(b, "avatar"), "student"));
      take(st, b, "gender", "birth_date");
      return student(db, st, r.uid(), true);
    });
    srv.on("DELETE", "families/members/{id}", r -> {
      JsonObject st = myStudent(r);
      db.all("students").remove(st);
      db.removeIf("memberships", m -> is(m, "member", st.get("id")));
      return null;
    });
    srv.on("GET", "families/{id}", r -> family(db, myFamily(r), r.uid()));
    srv.on("PATCH", "families/{id}", r -> {
      JsonObject f = myFamily(r);
      if (r.body().has("name")) f.addProperty("name", required(r.body(), "name"));
      return family(db, f, r.uid());
    });
    srv.on("DELETE", "families/{id}", r -> {
      JsonObject f = myFamily(r);
      if (!isPrimary(db, r.uid(), f.get("id"))) throw forbidden();
      for (JsonObject st : db.where("students", st -> is(st, "family", f.get("id")))) db.removeIf("memberships", m -> is(m, "member", st.get("id")));
      db.removeIf("students", st -> is(st, "family", f.get("id")));
      db.removeIf("contacts", c -> is(c, "family", f.get("id")));
      db.all("families").remove(f);
      return null;
    });
    for (String list : LISTS) srv.on("GET", "families/{id}/" + list, r -> {
      JsonObject f = myFamily(r);
      return srv.page(r, db.where("contacts", c -> is(c, "family", f.get("id")) && is(c, "list", list)), c -> contact(db, c), 20, null);
    });
    srv.on("POST", "families/{id}/attachments", r -> {
      JsonObject f = myFamily(r);
      String type = r.raw.getHeader("Content-Type"), name = null, description = null;
      byte[] bytes = null;
      if (type == null || !type.startsWith("multipart/")) throw err(400, "A multipart body is expected.");
      try (MultipartReader reader = new MultipartReader(ResponseBody.create(r.raw.getBody().readByteArray(), MediaType.get(type)))) {
        for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
          String disposition = String.valueOf(part.headers().get("Content-Disposition"));
          if (disposition.contains("name=\"description\"")) description = part.body().readUtf8();
          if (!disposition.contains("name=\"file\"")) continue;
          Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition);
          name = m.find() && !m.group(1).isBlank() ? m.group(1) : "attachment";
          type = part.headers().get("Content-Type");
          bytes = part.body().readByteArray();
        }
      }
      if (bytes == null || bytes.length == 0) throw fieldErr("file", "No file was submitted.");
      String url = srv.saveFile(bytes, name, type);
      return attachment(db.insert("attachments", obj("family", f.get("id"), "owner", r.uid(), "name", name, "description", description,
          "preview_url", url, "download_url", url)));
    });

  }

  static JsonObject attachment(JsonObject a) {
    return a == null ? null : obj("id", s(a, "id"), "name", s(a, "name"), "preview_url", s(a, "preview_url"), "download_url", s(a, "download_url"));
  }

  private static JsonObject myFamily(StandInServer.Req r) {
    JsonObject f = r.row("families", 0);
    if (!inFamily(r.db, r.uid(), f.get("id"))) throw notFound();
    return f;
  }

  private static JsonObject myContact(StandInServer.Req r) {
    JsonObject c = r.row("contacts", 0);
    if (!inFamily(r.db, r.uid(), s(c, "family"))) throw forbidden();
    return c;
  }

  private static JsonObject myStudent(StandInServer.Req r) {
    JsonObject st = r.row("students", 0);
    if (!inFamily(r.db, r.uid(), s(st, "family"))) throw notFound();
    return st;
  }
}
