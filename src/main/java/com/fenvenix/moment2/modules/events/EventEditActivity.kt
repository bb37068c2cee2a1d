/*
 * Screen that creates a new event or edits an existing event occurrence: it collects a name,
 * description, location, repeating and all-day modes and a list of date or weekday rows, then
 * sends them through ApiClient. onCreate reads the intent extras, resolves the school, starts the
 * location fetch and fills the form from any passed occurrence, and only then binds listeners, so
 * checkbox changes made while filling fire no listener. Each row is an EventTimePicker kept both
 * in the days LinearLayout and in dayRows, and toggling repeating wipes every row and starts again
 * from one blank row. The save button is re-checked after every change to the name, the range
 * dates or the rows. Create and delete finish on one successful response, while an edit sends two
 * requests and finishes only after both have succeeded.
 */
package com.fenvenix.moment2.modules.events

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner

import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.datatypes.Event
import com.fenvenix.moment2.datatypes.EventDate
import com.fenvenix.moment2.datatypes.EventOccurrence
import com.fenvenix.moment2.datatypes.Location
import com.fenvenix.moment2.datatypes.Recurring
import com.fenvenix.moment2.datatypes.TimeRange
import com.fenvenix.moment2.datatypes.UpdateEventBehaviour
import com.fenvenix.moment2.datatypes.requestclasses.CreateEventRequest
import com.fenvenix.moment2.datatypes.requestclasses.DeleteEventOccurrenceRequest
import com.fenvenix.moment2.datatypes.requestclasses.UpdateEventOccurrenceRequest
import com.fenvenix.moment2.datatypes.requestclasses.UpdateEventRequest
import com.fenvenix.moment2.datatypes.responseclasses.GetSchoolLocationsResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.TextWatcherCallbacks
import com.fenvenix.moment2.utils.formatFullDate
import com.fenvenix.moment2.utils.formatIsoDate
import com.fenvenix.moment2.utils.formatIsoDateTime
import com.fenvenix.moment2.utils.formatIsoTime
import com.fenvenix.moment2.utils.getRoster
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.makeInvisible
import com.fenvenix.moment2.utils.parseLocalDate
import com.fenvenix.moment2.utils.parseLocalDateTime
import com.fenvenix.moment2.utils.parseLocalTime
import com.fenvenix.moment2.utils.show

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/**
 * Reads the current form state straight from the views when building requests, so the checkboxes,
 * text fields and spinner are the source of truth rather than copies held in fields.
 */
class EventEditActivity : BaseActivity() {
    private var occurrence: EventOccurrence? = null
    private var locations: ArrayList<Location>? = null
    private var nextDayRowIndex = 0
    /**
     * Keys come from nextDayRowIndex and only grow until clearDayRows resets them, so a key says
     * nothing about where the row sits in the layout.
     */
    private val dayRows = HashMap<Int, EventTimePicker>()
    private var returnOccurrenceOnBack = false
    private var isCreate = false
    private var schoolId = 0

    /**
     * Holds the date range of a weekly repeating event; it is set from a saved event or from the
     * date pickers and is read only when repeating is checked.
     */
    private var startDate: LocalDate? = null
    private var endDate: LocalDate? = null

    /**
     * Each is set by its update callback from that response's success, and the callback that
     * arrives second sees the other flag and finishes the screen.
     */
    private var pendingEventUpdate = false
    private var pendingOccurrenceUpdate = false

