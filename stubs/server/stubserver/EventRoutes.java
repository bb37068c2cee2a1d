// Stand-in for the app's servers (REST API, chat socket, version file, S3 upload, static map),
// used by the tests and the start command; not part of the app. This file: calendar events and
// their occurrences.
package stubserver;

import static stubserver.Json.*;
import static stubserver.Views.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
* An event is stored as the app sends it (dates, or weekly recurrings over a date range) and is
* expanded into one occurrence row per day. week_day counts from Monday = 0; times are UTC.
*/
final class EventRoutes {
  private EventRoutes() {}

  private static final String[] EVENT_FIELDS = {"name", "description", "location", "is_weekly_recurring", "is_all_day",
      "recurrings", "recurring_date_range", "dates", "is_holiday"};

  static void register(StandInServer srv) {
    Store db = srv.db;
    // The seed's events get their occurrences as created ones do.
    for (JsonObject e : db.all("events")) expand(db, e);

    srv.on("POST", "v2/schools/{id}/events", r -> {
      JsonObject school = r.row("schools", 0), b = r.body();
      List<String> rosters = ids(b, "rosters");
      if (rosters.isEmpty()) throw fieldErr("rosters", "Choose at least one class.");
      for (String id : rosters) {
        JsonObject ro = db.get("rosters", id);
        if (ro == null || !is(ro, "school", school.get("id"))) throw fieldErr("rosters", "Unknown class " + id + ".");
        if (!teaches(ro, r.uid())) throw forbidden();
      }
      if (s(b, "name") == null || s(b, "name").isBlank()) throw fieldErr("name", "This field may not be blank.");
      JsonObject e = obj("school", school.get("id"), "owner", r.uid(), "rosters", b.get("rosters").deepCopy(), "is_cancelled", false);
      take(e, b, EVENT_FIELDS);
      expand(db, e); // checks only: the event has no id yet
      expand(db, db.insert("events", e));
      return event(db, e, r.uid());
    });
    srv.on("PATCH", "v2/events/{id}", r -> {
      JsonObject e = managedEvent(r), updated = e.deepCopy();
      take(updated, r.body(), EVENT_FIELDS);
      expand(db, updated);
      take(e, updated, EVENT_FIELDS);
      return event(db, e, r.uid());
    });
    srv.on("POST", "v2/events/{id}/email-to-me", r -> {
      JsonObject e = r.row("events", 0);
      if (!canSee(db, e, r.uid())) throw notFound();
      StringBuilder body = new StringBuilder();
      for (JsonObject o : occurrencesOf(db, e)) body.append(s(o, "date")).append(' ').append(o.get("time_range")).append('\n');
      // The event's days are only written into an "emails" row for the tests to read; no mail is
      // sent.
      db.insert("emails", obj("to", s(r.user, "email"), "subject", s(e, "name"), "body", body.toString(), "date_created", Store.iso(db.now())));
      return null;
    });
    srv.on("GET", "v2/event-occurrences/{id}", r -> occurrence(db, visibleOccurrence(r), r.uid()));
    srv.on("PATCH", "v2/event-occurrences/{id}", r -> {
      JsonObject o = visibleOccurrence(r);
      if (!canManage(db, db.get("events", s(o, "event")), r.uid())) throw forbidden();
      if (has(r.body(), "name") && s(r.body(), "name").isBlank()) throw fieldErr("name", "This field may not be blank.");
      if (has(r.body(), "location") && db.get("locations", s(r.body(), "location")) == null) throw fieldErr("location", "Unknown location.");
      for (JsonObject x : affected(db, o, s(r.body(), "behaviour"))) take(x, r.body(), "name", "description", "location");
      return occurrence(db, o, r.uid());
    });
    srv.on("DELETE", "v2/event-occurrences/{id}", r -> {
      JsonObject o = visibleOccurrence(r);
      JsonObject e = db.get("events", s(o, "event"));
      if (!canManage(db, e, r.uid())) throw forbidden();
      db.all("occurrences").removeAll(affected(db, o, s(r.body(), "behaviour")));
      if (occurrencesOf(db, e).isEmpty()) db.all("events").remove(e);
      return null;
    });
    srv.on("GET", "v2/my-event-occurrences-grouped-by-date", r -> {
      Map<String, List<JsonObject>> byDate = new TreeMap<>();
      for (JsonObject o : window(db, r, e -> canSee(db, e, r.uid()))) byDate.computeIfAbsent(s(o, "date"), k -> new ArrayList<>()).add(o);
      return obj("count", byDate.size(), "results", arr(byDate.entrySet(),
          g -> obj("date", g.getKey(), "occurrences", arr(g.getValue(), o -> occurrence(db, o, r.uid())))));
    });
    srv.on("GET", "v2/rosters/{id}/event-occurrences", r -> {
      JsonObject ro = r.row("rosters", 0);
      if (!myRosterIds(db, r.uid()).contains(s(ro, "id"))) throw forbidden();
      List<JsonObject> rows = window(db, r, e -> ids(e, "rosters").contains(s(ro, "id")));
      return obj("count", rows.size(), "results", arr(rows, o -> occurrence(db, o, r.uid())));
    });
  }

