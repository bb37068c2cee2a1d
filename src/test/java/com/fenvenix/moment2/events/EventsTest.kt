/*
 * Robolectric tests of the event screens, run against a server reached through Session whose
 * stored records are read back through StandIn.server. Helpers sign in, create events by posting
 * JSON, find the occurrences the server stored for an event, flatten visible text, and drive the
 * date and time dialogs the editor opens. Each test builds activities, taps views, then polls with
 * Session.waitUntil until the network-backed screen settles. It then checks either on-screen text
 * or the server's records. The calendar, detail, editor and RSVP screens are covered, and one test
 * swaps the mock server's dispatcher to make the month's request fail.
 */
package com.fenvenix.moment2.events

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.EventOccurrence
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.events.EventDetailActivity
import com.fenvenix.moment2.modules.events.EventEditActivity
import com.fenvenix.moment2.modules.events.EventTimePicker
import com.fenvenix.moment2.modules.events.RosterDetailDialog
import com.fenvenix.moment2.modules.events.RsvpActivity
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.utils.formatMonthDay
import com.google.gson.Gson
import com.marcohc.robotocalendar.a
import com.google.gson.JsonObject
import org.joda.time.LocalDate
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StandInServer

@RunWith(RobolectricTestRunner::class)
class EventsTest {

    /**
     * A getter, so every access asks Robolectric for the application of the test now running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Collects the text of visible TextViews depth-first in child order. An invisible or gone
     * group hides everything beneath it. Buttons are TextViews, so their labels are included too.
     * Only the view and its descendants are checked, not its ancestors.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE) listOf(text.toString()) else emptyList()
        is ViewGroup -> if (visibility == View.VISIBLE) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()
        else -> emptyList()
    }

    /**
     * Signs in as a teacher on roster 1 and returns the token from the response. Tests that ignore
     * the result rely only on the sign-in's effect on Session.
     */
    private fun teacher(): String = Session.signIn("ana.rivera@maplegrove.example", "teacher123", rosterId = 1)
        .get("token").asString

    /** A weekly event of roster 1 on Mondays and Wednesdays, over the next five weeks. */
    private fun weeklyEvent(token: String, name: String): JsonObject {
        // The range runs five weeks from today. Over two week days that yields at least three
        // occurrences whatever weekday today is, which the tests need, since they index up to 2.
        val from = LocalDate.now()
        val body = """{"name":"$name","rosters":[1],"is_weekly_recurring":true,"is_all_day":false,
            "recurrings":[{"week_day":0,"start_time":"09:00:00","end_time":"10:00:00","is_all_day":false},
                          {"week_day":2,"start_time":"09:00:00","end_time":"10:00:00","is_all_day":false}],
            "recurring_date_range":{"lower":"$from","upper":"${from.plusWeeks(5)}"}}"""
        // `!!` fails the test at once if the call returns null.
        return Session.call("POST", "v2/schools/1/events/", token, body)!!.asJsonObject
    }

    /**
     * Matches the event id as a JSON element and sorts by the date string. Sorting strings gives
     * date order for ISO dates such as the ones LocalDate writes.
     */
    private fun occurrencesOf(event: JsonObject) =
        StandIn.server.list("occurrences").map { it.asJsonObject }.filter { it.get("event") == event.get("id") }
            .sortedBy { it.get("date").asString }

    /**
     * Reads the occurrence through the API and parses it with Gson, so the test sees the fields
     * the way the app parses them.
     */
    private fun occurrence(token: String, id: String): EventOccurrence =
        Gson().fromJson(Session.call("GET", "v2/event-occurrences/$id/", token), EventOccurrence::class.java)