    private var nameFilled = false
    /**
     * Only matter for repeating events: the save button stays disabled until both range dates have
     * been picked or loaded from a saved event.
     */
    private var startDateChanged = false
    private var endDateChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_edit)
        readIntentExtras()
        // Prefers the edited event's school, then the roster's school, and falls back to 0 when
        // neither is known.
        schoolId = occurrence?.event?.schoolId ?: getRoster().school?.id ?: 0
        loadSchoolLocations()
        // Must run before bindListeners, because populateForm sets the checkboxes directly and
        // calls applyRepeating and applyAllDay itself.
        loadOccurrenceIntoForm()
        bindListeners()
        if (isCreate) {
            trackScreen("Create Event")
        } else {
            trackScreen("Edit Event", mapOf(
                "event id" to occurrence?.id,
                "event name" to occurrence?.event?.name
            ))
        }
    }

    override fun onBackPressed() {
        // When the flag is set, back hands the currently held occurrence to the caller as an OK
        // result instead of a plain back navigation.
        if (returnOccurrenceOnBack) {
            val returnIntent = Intent()
            returnIntent.putExtra("eventOccurrence", occurrence)
            setResult(RESULT_OK, returnIntent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun readIntentExtras() {
        occurrence = intent.getParcelableExtra("eventOccurrence")
        // Defaults to create mode only when the extra is absent; newIntent always writes it, with
        // false as its default.
        isCreate = intent.getBooleanExtra("isCreateEvent", true)
    }

    private fun configureTitle() {
        // Edit mode keeps the layout's own title, button text and delete link, so nothing is
        // changed there.
        if (isCreate) {
            findViewById<TextView>(ViewIds.eventEditDeleteTextView).visibility = View.GONE
            findViewById<CustomButton>(ViewIds.eventEditSaveButton).setTitle(getString(R.string.create))
            findViewById<CustomToolbar>(ViewIds.eventEditToolbar).setToolbarTitle(R.string.create_event)
        }
    }

    private fun populateForm(occurrence: EventOccurrence) {
        this.occurrence = occurrence
        val repeating = occurrence.event?.isWeeklyRecurring ?: false
        val allDay = occurrence.event?.isAllDayEvent() ?: false
        // A saved repeating event already has its range dates, so they count as picked; a saved
        // name counts as filled.
        startDateChanged = repeating
        endDateChanged = repeating
        nameFilled = true

        findViewById<EditText>(ViewIds.eventEditNameEditText).setText(occurrence.name)
        findViewById<EditText>(ViewIds.eventEditDescriptionEditText).setText(occurrence.description)
        // Both checkboxes are set before applyRepeating so that createDayRow reads the right modes
        // through isRepeating() and isAllDay().
        findViewById<AppCompatCheckBox>(ViewIds.eventEditRepeatingCheckBox).isChecked = repeating
        findViewById<AppCompatCheckBox>(ViewIds.eventEditAllDayCheckBox).isChecked = allDay
        // applyRepeating clears every row and leaves one blank row with key 0, which removeDayRow
        // will never remove.
        applyRepeating(repeating)
        applyAllDay(allDay)

        if (repeating) {
            startDate = occurrence.event?.recurringDateRange?.lower.parseLocalDate()
            endDate = occurrence.event?.recurringDateRange?.upper.parseLocalDate()
            val startDateString = startDate.formatFullDate()
            val endDateString = endDate.formatFullDate()

            val recurrings = occurrence.event?.recurrings!!

            findViewById<TextView>(ViewIds.eventEditStartTextView).text = startDateString
            findViewById<TextView>(ViewIds.eventEditEndTextView).text = endDateString

            // Saved rows are inserted at the top, above the blank row added by applyRepeating
            for (recurring in recurrings) {
                // Each saved row goes to position 0, so they end up in reverse order above the
                // blank row: recurrings [A, B] give B (key 2), A (key 1), blank (key 0).
                val row = createDayRow(0)
                row.eventDateId = recurring.id
                row.day = recurring.weekDay
                row.startTime = recurring.startTime.parseLocalTime()
                row.endTime = recurring.endTime.parseLocalTime()
            }
        } else {
            // Non-repeating rows keep separate start and end dates and times, split from the saved
            // date-time range of each event date.
            val eventDates = occurrence.event?.dates!!
            for (eventDate in eventDates) {
                val row = createDayRow(0)
                val eventDateStart = eventDate.timeRange?.lower.parseLocalDateTime()
                val eventDateEnd = eventDate.timeRange?.upper.parseLocalDateTime()
                row.eventDateId = eventDate.id
                row.startDate = eventDateStart?.toLocalDate()
                row.endDate = eventDateEnd?.toLocalDate()
                row.startTime = eventDateStart?.toLocalTime()
                row.endTime = eventDateEnd?.toLocalTime()
            }
        }

        updateSaveButtonState()
    }

    private fun loadSchoolLocations() {
        ApiClient.apiService.getRosterLocations(schoolId).enqueue(LocationsCallback())
    }

    private fun createEvent(eventRequest: CreateEventRequest, schoolId: Int) {
        ApiClient.apiService.createEvent(eventRequest, schoolId).enqueue(createEventCallback)
    }

    private fun loadOccurrenceIntoForm() {
        // Without an occurrence, which is the create case, the form stays empty and bindListeners
        // adds the first blank row.
        populateForm(occurrence ?: return)
    }

    private fun bindListeners() {
        configureTitle()
        if (isCreate) {
            // A new event has no name yet, so saving starts disabled until updateSaveButtonState
            // sees a name and a complete row.
            findViewById<CustomButton>(ViewIds.eventEditSaveButton).setIsEnabled(false)
            createDayRow()
        }
        updateEditableIcons()

        findViewById<AppCompatCheckBox>(ViewIds.eventEditRepeatingCheckBox).setOnCheckedChangeListener { _, isChecked ->
            applyRepeating(isChecked)
        }

        findViewById<AppCompatCheckBox>(ViewIds.eventEditAllDayCheckBox).setOnCheckedChangeListener { _, isChecked ->
            applyAllDay(isChecked)
        }

        findViewById<TextView>(ViewIds.eventEditRepeatingTextView).setOnClickListener {
            // Lets the label toggle the checkbox, and through it the checked-change listener that
            // calls applyRepeating.
            findViewById<AppCompatCheckBox>(ViewIds.eventEditRepeatingCheckBox).performClick()
        }

        findViewById<CustomButton>(ViewIds.eventEditSaveButton).setOnClickListener {
            saveChanges()
        }

        findViewById<TextView>(ViewIds.eventEditDeleteTextView).setOnClickListener {
            showDeleteDialog()
        }

        // DatePickerDialog months are zero-based, Joda months are one-based
        findViewById<TextView>(ViewIds.eventEditStartTextView).setOnClickListener {
            // Both pickers always open on today's date, not on the date already chosen.
            val now = LocalDateTime.now()
            DatePickerDialog(
                this,
                startDateListener,
                now.year,
                now.monthOfYear - 1,
                now.dayOfMonth
            ).show()
        }

        findViewById<TextView>(ViewIds.eventEditEndTextView).setOnClickListener {
            val now = LocalDateTime.now()
            DatePickerDialog(
                this,
                endDateListener,
                now.year,
                now.monthOfYear - 1,
                now.dayOfMonth
            ).show()
        }

        findViewById<EditText>(ViewIds.eventEditNameEditText).addTextChangedListener(nameWatcher)
    }

    private fun isAllDay(): Boolean {
        return findViewById<AppCompatCheckBox>(ViewIds.eventEditAllDayCheckBox).isChecked
    }

    private fun isRepeating(): Boolean {
        return findViewById<AppCompatCheckBox>(ViewIds.eventEditRepeatingCheckBox).isChecked
    }

    private fun applyAllDay(allDay: Boolean) {
        setAllDayOnRows(allDay)
    }

    private fun applyRepeating(repeating: Boolean) {
        // Flags the existing rows first, even though they are cleared just below; the new blank
        // row takes the mode from isRepeating().
        setRepeatingOnRows(repeating)
        if (repeating) {
            show(findViewById(ViewIds.eventEditWeeklyRepeatingGroup))
            findViewById<TextView>(ViewIds.eventEditRepeatingDescriptionTextView).setText(R.string.weekly_repeating_event_description)
            findViewById<TextView>(ViewIds.eventEditSelectDaysTitleTextView).setText(R.string.day)
        } else {
            hide(findViewById(ViewIds.eventEditWeeklyRepeatingGroup))
            findViewById<TextView>(ViewIds.eventEditRepeatingDescriptionTextView).setText(R.string.non_weekly_repeating_event_description)
            findViewById<TextView>(ViewIds.eventEditSelectDaysTitleTextView).setText(R.string.date)
        }
        // Toggling repeating throws away every entered row, because weekday rows and date rows
        // hold different fields.
        updateEditableIcons()
        clearDayRows()
        createDayRow()
        updateSaveButtonState()
    }

    private fun updateEditableIcons() {
        val repeating = isRepeating()
        // Create mode hides the editable markers with makeInvisible, which keeps their space,
        // except the range markers in non-repeating mode, which go through hide.
        if (isCreate) {
            findViewById<View>(ViewIds.eventEditNameEditableImageView).makeInvisible()
            findViewById<View>(ViewIds.eventEditDescriptionEditableImageView).makeInvisible()
            findViewById<View>(ViewIds.eventEditLocationEditableImageView).makeInvisible()
            if (repeating) {
                findViewById<View>(ViewIds.eventEditStartEditableImageView).makeInvisible()
                findViewById<View>(ViewIds.eventEditEndEditableImageView).makeInvisible()
            } else {
                hide(findViewById(ViewIds.eventEditStartEditableImageView))
                hide(findViewById(ViewIds.eventEditEndEditableImageView))
            }
        } else {
            // In edit mode only the range markers change, shown for repeating events and hidden
            // otherwise.
            if (repeating) {
                show(findViewById(ViewIds.eventEditStartEditableImageView))
                show(findViewById(ViewIds.eventEditEndEditableImageView))
            } else {
                hide(findViewById(ViewIds.eventEditStartEditableImageView))
                hide(findViewById(ViewIds.eventEditEndEditableImageView))
            }
        }
    }

    private fun setAllDayOnRows(allDay: Boolean) {
        for (picker: EventTimePicker? in dayRows.values) {
            // Rows keep their own all-day flag, so it is pushed to each row; rows created later
            // read it from the checkbox.
            picker!!.allDayEvent = allDay
        }
        updateSaveButtonState()
    }

    private fun setRepeatingOnRows(repeating: Boolean) {
        for (picker: EventTimePicker? in dayRows.values) {
            picker!!.repeatingEvent = repeating
        }
    }

    private fun updateSaveButtonState() {
        val repeating = isRepeating()
        var hasValidDatesOrTimes = false
        // One complete row is enough; incomplete rows, such as the trailing blank one, do not
        // block saving.
        for (picker: EventTimePicker? in dayRows.values) {
            if (picker!!.isComplete) hasValidDatesOrTimes = true
        }
        // Example: name typed, one complete row, repeating checked and only the start date picked
        // gives false until the end date is picked too.
        val isValid = if (repeating) nameFilled && hasValidDatesOrTimes && startDateChanged && endDateChanged else nameFilled && hasValidDatesOrTimes
        findViewById<CustomButton>(ViewIds.eventEditSaveButton).setIsEnabled(isValid)
    }

    /**
     * By default the row is appended, since the child count is the index just past the last view.
     */
    private fun createDayRow(position: Int = findViewById<LinearLayout>(ViewIds.eventEditSelectDaysLinearLayout).childCount): EventTimePicker {
        val row = EventTimePicker(this, nextDayRowIndex, isRepeating(), isAllDay(), dayRowListener)
        findViewById<LinearLayout>(ViewIds.eventEditSelectDaysLinearLayout).addView(row, position)
        // Registers the row under the same key the row was constructed with, so its listener
        // callbacks can find it again.
        dayRows[nextDayRowIndex] = row
        nextDayRowIndex++
        return row
    }

    private fun removeDayRow(dayRowIndex: Int) {
        // Key 0 is the first row made after the last clear, and removal also stops once the layout
        // holds two or fewer rows: with three rows one can go, leaving two.
        if (dayRowIndex == 0 || findViewById<LinearLayout>(ViewIds.eventEditSelectDaysLinearLayout).childCount <= 2) return
        findViewById<LinearLayout>(ViewIds.eventEditSelectDaysLinearLayout).removeView(dayRows[dayRowIndex])
        dayRows.remove(dayRowIndex)
    }

    private fun clearDayRows() {
        findViewById<LinearLayout>(ViewIds.eventEditSelectDaysLinearLayout).removeAllViews()
        // Resetting the counter lets the next row take key 0 again.
        dayRows.clear()
        nextDayRowIndex = 0
    }

    private fun showDeleteDialog() {
        // Falls back to the current time when the occurrence has no parsable start.
        val eventCommencement = occurrence?.timeRange?.lower.parseLocalDateTime() ?: LocalDateTime()
        // The future-events option is passed as true only when the event has at most one recurring
        // entry and isWeeklyRecurring is exactly false; a null flag counts as not false.
        val futureEventsVisibility = (occurrence?.event?.recurrings?.size ?: 0) <= 1 && occurrence?.event?.isWeeklyRecurring == false
        // The third argument is true here for delete and false in saveChanges for an edit.
        val dialog = EventWarningDialog(this, eventCommencement, true, futureEventsVisibility, object : EventWarningDialog.Listener {
            override fun onConfirm(behaviour: UpdateEventBehaviour, futureEvents: Boolean) {
                // Without an occurrence id no delete request is sent and the screen stays open.
                occurrence?.id?.let {
                    val requestBody = DeleteEventOccurrenceRequest(behaviour.key, futureEvents)
                    deleteOccurrence(requestBody, it)
                }
            }

            override fun onCancel() = Unit
        })
        dialog.show()
    }

    private fun saveChanges() {
        if (isCreate) {
            createEvent(buildCreateRequest(), schoolId)
        } else {
            occurrence?.let {
                val eventCommencement = it.timeRange?.lower.parseLocalDateTime() ?: LocalDateTime()
                // Uses the same commencement fallback and future-events rule as showDeleteDialog.
                val futureEventsVisibility = (it.event?.recurrings?.size ?: 0) <= 1 && it.event?.isWeeklyRecurring == false
                val dialog = EventWarningDialog(this, eventCommencement, false, futureEventsVisibility, object : EventWarningDialog.Listener {
                    override fun onConfirm(behaviour: UpdateEventBehaviour, futureEvents: Boolean) {
                        // Both flags are cleared before the two requests go out, so an earlier
                        // success cannot finish this save early.
                        pendingEventUpdate = false
                        pendingOccurrenceUpdate = false
                        occurrence?.id?.let {
                            val updateEventOccurrenceRequest = buildUpdateOccurrenceRequest(futureEvents, behaviour)
                            sendUpdateOccurrence(updateEventOccurrenceRequest, it)
                        }
                        // The occurrence request carries name, description and location, while the
                        // event request carries the schedule, so an edit needs both.
                        occurrence?.event?.id?.let {
                            val updateEventRequest = buildUpdateEventRequest(futureEvents)
                            sendUpdateEvent(updateEventRequest, it)
                        }
                    }

                    override fun onCancel() = Unit
                })
                dialog.show()
            }
        }
    }

    private fun buildCreateRequest(): CreateEventRequest {
        return CreateEventRequest(
            readName(),
            buildRosterIds(),
            readDescription(),
            readSelectedLocationId(),
            isRepeating(),
            isAllDay(),
            buildRecurrings(),
            buildTimeRange(),
            buildEventDates()
        )
    }

    private fun sendUpdateOccurrence(requestBody: UpdateEventOccurrenceRequest, occurrenceId: String) {
        ApiClient.apiService.updateEventOccurrence(requestBody, occurrenceId).enqueue(updateOccurrenceCallback)
    }

    private fun sendUpdateEvent(requestBody: UpdateEventRequest, eventId: String) {
        ApiClient.apiService.updateEvent(requestBody, eventId).enqueue(updateEventCallback)
    }

    private fun deleteOccurrence(requestBody: DeleteEventOccurrenceRequest, occurrenceId: String) {
        ApiClient.apiService.deleteEventOccurrence(requestBody, occurrenceId).enqueue(deleteOccurrenceCallback)
    }

    private fun finishWithResult() {
        setResult(RESULT_OK, Intent())
        finish()
    }

    private fun buildUpdateOccurrenceRequest(futureEvents: Boolean, behaviour: UpdateEventBehaviour): UpdateEventOccurrenceRequest {
        return UpdateEventOccurrenceRequest(readName(), readDescription(), readSelectedLocationId(), behaviour.key, futureEvents)
    }

    private fun buildUpdateEventRequest(futureEvents: Boolean): UpdateEventRequest {
        return UpdateEventRequest(isRepeating(), isAllDay(), buildRecurrings(), buildTimeRange(), buildEventDates(), futureEvents)
    }

    private fun readName(): String {
        return findViewById<EditText>(ViewIds.eventEditNameEditText).text.toString()
    }

    private fun readDescription(): String {
        return findViewById<EditText>(ViewIds.eventEditDescriptionEditText).text.toString()
    }

    private fun buildRosterIds(): List<Int> {
        // A new event is tied to the current roster and an edited one to its first roster; with no
        // id either way, the list is empty.
        return if (isCreate) {
            val id = getRoster().id ?: return emptyList()
            listOf(id)
        } else {
            val id = occurrence?.event?.rosters?.firstOrNull()?.id ?: return emptyList()
            listOf(id)
        }
    }

    private fun buildRecurrings(): List<Recurring>? {
        // Returns null for non-repeating events, and buildEventDates does the reverse, so a
        // request carries only one of the two schedules.
        if (!isRepeating()) return null
        val recurrings: MutableList<Recurring> = ArrayList()
        // HashMap value order is used, so entries need not follow the rows' order on screen.
        for (picker: EventTimePicker? in dayRows.values) {
            // Incomplete rows, including the trailing blank one, are left out of the request.
            if (!picker!!.isComplete) continue
            recurrings.add(
                Recurring(
                    picker.eventDateId,
                    picker.day,
                    picker.startTime.formatIsoTime(),
                    picker.endTime.formatIsoTime(),
                    isAllDay()
                )
            )
        }
        return recurrings
    }

    private fun buildTimeRange(): TimeRange? {
        if (!isRepeating()) return null
        // Formats only the range dates; weekday times travel in the recurring entries.
        return TimeRange(startDate.formatIsoDate(), endDate.formatIsoDate())
    }

    private fun buildEventDates(): List<EventDate>? {
        if (isRepeating()) return null
        val eventDates: MutableList<EventDate> = ArrayList()
        for (picker: EventTimePicker? in dayRows.values) {
            if (!picker!!.isComplete) continue
            var timeRange: TimeRange? = null
            var timeRangeStamp: TimeRange? = null
            val startDate = picker.startDate
            val endDate = picker.endDate
            val startTime = picker.startTime
            val endTime = picker.endTime
            // All-day rows send only dates in timeRange; timed rows send full date-times in
            // timeRangeStamp, and the other field stays null.
            if (isAllDay()) {
                timeRange = TimeRange(startDate.formatIsoDate(), endDate.formatIsoDate())
            } else if (startTime != null) {
                // Example: start 2 March with 09:00 and end 2 March with 10:30 give two date-times
                // on the same day.
                val sTimeStamp = startDate?.toLocalDateTime(startTime)
                val eTimeStamp = endDate?.toLocalDateTime(endTime)
                timeRangeStamp = TimeRange(sTimeStamp.formatIsoDateTime(), eTimeStamp.formatIsoDateTime())
            }
            // A complete row that is neither all-day nor has a start time is still sent, with both
            // ranges null.
            eventDates.add(
                EventDate(
                    picker.eventDateId,
                    timeRangeStamp,
                    timeRange
                )
            )
        }
        return eventDates
    }

    private fun readSelectedLocationId(): Int? {
        val selectedIndex = findViewById<AppCompatSpinner>(ViewIds.eventEditLocationSpinner).selectedItemPosition
        // Until the location list has loaded, the event keeps its current location.
        if (locations == null) return occurrence?.location?.id
        // The spinner puts its no-location entry first, so index 0 gives null and index 3 gives
        // locations[2].
        return if (selectedIndex == 0) null else locations?.get(selectedIndex - 1)?.id
    }

    private val createEventCallback = CreateEventCallback()

    private val updateOccurrenceCallback = UpdateOccurrenceCallback()

    private val updateEventCallback = UpdateEventCallback()

    private val deleteOccurrenceCallback = DeleteOccurrenceCallback()

    private inner class LocationsCallback : Callback<GetSchoolLocationsResponse?> {
        override fun onResponse(call: Call<GetSchoolLocationsResponse?>, response: Response<GetSchoolLocationsResponse?>) {
            // On a failed response locations stays null, so readSelectedLocationId keeps the
            // occurrence's current location.
            if (!response.isSuccessful) return
            // A missing list in the body gives an empty adapter rather than a null one.
            locations = ArrayList(response.body()!!.locations ?: emptyList())
            val locations = locations ?: return
            findViewById<AppCompatSpinner>(ViewIds.eventEditLocationSpinner).adapter = LocationAdapter(this@EventEditActivity, locations)
            val currentLocation = occurrence?.location
            // Matches by id; with no current location or no match the index is -1 and the spinner
            // keeps its first entry.
            val selectedLocationIndex = locations.indexOfFirst { location -> currentLocation != null && location?.id == currentLocation.id }
            // The first spinner entry stands for "no location"
            if (selectedLocationIndex >= 0) {
                // Example: a match at list index 2 selects spinner entry 3.
                findViewById<AppCompatSpinner>(ViewIds.eventEditLocationSpinner).setSelection(selectedLocationIndex + 1, true)
            }
        }

        override fun onFailure(call: Call<GetSchoolLocationsResponse?>, t: Throwable) {}
    }

    private inner class CreateEventCallback : Callback<Event?> {
        override fun onResponse(call: Call<Event?>, response: Response<Event?>) {
            // One successful create is enough to close the screen with an OK result.
            if (response.isSuccessful) finishWithResult()
        }

        override fun onFailure(call: Call<Event?>, t: Throwable) {}
    }

    private inner class UpdateOccurrenceCallback : Callback<EventOccurrence?> {
        override fun onResponse(call: Call<EventOccurrence?>, response: Response<EventOccurrence?>) {
            // Example: if the event response already succeeded, this success finishes the screen;
            // if it comes first, it only sets its flag for the event callback to see.
            pendingOccurrenceUpdate = response.isSuccessful
            if (pendingEventUpdate && response.isSuccessful) finishWithResult()
        }

        override fun onFailure(call: Call<EventOccurrence?>, t: Throwable) {}
    }

    private inner class UpdateEventCallback : Callback<Event?> {
        override fun onResponse(call: Call<Event?>, response: Response<Event?>) {
            // Mirrors UpdateOccurrenceCallback, so whichever response arrives second finishes the
            // screen when both have succeeded.
            pendingEventUpdate = response.isSuccessful
            if (pendingOccurrenceUpdate && response.isSuccessful) finishWithResult()
        }

        override fun onFailure(call: Call<Event?>, t: Throwable) {}
    }

    private inner class DeleteOccurrenceCallback : Callback<Void?> {
        override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
            // The caller gets the same OK result with an empty intent as for create and update.
            if (response.isSuccessful) finishWithResult()
        }

        override fun onFailure(call: Call<Void?>, t: Throwable) {}
    }

    /**
     * Converts the picker's zero-based month back to Joda's one-based month: picker month 0
     * becomes January.
     */
    private val startDateListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
        startDate = LocalDate(year, month + 1, dayOfMonth)
        val startDateString = startDate.formatFullDate()
        findViewById<TextView>(ViewIds.eventEditStartTextView).text = startDateString
        startDateChanged = true
        updateSaveButtonState()
    }

    private inner class NameWatcher : TextWatcherCallbacks {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Any non-empty text counts, including only spaces.
            nameFilled = !s.isNullOrEmpty()
            updateSaveButtonState()
        }
    }

    private val endDateListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
        endDate = LocalDate(year, month + 1, dayOfMonth)
        val endDateString = endDate.formatFullDate()
        findViewById<TextView>(ViewIds.eventEditEndTextView).text = endDateString
        endDateChanged = true
        updateSaveButtonState()
    }

    private inner class DayRowListener : EventTimePicker.Listener {
        override fun onDaySelected(dayRowIndex: Int) {
            // Removes the row with that key, within the limits that removeDayRow keeps.
            removeDayRow(dayRowIndex)
        }
        // Adds a blank row once every existing row is complete
        override fun onEventChanged() {
            for (picker: EventTimePicker? in dayRows.values) {
                // An incomplete row means no blank row is needed, so only the save button is
                // refreshed.
                if (picker!!.isComplete) continue
                updateSaveButtonState()
                return
            }
            createDayRow()
            updateSaveButtonState()
        }
    }

    private val dayRowListener: DayRowListener = DayRowListener()
    private val nameWatcher = NameWatcher()

    companion object IntentFactory {

        private fun buildIntent(context: Context): Intent {
            return Intent(context, EventEditActivity::class.java)
        }

        // Pass isCreateEvent as true to open in create mode; the default of false opens the given
        // occurrence for editing.
        fun newIntent(context: Context, occurrence: EventOccurrence? = null, isCreateEvent: Boolean? = false): Intent {
            val intent = buildIntent(context)
            intent.putExtra("eventOccurrence", occurrence)
            intent.putExtra("isCreateEvent", isCreateEvent)
            return intent
        }
    }
}