  private static boolean canSee(Store db, JsonObject e, int uid) {
    Set<String> mine = myRosterIds(db, uid);
    return is(e, "owner", uid) || ids(e, "rosters").stream().anyMatch(mine::contains);
  }

  private static boolean canManage(Store db, JsonObject e, int uid) {
    return is(e, "owner", uid) || ids(e, "rosters").stream().anyMatch(id -> teaches(db.get("rosters", id), uid));
  }

  private static JsonObject managedEvent(StandInServer.Req r) {
    JsonObject e = r.row("events", 0);
    if (!canSee(r.db, e, r.uid())) throw notFound();
    if (!canManage(r.db, e, r.uid())) throw forbidden();
    return e;
  }

  private static JsonObject visibleOccurrence(StandInServer.Req r) {
    JsonObject o = r.row("occurrences", 0);
    if (!canSee(r.db, r.db.get("events", s(o, "event")), r.uid())) throw notFound();
    return o;
  }

  private static List<JsonObject> occurrencesOf(Store db, JsonObject e) {
    return db.where("occurrences", o -> is(o, "event", e.get("id")));
  }

  /** The occurrences a change or deletion reaches: this one, later ones of the same date or weekday entry, or all later ones. */
  private static List<JsonObject> affected(Store db, JsonObject o, String behaviour) {
    String b = behaviour == null ? "this" : behaviour;
    switch (b) {
      case "this":
        return new ArrayList<>(List.of(o));
      case "this-and-related-future-occurrences":
        return db.where("occurrences", x -> is(x, "event", o.get("event")) && is(x, "source", s(o, "source")) && s(x, "date").compareTo(s(o, "date")) >= 0);
      case "this-and-all-future-occurrences":
        return db.where("occurrences", x -> is(x, "event", o.get("event")) && s(x, "date").compareTo(s(o, "date")) >= 0);
      default:
        throw fieldErr("behaviour", "Unknown behaviour " + b + ".");
    }
  }

  /** Occurrences of the chosen events whose day lies within start_date..end_date. */
  private static List<JsonObject> window(Store db, StandInServer.Req r, Predicate<JsonObject> events) {
    LocalDate from = date(r.q("start_date"), "start_date"), to = date(r.q("end_date"), "end_date");
    List<JsonObject> rows = db.where("occurrences", o -> {
      LocalDate d = LocalDate.parse(s(o, "date"));
      JsonObject e = db.get("events", s(o, "event"));
      return e != null && !d.isBefore(from) && !d.isAfter(to) && events.test(e);
    });
    rows.sort(Comparator.comparing(o -> s(o.getAsJsonObject("time_range"), "lower")));
    return rows;
  }