    /** Taps [view], sets the date dialog it opens to [date] and confirms; the dialog answers on the next loop pass. */
    private fun pickDate(view: View, date: LocalDate) {
        view.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Joda months run 1 to 12 and the dialog's run 0 to 11, so March (3) is passed as 2.
            updateDate(date.year, date.monthOfYear - 1, date.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Without this idle, the tapped view would not yet show the picked value.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pickTime(view: View, hour: Int) {
        view.performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // Whole hours only; minutes are always 0.
            updateTime(hour, 0)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Presses the confirm button of the event warning dialog.
     */
    private fun confirm(dialog: Dialog) = dialog.findViewById<View>(ViewIds.dialogEventWarningConfirmButton).performClick()

    @Test
    fun calendarTabListsTheMonthsOccurrences() {
        val token = teacher()
        val today = LocalDate.now()
        // A single all-day event today, so it falls in the month the calendar shows first.
        Session.call("POST", "v2/schools/1/events/", token, """{"name":"Pumpkin patch","rosters":[1],"is_weekly_recurring":false,
            "is_all_day":true,"dates":[{"date_range":{"lower":"$today","upper":"$today"}}]}""")

        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(context)).setup().get()
        // Page 1 of the pager is the calendar tab.
        activity.findViewById<ViewPager>(R.id.pager).currentItem = 1

        // The safe calls keep polling until the page has built its list and the event name appears
        // in it.
        Session.waitUntil { activity.findViewById<View>(ViewIds.EVENTS_RECYCLER_VIEW)?.texts()?.contains("Pumpkin patch") == true }
    }

    @Test
    fun aMonthThatFailsToLoadStopsTheSpinner() {
        teacher()
        // Reflection reads the server's private `web` field to reach its MockWebServer.
        val web = StandInServer::class.java.getDeclaredField("web").apply { isAccessible = true }.get(StandIn.server) as MockWebServer
        // The original dispatcher is kept so other requests can go to it and it can be put back
        // afterwards.
        val routes = web.dispatcher
        // The month's request loses its connection, as on a dropped network.
        web.dispatcher = object : Dispatcher() {
            // DISCONNECT_AFTER_REQUEST reads the request and then closes the connection without a
            // response, so the client gets an I/O failure. Every other path still gets its normal
            // answer.
            override fun dispatch(request: RecordedRequest): MockResponse = if ("event-occurrences" in request.path!!)
                MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) else routes.dispatch(request)
            override fun peek() = routes.peek()
        }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(context)).setup().get()
            activity.findViewById<ViewPager>(R.id.pager).currentItem = 1
            // The test passes only if the spinner reaches GONE despite the failed load.
            Session.waitUntil { activity.findViewById<View>(ViewIds.EVENTS_PROGRESS_BAR)?.visibility == View.GONE }
        } finally {
            // Restoring in finally means later calls get normal routes even when the wait above
            // fails.
            web.dispatcher = routes
        }
    }

    @Test
    fun calendarMarksAHolidayOverAnyEventAndSeveralEventsOverOne() {
        val token = teacher()
        // Last month: the other tests' events all lie ahead of today.
        val month = LocalDate.now().withDayOfMonth(1).minusMonths(1)
        // Days count from 1: day 10 is the first plus nine days.
        fun event(name: String, day: Int, holiday: Boolean = false) = Session.call("POST", "v2/schools/1/events/", token,
            """{"name":"$name","rosters":[1],"is_weekly_recurring":false,"is_all_day":true,"is_holiday":$holiday,
            "dates":[{"date_range":{"lower":"${month.plusDays(day - 1)}","upper":"${month.plusDays(day - 1)}"}}]}""")
        // Day 10 holds a holiday and an ordinary event, day 11 holds two events, and day 12 holds
        // one. The assertions expect the holiday's colour to win on day 10 and a separate
        // several-events colour on day 11.
        event("Staff day", 10, holiday = true)
        event("Bake sale", 10)
        event("Choir", 11)
        event("Puppet show", 11)
        event("Picnic", 12)

        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(context)).setup().get()
        activity.findViewById<ViewPager>(R.id.pager).currentItem = 1
        val calendar = activity.findViewById<ViewGroup>(ViewIds.EVENTS_CALENDAR_VIEW)
        // No safe call here: the progress bar must exist, and the wait ends once it is gone or
        // invisible.
        Session.waitUntil { activity.findViewById<View>(ViewIds.EVENTS_PROGRESS_BAR).visibility != View.VISIBLE }
        (calendar.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // Finds the first grid cell showing the day number. It returns that cell's background
        // colour, or null when the background is not a plain colour, as before the month's data
        // arrives.
        fun marker(day: Int): Int? = (calendar.getChildAt(1) as ViewGroup).let { grid ->
            (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.first { it.text.toString() == "$day" }
        }.background.let { (it as? ColorDrawable)?.color }

        // The day 12 marker appearing signals that the month's markers have been painted.
        Session.waitUntil { marker(12) != null }
        assertEquals(a.HOLIDAY.color, marker(10))
        assertEquals(a.MULTIPLE.color, marker(11))
        assertEquals(a.SINGLE.color, marker(12))
    }

    @Test
    fun detailShowsTheLocation() {
        val token = teacher()
        val event = Session.call("POST", "v2/schools/1/events/", token, """{"name":"Field trip","rosters":[1],"location":1,
            "is_weekly_recurring":false,"is_all_day":true,"dates":[{"date_range":{"lower":"${LocalDate.now()}","upper":"${LocalDate.now()}"}}]}""")!!.asJsonObject
        // The event has one date, so it has a single occurrence.
        val id = occurrencesOf(event).first().get("id").asString
        // The address comes from the server's own location record, so the check does not depend on
        // seeded text.
        val location = StandIn.server.list("locations").map { it.asJsonObject }.first { it.get("id").asInt == 1 }

        val activity = Robolectric.buildActivity(EventDetailActivity::class.java,
            EventDetailActivity.newIntent(context, id = id)).setup().get()

        // Passes once the address shows anywhere in the visible detail text.
        Session.waitUntil { activity.findViewById<View>(R.id.eventdetail_scrollview).texts().contains(location.get("address").asString) }
    }

    @Test
    fun aNewWeeklyEventReachesTheServerWithItsDays() {
        teacher()
        val activity = Robolectric.buildActivity(EventEditActivity::class.java,
            EventEditActivity.newIntent(context, isCreateEvent = true)).setup().get()
        activity.findViewById<EditText>(ViewIds.eventEditNameEditText).setText("Swimming")
        // Ticking repeating gives the first row a day spinner, used below.
        activity.findViewById<AppCompatCheckBox>(ViewIds.eventEditRepeatingCheckBox).isChecked = true
        val start = LocalDate.now()
        // Start today and end three weeks later.
        pickDate(activity.findViewById(ViewIds.eventEditStartTextView), start)
        pickDate(activity.findViewById(ViewIds.eventEditEndTextView), start.plusWeeks(3))
        val row = activity.findViewById<ViewGroup>(ViewIds.eventEditSelectDaysLinearLayout).getChildAt(0) as EventTimePicker
        // The server then receives week_day 3, so spinner positions map straight to week_day
        // values. With 0 as Monday, 3 is Thursday.
        row.findViewById<AppCompatSpinner>(ViewIds.eventTimePickerSelectDaySpinner).setSelection(3)
        // The row picks up the selection through its listener, so the test waits before setting
        // times.
        Session.waitUntil { row.day == 3 }
        pickTime(row.findViewById(ViewIds.eventTimePickerStartTimeTextView), 15)
        pickTime(row.findViewById(ViewIds.eventTimePickerEndTimeTextView), 16)

        activity.findViewById<View>(ViewIds.eventEditSaveButton).performClick()

        // The editor finishing is the sign that the save went through.
        Session.waitUntil { activity.isFinishing }
        // The newest event is taken as the last one in the server's list.
        val event = StandIn.server.list("events").map { it.asJsonObject }.last()
        assertEquals("Swimming", event.get("name").asString)
        assertEquals(listOf(3), event.getAsJsonArray("recurrings").map { it.asJsonObject.get("week_day").asInt })
    }

    @Test
    fun editingThisEventChangesOnlyThatOccurrence() {
        val token = teacher()
        val event = weeklyEvent(token, "Music")
        // Destructuring takes the first two occurrences in date order.
        val (first, second) = occurrencesOf(event).map { it.get("id").asString }
        val activity = Robolectric.buildActivity(EventEditActivity::class.java,
            EventEditActivity.newIntent(context, occurrence(token, first))).setup().get()
        activity.findViewById<EditText>(ViewIds.eventEditNameEditText).setText("Music and dance")

        activity.findViewById<View>(ViewIds.eventEditSaveButton).performClick()
        // Saving an occurrence of a repeating event raises the warning dialog. Confirming without
        // changing its choice must touch only this occurrence.
        confirm(ShadowDialog.getLatestDialog())

        Session.waitUntil { activity.isFinishing }
        assertEquals("Music and dance", occurrence(token, first).name)
        assertEquals("Music", occurrence(token, second).name)
    }

    @Test
    fun deletingFutureEventsRemovesTheLaterOnes() {
        val token = teacher()
        val event = weeklyEvent(token, "Library")
        val ids = occurrencesOf(event).map { it.get("id").asString }
        val activity = Robolectric.buildActivity(EventEditActivity::class.java,
            EventEditActivity.newIntent(context, occurrence(token, ids[2]))).setup().get()

        activity.findViewById<View>(ViewIds.eventEditDeleteTextView).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The future-events choice is picked before confirming.
        dialog.findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningFutureEventsRadioButton).isChecked = true
        // The first confirm of a delete folds the choices away; the second one sends it.
        confirm(dialog)
        confirm(dialog)

        Session.waitUntil { activity.isFinishing }
        // Only the two earlier occurrences remain, so the one opened is deleted along with the
        // ones after it.
        assertEquals(ids.take(2), occurrencesOf(event).map { it.get("id").asString })
    }

    @Test
    fun aTimedEventMadeInTheEditorShowsOnTheCalendarAndInTheDetail() {
        teacher()
        val editor = Robolectric.buildActivity(EventEditActivity::class.java,
            EventEditActivity.newIntent(context, isCreateEvent = true)).setup().get()
        editor.findViewById<EditText>(ViewIds.eventEditNameEditText).setText("Parents evening")
        // Without the repeating box the row shows start and end date fields.
        val row = editor.findViewById<ViewGroup>(ViewIds.eventEditSelectDaysLinearLayout).getChildAt(0) as EventTimePicker
        val today = LocalDate.now()
        // A one-day event today, from 17:00 to 18:00.
        pickDate(row.findViewById(ViewIds.eventTimePickerStartDateTextView), today)
        pickDate(row.findViewById(ViewIds.eventTimePickerEndDateTextView), today)
        pickTime(row.findViewById(ViewIds.eventTimePickerStartTimeTextView), 17)
        pickTime(row.findViewById(ViewIds.eventTimePickerEndTimeTextView), 18)
        editor.findViewById<View>(ViewIds.eventEditSaveButton).performClick()
        Session.waitUntil { editor.isFinishing }
        // Matched by name, since earlier events may sit later in the list.
        val event = StandIn.server.list("events").map { it.asJsonObject }.last { it.get("name").asString == "Parents evening" }

        val detail = Robolectric.buildActivity(EventDetailActivity::class.java,
            EventDetailActivity.newIntent(context, id = occurrencesOf(event).first().get("id").asString)).setup().get()
        // `!!` fails the test if formatting today gives null.
        Session.waitUntil { detail.findViewById<TextView>(R.id.eventdetail_textview_days).text.contains(today.formatMonthDay()!!) }
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(context)).setup().get()
        main.findViewById<ViewPager>(R.id.pager).currentItem = 1
        Session.waitUntil { main.findViewById<View>(ViewIds.EVENTS_RECYCLER_VIEW)?.texts()?.contains("Parents evening") == true }
    }

    @Test
    fun aTeacherOpensTheClassAndTheEditorFromAnAllDayEventsDetail() {
        val token = teacher()
        // Two days ahead, so it stays in the future during the test.
        val day = LocalDate.now().plusDays(2)
        val event = Session.call("POST", "v2/schools/1/events/", token, """{"name":"Book fair","rosters":[1],"is_weekly_recurring":false,
            "is_all_day":true,"dates":[{"date_range":{"lower":"$day","upper":"$day"}}]}""")!!.asJsonObject
        val detail = Robolectric.buildActivity(EventDetailActivity::class.java,
            EventDetailActivity.newIntent(context, id = occurrencesOf(event).first().get("id").asString)).setup().get()
        val classes = detail.findViewById<RecyclerView>(R.id.eventdetail_recyclerview_rosters)
        // The event has one roster, so one row is expected.
        Session.waitUntil { classes.childCount == 1 }
        assertTrue(detail.findViewById<TextView>(R.id.eventdetail_textview_days).text.isNotBlank())
        // No location: nothing to navigate to.
        assertTrue(detail.findViewById<View>(R.id.eventdetail_textview_nolocation).isShown)
        assertFalse(detail.findViewById<View>(R.id.eventdetail_textview_navigation).isShown)

        classes.getChildAt(0).findViewById<View>(ViewIds.eventRosterMoreInfoButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is RosterDetailDialog)
        // The teacher sees the toolbar's right action, which opens the editor.
        assertEquals(View.VISIBLE, detail.findViewById<View>(ViewIds.rightActionLayout).visibility)
        detail.findViewById<View>(ViewIds.rightActionLayout).performClick()
        // The editor is built from the intent the detail screen started.
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("Edit event", editor.findViewById<TextView>(ViewIds.titleTextView).text.toString())
        val save = editor.findViewById<View>(ViewIds.eventEditSaveButton)
        // `texts` finds the label whether the save view is itself a TextView or a group holding
        // one.
        assertTrue(save.texts().contains("Save"))
        assertTrue(save.isEnabled)
    }

    @Test
    fun theDayChoiceShowsOnlyInTheStartDateText() {
        val token = teacher()
        // The editor opens on the first occurrence of a new weekly event.
        val activity = Robolectric.buildActivity(EventEditActivity::class.java,
            EventEditActivity.newIntent(context, occurrence(token, occurrencesOf(weeklyEvent(token, "Yoga")).first().get("id").asString))).setup().get()
        val row = activity.findViewById<ViewGroup>(ViewIds.eventEditSelectDaysLinearLayout).getChildAt(0)
        // Idling lets posted layout work finish before positions are read.
        shadowOf(Looper.getMainLooper()).idle()
        val start = row.findViewById<View>(ViewIds.eventTimePickerStartDateTextView)
        val spinner = row.findViewById<View>(ViewIds.eventTimePickerSelectDaySpinner)

        // The start date sits directly above the start time, and the spinner shares the start
        // date's top but is fully transparent.
        assertEquals(start.bottom, row.findViewById<View>(ViewIds.eventTimePickerStartTimeTextView).top)
        assertEquals(start.top, spinner.top)
        assertEquals(0f, spinner.alpha)
    }

    @Test
    fun anEventsAttendeesOpenTheRsvpListGroupedByAnswer() {
        // Signing in as a parent; the token is not needed.
        Session.signIn("priya.patel@example.com", "parent123", rosterId = 1)
        // This event already exists in the server's data; the test does not create it.
        val concert = StandIn.server.list("events").map { it.asJsonObject }.first { it.get("name").asString == "Spring concert" }
        val detail = Robolectric.buildActivity(EventDetailActivity::class.java,
            EventDetailActivity.newIntent(context, id = occurrencesOf(concert).first().get("id").asString)).setup().get()
        val attendees = detail.findViewById<View>(R.id.eventdetail_attendees)
        Session.waitUntil { attendees.visibility == View.VISIBLE }
        // Each picture carries its invitee's answer: accepted, no answer yet, declined.
        fun icon(id: Int) = shadowOf(attendees.findViewById<View>(id).findViewById<ImageView>(R.id.attendee_imageview_icon).drawable).createdFromResId
        assertEquals(listOf(R.drawable.ic_tick, R.drawable.ic_remind, R.drawable.ic_close),
            listOf(R.id.attendees_imageview3, R.id.attendees_imageview2, R.id.attendees_imageview1).map { icon(it) })

        // Tapping the attendees row starts the RSVP screen.
        attendees.performClick()
        val rsvp = Robolectric.buildActivity(RsvpActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()

        val list = rsvp.findViewById<View>(ViewIds.rsvpRecyclerView).texts()
        assertTrue(list.containsAll(listOf("Ana Rivera", "Sam Lee", "Priya Patel")))
        // Index comparisons require the three names in this exact order, with other entries
        // allowed between them.
        assertTrue(list.indexOf("Ana Rivera") < list.indexOf("Sam Lee") && list.indexOf("Sam Lee") < list.indexOf("Priya Patel"))
    }
}
