/*
 * A compound view that inflates a row of start and end date and time fields and fills them from
 * Android date and time dialogs or, for repeating events, from a weekday spinner. Each chosen
 * value lives in a nullable property whose setter writes formatted text into its field and
 * re-evaluates the action icon. The repeatingEvent and allDayEvent flags decide which fields are
 * shown, and that visibility in turn decides which values isUnset and isComplete look at. The host
 * hears about changes through Listener: onEventChanged once every shown field is filled, and
 * onDaySelected(mode) when the action icon is tapped.
 */
package com.fenvenix.moment2.modules.events

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.utils.formatShortMonthDay
import com.fenvenix.moment2.utils.formatTimeOfDay
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.isVisible
import com.fenvenix.moment2.utils.show
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime

class EventTimePicker(
    context: Context,
    mode: Int,
    repeatingEvent: Boolean,
    allDayEvent: Boolean,
    listener: Listener
) : ConstraintLayout(context) {

    // fields

    var eventDateId: String? = null

    private var listener: Listener? = null
    /**
     * Selects the action icon in updateActionState, where 0 gives the edit icon and any other
     * value the red delete icon; it is also handed back unchanged through onDaySelected.
     */
    private var mode = 0
    /**
     * Changing this relabels an empty start field and re-runs the visibility rules, because a
     * repeating event picks a weekday instead of a calendar date.
     */
    var repeatingEvent = false
        set(value) {
            field = value
            updateStartDateLabel()
            updateVisibility()
        }
    var allDayEvent = false
        set(value) {
            field = value
            updateVisibility()
        }

    // Managed state

    var day: Int? = null
        set(value) {
            // Holds a weekday index into R.array.days_of_week and is handed straight to
            // updateDayText, so only non-null values in that array's range can be assigned.
            field = value
            updateDayText(value!!)
        }

    var startDate: LocalDate? = null
        set(value) {
            field = value
            setDateTimeText(
                findViewById<TextView?>(ViewIds.eventTimePickerStartDateTextView),
                value.formatShortMonthDay()
            )
            updateActionState()
        }

    var endDate: LocalDate? = null
        set(value) {
            field = value
            setDateTimeText(
                findViewById<TextView?>(ViewIds.eventTimePickerEndDateTextView),
                value.formatShortMonthDay()
            )
            updateActionState()
        }

    var startTime: LocalTime? = null
        set(value) {
            field = value
            setDateTimeText(
                findViewById<TextView?>(ViewIds.eventTimePickerStartTimeTextView),
                value.formatTimeOfDay()
            )
            updateActionState()
        }

    var endTime: LocalTime? = null
        set(value) {
            field = value
            setDateTimeText(
                findViewById<TextView?>(ViewIds.eventTimePickerEndTimeTextView),
                value.formatTimeOfDay()
            )
            updateActionState()
        }

    /**
     * Placeholder labels that updateStartDateLabel puts in the start field while neither a day nor
     * a date is chosen.
     */
    @StringRes private var startDateTextRes: Int = R.string.start_date
    @StringRes private var selectDayTextRes = R.string.select_day
    /**
     * Resolved on the first setDateTimeText call, after the context is available.
     */
    private val darkGray by lazy {
        ContextCompat.getColor(context, R.color.textColorGray)
    }


    /**
     * True when nothing is chosen, where a hidden field's value is ignored: with all-day and
     * repeating both set, only day and startDate count.
     */
    private val isUnset: Boolean
        get() = day == null && startDate == null &&
                (!findViewById<TextView>(ViewIds.eventTimePickerStartTimeTextView).isVisible || startTime == null) &&
                (!findViewById<TextView>(ViewIds.eventTimePickerEndDateTextView).isVisible || endDate == null) &&
                (!findViewById<TextView>(ViewIds.eventTimePickerEndTimeTextView).isVisible || endTime == null)

    /**
     * A field counts only while its view is visible. For example, with allDayEvent true and
     * repeatingEvent false, the start and end dates are enough and the times are ignored. The
     * start date field is never hidden, so a day or date is always required.
     */
    val isComplete: Boolean
        get() = (day != null || startDate != null) &&
                (!findViewById<TextView>(ViewIds.eventTimePickerStartTimeTextView).isVisible || startTime != null) &&
                (!findViewById<TextView>(ViewIds.eventTimePickerEndDateTextView).isVisible || endDate != null) &&
                (!findViewById<TextView>(ViewIds.eventTimePickerEndTimeTextView).isVisible || endTime != null)

    val isRepeating: Boolean
        get() = repeatingEvent

    // construction

    init {
        // Property initializers and init blocks run in source order, so this runs before
        // currentDateTime, the listeners and the dialogs below are set. Only the click lambdas
        // refer to the dialogs, and those run later on a tap.
        LayoutInflater.from(getContext()).inflate(R.layout.item_event_time_picker, this, true)

        setupClickListeners()

        // The flags are assigned after inflation because their setters look up and change the
        // inflated views.
        this.mode = mode
        this.repeatingEvent = repeatingEvent
        this.allDayEvent = allDayEvent
        this.listener = listener
    }

    /**
     * Read once when the view is built and not reassigned here, so dialogs with no chosen value
     * open at the construction moment, not at the time of the tap.
     */
    private var currentDateTime = LocalDateTime.now()

    // Date/time pickers

    private val startDateListener: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
            startDate = LocalDate(year, month + 1, dayOfMonth)
            setDateTimeText(
                findViewById<TextView?>(ViewIds.eventTimePickerStartDateTextView),
                startDate.formatShortMonthDay()
            )
            updateActionState()
        }

    /**
     * DatePickerDialog reports zero-based months and Joda uses 1–12, so the start and end
     * listeners both add one: picking March arrives as 2 and is stored as month 3.
     */
    private val endDateListener: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
            endDate = LocalDate(year, month + 1, dayOfMonth)
            setDateTimeText(
                findViewById<TextView?>(ViewIds.eventTimePickerEndDateTextView),
                endDate.formatShortMonthDay()
            )
            updateActionState()
        }

    /**
     * hourOfDay comes in as 0–23, which LocalTime accepts directly.
     */
    private val startTimeListener: TimePickerDialog.OnTimeSetListener =
        TimePickerDialog.OnTimeSetListener { view: TimePicker?, hourOfDay: Int, minuteOfHour: Int ->
            startTime = LocalTime(hourOfDay, minuteOfHour)
            setDateTimeText(
                findViewById<TextView?>(ViewIds.eventTimePickerStartTimeTextView),
                startTime.formatTimeOfDay()
            )
            updateActionState()
        }

    private val endTimeListener: TimePickerDialog.OnTimeSetListener =
        TimePickerDialog.OnTimeSetListener { view: TimePicker?, hourOfDay: Int, minuteOfHour: Int ->
            endTime = LocalTime(hourOfDay, minuteOfHour)
            setDateTimeText(
                findViewById<TextView?>(ViewIds.eventTimePickerEndTimeTextView),
                endTime.formatTimeOfDay()
            )
            updateActionState()
        }


    /**
     * These must stay below currentDateTime and the four listeners: Kotlin initializes in
     * declaration order, and a dialog built earlier would read them before they are set.
     */
    private val endDatePicker: DatePickerDialog = DatePickerDialog(
        context,
        endDateListener,
        currentDateTime.year,
        currentDateTime.monthOfYear - 1,
        currentDateTime.dayOfMonth
    )

    private val startDatePicker: DatePickerDialog = DatePickerDialog(
        context,
        startDateListener,
        currentDateTime.year,
        currentDateTime.monthOfYear - 1,
        currentDateTime.dayOfMonth
    )

    /**
     * Passing false makes both time dialogs use a 12-hour clock.
     */
    private val startTimePicker: TimePickerDialog = TimePickerDialog(
        context,
        startTimeListener,
        currentDateTime.hourOfDay,
        currentDateTime.minuteOfHour,
        false
    )

    private val endTimePicker: TimePickerDialog = TimePickerDialog(
        context,
        endTimeListener,
        currentDateTime.hourOfDay,
        currentDateTime.minuteOfHour,
        false
    )


    private fun setupClickListeners() {
        findViewById<TextView>(ViewIds.eventTimePickerStartTimeTextView).setOnClickListener {
            // Opens the dialog on the already chosen time if there is one, otherwise on the
            // construction time.
            startTimePicker.updateTime(
                if (startTime != null) startTime!!.hourOfDay else currentDateTime.hourOfDay,
                if (startTime != null) startTime!!.minuteOfHour else currentDateTime.minuteOfHour
            )
            startTimePicker.show()
        }

        findViewById<TextView>(ViewIds.eventTimePickerEndTimeTextView).setOnClickListener {
            endTimePicker.updateTime(
                if (endTime != null) endTime!!.hourOfDay else currentDateTime.hourOfDay, if (endTime != null
                ) endTime!!.minuteOfHour else currentDateTime.minuteOfHour
            )
            endTimePicker.show()
        }


        findViewById<TextView>(ViewIds.eventTimePickerStartDateTextView).setOnClickListener {
            // For repeating events the start field opens the weekday spinner instead of a date
            // dialog.
            if (isRepeating) {
                findViewById<AppCompatSpinner>(ViewIds.eventTimePickerSelectDaySpinner).performClick()
            } else {
                // The stored month is one-based, so it is moved back to zero-based for the dialog.
                startDatePicker.updateDate(
                    if (startDate != null) startDate!!.year else currentDateTime.year,
                    if (startDate != null) startDate!!.monthOfYear - 1 else currentDateTime.monthOfYear - 1,
                    if (startDate != null) startDate!!.dayOfMonth else currentDateTime.dayOfMonth
                )
                startDatePicker.show()
            }
        }

        findViewById<TextView>(ViewIds.eventTimePickerEndDateTextView).setOnClickListener {
            endDatePicker.updateDate(
                if (endDate != null) endDate!!.year else currentDateTime.year,
                if (endDate != null) endDate!!.monthOfYear - 1 else currentDateTime.monthOfYear - 1,
                if (endDate != null) endDate!!.dayOfMonth else currentDateTime.dayOfMonth
            )
            endDatePicker.show()
        }

        findViewById<AppCompatImageView>(ViewIds.eventTimePickerActionImageView).setOnClickListener {
            // The icon is only a tap target here; whether it shows edit, delete or nothing is set
            // in updateActionState.
            listener?.onDaySelected(mode)
        }

        // Selecting index 0 without animation happens before the listener is attached, so this
        // call does not set day.
        findViewById<AppCompatSpinner>(ViewIds.eventTimePickerSelectDaySpinner).setSelection(0, false)
        findViewById<AppCompatSpinner>(ViewIds.eventTimePickerSelectDaySpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner position is used as the weekday index into days_of_week.
                    day = position
                    updateDayText(day!!)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
    }

    private fun updateDayText(day: Int) {
        // A day outside the array's range throws here.
        val days = resources.getStringArray(R.array.days_of_week)
        setDateTimeText(findViewById<TextView?>(ViewIds.eventTimePickerStartDateTextView), days[day])
        updateActionState()
    }

    /**
     * The start date field is never hidden. All-day and repeating leaves only the start day;
     * all-day alone adds the end date; repeating alone adds both times; otherwise all four fields
     * show.
     */
    private fun updateVisibility() {
        if (allDayEvent && isRepeating) {
            // Remove start time
            // Remove end date
            // Remove end time
            hide(findViewById<TextView>(ViewIds.eventTimePickerStartTimeTextView))
            hide(findViewById<TextView>(ViewIds.eventTimePickerEndDateTextView))
            hide(findViewById<TextView>(ViewIds.eventTimePickerEndTimeTextView))
        } else if (allDayEvent && !isRepeating) {
            // Remove start time
            // Remove end time
            show(findViewById<TextView>(ViewIds.eventTimePickerEndDateTextView))
            hide(findViewById<TextView>(ViewIds.eventTimePickerEndTimeTextView))
            hide(findViewById<TextView>(ViewIds.eventTimePickerStartTimeTextView))
        } else if (!allDayEvent && isRepeating) {
            // Remove end date
            show(findViewById<TextView>(ViewIds.eventTimePickerStartTimeTextView))
            hide(findViewById<TextView>(ViewIds.eventTimePickerEndDateTextView))
            show(findViewById<TextView>(ViewIds.eventTimePickerEndTimeTextView))
        } else {
            // Restore all
            show(findViewById<TextView>(ViewIds.eventTimePickerStartTimeTextView))
            show(findViewById<TextView>(ViewIds.eventTimePickerEndDateTextView))
            show(findViewById<TextView>(ViewIds.eventTimePickerEndTimeTextView))
        }
    }

    private fun updateStartDateLabel() {
        // Runs only while nothing is chosen, so switching repeatingEvent never overwrites a picked
        // date or weekday with a placeholder.
        if (day == null && startDate == null) {
            val labelRes = if (isRepeating) selectDayTextRes else startDateTextRes
            findViewById<TextView>(ViewIds.eventTimePickerStartDateTextView).setText(labelRes)
        }
    }

    private fun updateActionState() {
        // The icon is cleared while nothing is chosen, so a tap target with no image remains.
        if (isUnset)
            findViewById<AppCompatImageView>(ViewIds.eventTimePickerActionImageView).setImageDrawable(null)
        else if (mode == 0)
            findViewById<AppCompatImageView>(ViewIds.eventTimePickerActionImageView).setImageResource(R.drawable.ic_edit)
        else
            findViewById<AppCompatImageView>(ViewIds.eventTimePickerActionImageView).setImageResource(R.drawable.ic_delete_red)

        // Every value setter ends here, so the host is notified after each change that leaves the
        // visible fields complete, not just the first.
        if (isComplete) listener?.onEventChanged()
    }

    /**
     * Null views are skipped. The text turns gray even when value is null.
     */
    private fun setDateTimeText(tv: TextView?, value: String?) {
        tv?.text = value
        tv?.setTextColor(darkGray)
    }


    // Listener

    interface Listener {
        /**
         * Called from updateActionState whenever isComplete holds.
         */
        fun onEventChanged()
        /**
         * Called when the action icon is tapped, passing the mode given at construction.
         */
        fun onDaySelected(mode: Int)
    }
}