  private static LocalDate date(String value, String field) {
    try {
      return LocalDate.parse(value == null ? "" : value.substring(0, Math.min(10, value.length())));
    } catch (DateTimeParseException e) {
      throw fieldErr(field, "Enter a date as yyyy-MM-dd.");
    }
  }

  /**
  * Checks the event and, once it has an id, replaces its occurrence rows: one per dated entry
  * with a time range, one per day of a date range (numbered within it), and one per matching
  * weekday of the recurring date range. Entries without ids get them.
  */
  private static void expand(Store db, JsonObject e) {
    if (has(e, "location") && db.get("locations", s(e, "location")) == null) throw fieldErr("location", "Unknown location.");
    List<JsonObject> out = new ArrayList<>();
    if (b(e, "is_weekly_recurring")) {
      if (!has(e, "recurrings") || e.getAsJsonArray("recurrings").isEmpty() || !has(e, "recurring_date_range"))
        throw fieldErr("recurrings", "A weekly event needs days and a date range.");
      JsonObject range = e.getAsJsonObject("recurring_date_range");
      LocalDate from = date(s(range, "lower"), "recurring_date_range"), to = date(s(range, "upper"), "recurring_date_range");
      if (to.isBefore(from) || ChronoUnit.DAYS.between(from, to) > 731) throw fieldErr("recurring_date_range", "The date range is not valid.");
      for (JsonElement x : e.getAsJsonArray("recurrings")) {
        JsonObject rc = x.getAsJsonObject();
        if (!has(rc, "id") && has(e, "id")) rc.addProperty("id", entryId(db, e));
        Integer day = i(rc, "week_day");
        if (day == null || day < 0 || day > 6) throw fieldErr("recurrings", "week_day must be 0 (Monday) to 6.");
        boolean allDay = b(rc, "is_all_day") || b(e, "is_all_day");
        if (!allDay && (!has(rc, "start_time") || !has(rc, "end_time"))) throw fieldErr("recurrings", "Times are required.");
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
          if (d.getDayOfWeek().getValue() - 1 == day)
            out.add(occ(e, s(rc, "id"), d, allDay ? d + "T00:00:00+0000" : d + "T" + s(rc, "start_time") + "+0000",
                allDay ? d + "T23:59:59+0000" : d + "T" + s(rc, "end_time") + "+0000", allDay, 1, 1));
      }
    } else {
      if (!has(e, "dates") || e.getAsJsonArray("dates").isEmpty()) throw fieldErr("dates", "An event needs at least one date.");
      for (JsonElement x : e.getAsJsonArray("dates")) {
        JsonObject dt = x.getAsJsonObject();
        if (!has(dt, "id") && has(e, "id")) dt.addProperty("id", entryId(db, e));
        if (has(dt, "date_range")) {
          JsonObject dr = dt.getAsJsonObject("date_range");
          LocalDate from = date(s(dr, "lower"), "dates"), to = date(s(dr, "upper"), "dates");
          long count = ChronoUnit.DAYS.between(from, to) + 1;
          if (count < 1 || count > 366) throw fieldErr("dates", "The date range is not valid.");
          // An all-day entry is answered with its time range too, as every entry is read.
          dt.add("time_range", obj("lower", from + "T00:00:00+0000", "upper", to + "T23:59:59+0000"));
          for (int n = 0; n < count; n++) {
            LocalDate d = from.plusDays(n);
            out.add(occ(e, s(dt, "id"), d, d + "T00:00:00+0000", d + "T23:59:59+0000", true, n + 1, (int) count));
          }
        } else if (has(dt, "time_range")) {
          JsonObject tr = dt.getAsJsonObject("time_range");
          LocalDate d = date(s(tr, "lower"), "dates");
          if (date(s(tr, "upper"), "dates").isBefore(d)) throw fieldErr("dates", "The end is before the start.");
          // A time sent without an offset is UTC; it is kept and answered with its offset.
          for (String bound : new String[] {"lower", "upper"})
            if (!s(tr, bound).matches(".*(Z|[+-]\\d{2}:?\\d{2})")) tr.addProperty(bound, s(tr, bound) + "+0000");
          out.add(occ(e, s(dt, "id"), d, s(tr, "lower"), s(tr, "upper"), false, 1, 1));
        } else throw fieldErr("dates", "Each date needs a time range or a date range.");
      }
    }
    if (!has(e, "id")) return;
    // An occurrence that stays (same entry, same day) keeps its id and its own name, description and location.
    Map<String, JsonObject> kept = new HashMap<>();
    for (JsonObject o : occurrencesOf(db, e)) kept.put(s(o, "source") + "|" + s(o, "date"), o);
    db.removeIf("occurrences", o -> is(o, "event", e.get("id")));
    for (JsonObject o : out) {
      JsonObject old = kept.get(s(o, "source") + "|" + s(o, "date"));
      if (old != null) for (String f : new String[] {"id", "name", "description", "location"}) o.add(f, old.get(f));
      db.insert("occurrences", o);
    }
  }

  private static String entryId(Store db, JsonObject e) {
    return s(db.insert("eventEntries", obj("event", e.get("id"))), "id");
  }

  private static JsonObject occ(JsonObject e, String source, LocalDate d, String lower, String upper, boolean allDay, int n, int count) {
    return obj("event", e.get("id"), "source", source, "date", d.toString(), "time_range", obj("lower", lower, "upper", upper),
        "is_all_day", allDay, "day_number", n, "day_count", count, "name", s(e, "name"), "description", s(e, "description"), "location", e.get("location"));
  }

  static JsonObject event(Store db, JsonObject e, int uid) {
    JsonObject o = copy(e, "school", "owner", "location", "attendees");
    o.add("rosters", arr(ids(e, "rosters"), id -> roster(db, db.get("rosters", id), uid)));
    o.add("school_id", e.get("school"));
    o.addProperty("is_holiday", b(e, "is_holiday"));
    return o;
  }

  private static JsonObject occurrence(Store db, JsonObject o, int uid) {
    JsonObject e = db.get("events", s(o, "event"));
    String date = s(o, "date");
    boolean holiday = !b(e, "is_holiday") && db.all("occurrences").stream().anyMatch(x -> is(x, "date", date)
        && b(db.get("events", s(x, "event")), "is_holiday") && is(db.get("events", s(x, "event")), "school", s(e, "school")));
    return obj("id", s(o, "id"), "name", s(o, "name"), "school_name", s(db.get("schools", s(e, "school")), "name"),
        "description", s(o, "description"), "location", location(db, s(o, "location")), "time_range", o.get("time_range"),
        "event", event(db, e, uid), "can_authenticated_user_update", canManage(db, e, uid), "overlaps_with_holiday", holiday,
        "day_number", o.get("day_number"), "day_count", o.get("day_count"), "is_all_day", b(o, "is_all_day"),
        "attendees", has(e, "attendees") ? attendees(db, e) : null);
  }

  /** The event's invitees as the app reads them: each user with the answer given. */
  private static JsonArray attendees(Store db, JsonObject e) {
    JsonArray out = new JsonArray();
    for (JsonElement x : e.getAsJsonArray("attendees")) {
      JsonObject u = db.get("users", s(x.getAsJsonObject(), "user"));
      out.add(obj("id", u.get("id"), "first_name", s(u, "first_name"), "last_name", s(u, "last_name"), "email", s(u, "email"),
          "avatar", s(u, "avatar"), "responseStatus", s(x.getAsJsonObject(), "status"), "organizer", is(e, "owner", u.get("id"))));
    }
    return out;
  }
}
