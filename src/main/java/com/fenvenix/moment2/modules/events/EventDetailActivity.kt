/*
 * Shows the details of one event occurrence, taken either from a parcelable intent extra or
 * fetched by id. onCreate binds the views and calls setupContent, which picks the source.
 * showOccurrence then fans the data out to the show/set helpers. The occurrence field is shared:
 * it is read later by navigate, startEdit and the email button. Network results come back through
 * occurrenceCallback, mapCallback and emailCallback. Editing starts EventEditActivity with request
 * code 999; when the editor returns RESULT_OK, this screen also finishes with RESULT_OK so the
 * caller can refresh.
 */
package com.fenvenix.moment2.modules.events

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.button.MaterialButton
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.AttendeesView
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.datatypes.Attendee
import com.fenvenix.moment2.datatypes.EventOccurrence
import com.fenvenix.moment2.datatypes.Location
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DialogListener
import com.fenvenix.moment2.utils.showAlertDialog
import com.fenvenix.moment2.utils.formatFullDate
import com.fenvenix.moment2.utils.formatFullDateTimeWithTime
import com.fenvenix.moment2.utils.formatMonthDay
import com.fenvenix.moment2.utils.formatTimeOfDay
import com.fenvenix.moment2.utils.formatWeekday
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.parseLocalDate
import com.fenvenix.moment2.utils.parseLocalDateTime
import com.fenvenix.moment2.utils.parseLocalTime
import com.fenvenix.moment2.utils.show
import okhttp3.ResponseBody
import org.joda.time.LocalDate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Event Occurrence detail view
 *
 */
class EventDetailActivity : BaseActivity() {

    @BindView(R.id.eventdetail_scrollview) lateinit var scrollView:View
    @BindView(R.id.eventdetail_progressbar_loading) lateinit var loadingView:View
    @BindView(R.id.customToolbar) lateinit var toolbar:CustomToolbar
    @BindView(R.id.event_detail_textview_title) lateinit var titleTextView:TextView
    @BindView(R.id.event_detail_textview_time) lateinit var timeTextView:TextView
    @BindView(R.id.eventdetail_textview_days) lateinit var daysTextView:TextView
    @BindView(R.id.eventdetail_textview_dates_detail) lateinit var datesDetailTextView:TextView
    @BindView(R.id.eventdetail_textview_date_range) lateinit var dateRangeTextView:TextView
    @BindView(R.id.eventdetail_textview_dates_title) lateinit var datesTitleTextView:TextView
    @BindView(R.id.event_detail_textview_type) lateinit var typeTextView:TextView
    @BindView(R.id.event_detail_textview_description) lateinit var descriptionTextView:TextView
    @BindView(R.id.eventdetail_textview_nodescription) lateinit var noDescriptionTextView:TextView
    @BindView(R.id.event_detail_textview_location) lateinit var locationTextView:TextView
    @BindView(R.id.eventdetail_textview_nolocation) lateinit var noLocationTextView:TextView
    @BindView(R.id.event_detail_header_textview_day) lateinit var dayTextView:TextView
    @BindView(R.id.event_detail_header_textview_date) lateinit var dateTextView: TextView
    @BindView(R.id.eventdetail_textview_rosters) lateinit var rostersTitleTextView:TextView
    @BindView(R.id.eventdetail_layout_map) lateinit var mapLayout:View
    @BindView(R.id.eventdetail_imageview_map) lateinit var mapView:ImageView
    @BindView(R.id.eventdetail_recyclerview_rosters) lateinit var rostersRecyclerView:RecyclerView
    @BindView(R.id.eventdetail_textview_email_me) lateinit var emailMeButton:MaterialButton
    @BindView(R.id.event_detail_layout_non_holiday_info) lateinit var nonHolidayInfo: LinearLayout

    // Non-bound fields

    private var occurrence:EventOccurrence? = null
    /**
     * Set only when the intent carries no parcelable occurrence and the screen must fetch it by
     * this id.
     */
    private var occurrenceId:String? = null
    /**
     * The adapter is built over this same list, so setRosters changes it in place instead of
     * replacing it.
     */
    private val rosters:MutableList<Roster> = mutableListOf()
    /**
     * Stays null until setupContent creates it; setRosters tolerates the null through a safe call.
     */
    private var rostersAdapter:RosterAdapter? = null



    /**
     * Spans the whole string with flags 0, so "Mon" becomes a bold "Mon" that can be appended to a
     * TextView.
     */
    private fun boldText(s:String):SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(s)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, 0)
        return spannableString
    }


    /**
     * Writes one weekly line such as "**Monday** 9:00 - 10:00" into daysTextView; cnt only decides
     * whether a separator comes first.
     */
    private fun appendRecurringDay(cnt:Int, day:String, start:String, end:String) {
        if( cnt>0 ) {
            // A newline goes before every entry except when cnt is 0, so entries stack one per
            // line with no leading blank line.
            daysTextView.append("\n")
        }
        daysTextView.append( boldText(day) )
        daysTextView.append(" ")
        daysTextView.append(start)
        daysTextView.append(" - ")
        daysTextView.append(end)

    }


    /**
     * Writes one explicit range with both day labels bold, for example "**Mar 3** 9:00 - **Mar 4**
     * 17:00", using the same cnt rule for the separator.
     */
    private fun appendDateRange(cnt:Int, startDay:String, startTime:String, endDay:String, endTime:String ) {
        if( cnt>0 ) {
            daysTextView.append("\n")
        }
        daysTextView.append( boldText(startDay) )
        daysTextView.append(" ")
        daysTextView.append(startTime)
        daysTextView.append(" - ")
        daysTextView.append( boldText(endDay) )
        daysTextView.append(" ")
        daysTextView.append(endTime)
    }


    /**
     * Also serves the fetch callback, which may pass null. In that case the content is revealed
     * and the screen is tracked with null id and name, but no view is filled.
     */
    private fun showOccurrence(occurrence:EventOccurrence?) {
        scrollView.setVisibility( View.VISIBLE )
        loadingView.setVisibility( View.GONE )

        // The analytics screen name depends on the holiday flag; a null event counts as a normal
        // event.
        val screenName = if (occurrence?.event?.isHoliday == true) "Holiday Detail" else "Event Detail"
        trackScreen(screenName, mapOf(
                "event id" to occurrence?.id,
                "event name" to occurrence?.event?.name
            )
        )



        // Stored before the helpers run, so later clicks (navigate, edit, email) use this
        // occurrence and not the intent extra.
        this.occurrence = occurrence
        occurrence?.let {
            updateToolbar(it)
            showDayAndDate(it)
            showTitle(it)
            showTime(it)
            showWeeklyRange(it)
            showDates(it)
            setDescription(it.description)
            showLocation(it.location)
            showAttendees(it.attendees)
            // Rosters are listed only for users who may update the occurrence. A missing roster
            // list becomes empty, which hides the rosters title.
            if( it.canAuthUserUpdate == true ) {
                setRosters(it.event?.rosters ?: emptyList())
            }
            typeTextView.setText(it.type.getLabelRes())
            // For holidays the whole non-holiday section is hidden, after it has already been
            // filled above.
            if( it.event?.isHoliday==true ) {
                nonHolidayInfo.hide()
            }
        }
    }

    /** The first invitees' pictures; a tap lists them all by their answers. */
    private fun showAttendees(attendees: List<Attendee>?) {
        val view = findViewById<AttendeesView>(R.id.eventdetail_attendees)
        view.visibility = if (attendees.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The view is hidden first, so an empty or null list leaves no stale pictures before
        // returning.
        if (attendees.isNullOrEmpty()) return
        view.setProfilePictures(attendees)
        view.setOnClickListener { startActivity(RsvpActivity.createIntent(this, ArrayList(attendees))) }
    }

    /**
     * A null id sends no request, and the loading view stays visible. Otherwise the result arrives
     * in occurrenceCallback.
     */
    private fun fetchOccurrence(id:String?) {
        id?.let {
            val api = ApiClient.apiService.getEventOccurrence(id)
            api.enqueue( occurrenceCallback )
        }
    }


    private fun setupContent() {
        // The parcelable extra wins. The id extra is read only when it is absent, which matches
        // the two optional arguments of newIntent.
        occurrence = intent.getParcelableExtra("eventOccurrence")
        if( occurrence == null ) {
            occurrenceId = intent.getStringExtra("eventOccurrenceId")
            fetchOccurrence(occurrenceId)
        }
        else {
            showOccurrence(occurrence)
        }

        // When the occurrence came in the intent, showOccurrence already ran while this adapter
        // was null, so its notify was skipped. This adapter wraps the same filled list, so those
        // rosters still appear.
        rostersAdapter = RosterAdapter( rosters ) { roster -> onRosterSelected(roster) }
        with( rostersRecyclerView ) {
            adapter = rostersAdapter
        }

        toolbar.run {
            setLeftAction( R.drawable.ic_close )
            setClickListener( toolbarListener )
        }

        emailMeButton.setOnClickListener {
            // The request uses the event's id, not the occurrence's id; the reply is handled by
            // emailCallback.
            ApiClient.apiService.emailEventToMe( occurrence?.event?.id!! ).enqueue(emailCallback)
        }
    }


    /**
     * Copies into the shared list, shows the title only when at least one roster exists, then
     * refreshes the adapter if it exists yet.
     */
    private fun setRosters(rosters:List<Roster>) {
        this.rosters.clear()
        this.rosters.addAll(rosters)
        rostersTitleTextView.setVisibility( if( this.rosters.size>0 ) View.VISIBLE else View.GONE )
        rostersAdapter?.notifyDataSetChanged()
    }


    /**
     * Fills daysTextView with the explicit date ranges first and then the weekly recurring days.
     * The text is cleared first so a repeated call does not duplicate lines.
     */
    private fun showDates(occurrence:EventOccurrence) {
        daysTextView.setText("")
        var ind = 0
        occurrence.event?.dates?.forEach {
            // An entry is skipped when any of its four parts fails to parse or format, but it is
            // still counted in ind.
            val sd = it.timeRange?.lower.parseLocalDateTime()
            val sDay = sd?.toLocalDate().formatMonthDay()
            val sTime = it.timeRange?.lower.parseLocalDateTime()?.toLocalTime().formatTimeOfDay()

            val eDay = it.timeRange?.upper.parseLocalDateTime()?.toLocalDate().formatMonthDay()
            val eTime = it.timeRange?.upper.parseLocalDateTime()?.toLocalTime().formatTimeOfDay()

            if( sDay!=null && sTime!=null && eDay!=null && eTime!=null ) {
                appendDateRange(ind, sDay, sTime, eDay, eTime)
            }
            ++ind
        }


        // ind is reset to the current text length, so the first weekly line gets a newline only if
        // date ranges already wrote text. For example, one written range gives a length above 0,
        // so a newline comes first; with no ranges the length is 0 and none is added.
        ind = daysTextView.length()


        val daysOfWeek = resources.getStringArray( R.array.days_of_week )
        occurrence.event?.recurrings?.forEach {
            // weekDay is used directly as an index into the days_of_week resource array.
            val day = daysOfWeek[it.weekDay!!]
            val st = it.startTime.parseLocalTime().formatTimeOfDay()
            val et = it.endTime.parseLocalTime().formatTimeOfDay()
            if( st!=null && et != null ) {
            appendRecurringDay(ind, day, st, et)
            }
            ++ind
        }

    }


    private fun showWeeklyRange(occurrence:EventOccurrence) {
        // Only weekly repeating occurrences change these texts and show the range line; other
        // types leave the layout defaults.
        if( occurrence.type == EventType.WEEKLY_REPEATING ) {
            datesDetailTextView.setText( R.string.weekly_repeating_event_description )
            datesTitleTextView.setText( R.string.days )

            val sd = occurrence.event?.recurringDateRange?.lower.parseLocalDate()
            val ed = occurrence.event?.recurringDateRange?.upper.parseLocalDate()
            val s = sd.formatFullDate()
            val e = ed.formatFullDate()

            dateRangeTextView.setText( boldText(getString(R.string.start_date)) )
            dateRangeTextView.append(" ")
            dateRangeTextView.append(s)
            dateRangeTextView.append( " ")
            dateRangeTextView.append( boldText(getString(R.string.end_date)))
            dateRangeTextView.append( " ")
            dateRangeTextView.append(e)
            dateRangeTextView.show()
        }
    }


    /**
     * TextUtils.isEmpty treats both null and "" as missing, so either one shows the placeholder
     * instead.
     */
    private fun setDescription(description:String?) {
        if( TextUtils.isEmpty(description) ) {
            descriptionTextView.setVisibility( View.GONE )
            this.noDescriptionTextView.setVisibility( View.VISIBLE )
        }
        else {
            descriptionTextView.setVisibility( View.VISIBLE )
            this.noDescriptionTextView.setVisibility( View.GONE )
            descriptionTextView.setText(description)
        }
    }


    private fun showDayAndDate(occurrence:EventOccurrence) {
        // The header uses the calendar date of the occurrence's start time: a weekday label and
        // the full date.
        val date = occurrence.timeRange?.lower.parseLocalDateTime()?.toLocalDate()
        val s = date.formatFullDate()
        dayTextView.setText( date.formatWeekday() )
        dateTextView.setText(s)
    }


    /**
     * Without a location, both the address and the map are hidden and the placeholder is shown.
     */
    private fun showLocation(location:Location?) {
        when {
            location==null -> {
                locationTextView.setVisibility( View.GONE )
                mapLayout.setVisibility( View.GONE )
                this.noLocationTextView.setVisibility( View.VISIBLE )
            }
            else -> {
                locationTextView.setVisibility( View.VISIBLE )
                this.noLocationTextView.setVisibility( View.GONE )
                locationTextView.setText(location.address)

                // The map area is made visible before the coordinate check. Without coordinates no
                // image is requested, and the area keeps whatever the ImageView already holds.
                mapLayout.setVisibility( View.VISIBLE )
                val lat = location.coordinate?.latitude
                val lng = location.coordinate?.longitude
                if( lat!=null && lng!=null ) {
                    // Coordinates go to the request as one "lat,lng" string, for example
                    // "52.5,13.4"; the decoded image is set in mapCallback.
                    ApiClient.apiService.getStaticMapImage( "$lat,$lng" ).enqueue( mapCallback )
                }
            }
        }
    }


    /**
     * Both ends must parse, otherwise the text is left unchanged. A same-day range gives "full
     * start date and time - end time", a multi-day range repeats the full date and time on both
     * sides, and a holiday shows dates only.
     */
    private fun showTime(occurrence:EventOccurrence) {
        val start = occurrence.timeRange?.lower.parseLocalDateTime()
        val end = occurrence.timeRange?.upper.parseLocalDateTime()
        if( start!=null && end!=null ) {
            val sameDay = start.toLocalDate().isEqual(end.toLocalDate())
            val s = when (occurrence.type) {
                EventType.HOLIDAY -> "${start.toLocalDate().formatFullDate()} - ${end.toLocalDate().formatFullDate()}"
                else -> if (sameDay)
                            "${start.formatFullDateTimeWithTime()} - ${end.formatTimeOfDay()}"
                        else "${start.formatFullDateTimeWithTime()} - ${end.formatFullDateTimeWithTime()}"
            }
            timeTextView.setText(s)
        }
    }


    private fun showTitle(occurrence:EventOccurrence) {
        // Only an explicit true marks the occurrence as overlapping a holiday. The name is then
        // passed into the cancelled_event_prefix format string.
        if( occurrence.overlapsWithHoliday == true ) {
            val s = getString(R.string.cancelled_event_prefix)
            titleTextView.setText( String.format(s, occurrence.name) )
        }
        else {
            titleTextView.setText( occurrence.name )
        }
    }


    private fun updateToolbar(occurrence:EventOccurrence) {
        val start = occurrence.timeRange?.lower.parseLocalDateTime()?.toLocalDate()
        // The edit action requires a start date strictly after today. An occurrence starting today
        // fails isAfter and gets no edit action.
        if( start!=null && start.isAfter( LocalDate.now() ) ) {
            if( occurrence.canAuthUserUpdate == true ) {
                // Uses == false, so a null event or a null holiday flag also hides the edit
                // action.
                if (occurrence.event?.isHoliday == false) {
                    toolbar.showRightAction()
                }
            }
        }

        if( occurrence.event?.isHoliday==true) {
            toolbar.setToolbarTitle(R.string.holiday_detail)
        }
    }


    private fun onOccurrenceResponse(occurrence:EventOccurrence?) {
        showOccurrence( occurrence )
    }


    /**
     * A failed fetch closes the screen with RESULT_OK, the same result the caller gets after a
     * successful edit.
     */
    private fun onOccurrenceFailure() {
        finishWithResult()
    }



    private fun onRosterSelected(roster:Roster) {
        showRosterDialog(roster)
    }


    private fun onEditClicked() {
        startEdit()
    }


    private fun showRosterDialog(roster:Roster) {
        RosterDetailDialog(this, roster.id).show()
    }


    private fun startEdit() {
        occurrence?.run {
            // Request code 999 is matched in onActivityResult.
            startActivityForResult( EventEditActivity.newIntent(this@EventDetailActivity,this), 999)
        }
    }


    private fun finishWithResult() {
        setResult( Activity.RESULT_OK )
        finish()
    }



    // Event Handlers

    @OnClick
    fun navigate() {
        // Coordinates may be null here. The google_navi_uri resource string is formatted with lat
        // then lng, and setPackage sends the intent only to the Google Maps app.
        val lat = occurrence?.location?.coordinate?.latitude
        val lng = occurrence?.location?.coordinate?.longitude
        val gmmIntentUri: Uri = Uri.parse( getString(R.string.google_navi_uri).format(lat, lng) )
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }



    // Overrides

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK from the edit screen (code 999) closes this screen; cancelling the edit
        // keeps it open.
        when( requestCode ) {
            999 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> finishWithResult()
                    else -> {
                    }
                }
            }
        }
    }


    /**
     * Back finishes without calling setResult, unlike finishWithResult.
     */
    override fun onBackPressed() {
        finish()
    }


    override fun onCreate(inst:Bundle?) {
        super.onCreate(inst)
        setContentView( R.layout.activity_event_detail )
        // Binding must come before setupContent, which reads the bound views right away.
        ButterKnife.bind(this)

        setupContent()
    }


    // Network Callbacks

    private val occurrenceCallback = object: Callback<EventOccurrence> {
        override fun onResponse(call: Call<EventOccurrence>, response: Response<EventOccurrence>) {
            // An unsuccessful HTTP response is handled like a network failure.
            if (response.isSuccessful) {
                // A successful response can still have a null body, which reaches showOccurrence
                // as null.
                onOccurrenceResponse(response.body())
            }
            else {
                onOccurrenceFailure()
            }
        }

        override fun onFailure(call:Call<EventOccurrence>,t:Throwable) {
            onOccurrenceFailure()
        }
    }


    private val mapCallback = object: Callback<ResponseBody> {
        override fun onResponse(call:Call<ResponseBody>,response:Response<ResponseBody>) {
            // The body stream is decoded straight into the map ImageView. Failures, here and in
            // onFailure, leave the image unchanged.
            response.body()?.byteStream()?.let { mapView.setImageBitmap( BitmapFactory.decodeStream(it) ) }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) { }
    }


    private val emailCallback = object : Callback<Void> {
        override fun onResponse(call:Call<Void>, response: Response<Void>) {
            // Shown only for a successful HTTP response; transport failures show nothing.
            if (!response.isSuccessful) return
            showAlertDialog(
                this@EventDetailActivity,
                getString( R.string.the_email_has_been_sent ),
                object : DialogListener {
                    override fun onConfirm() { }
                },
                getString(R.string.success),
                false,
                getString(R.string.ok),
                null,
                true,
                false,
                R.drawable.ic_alert_checkmark
            )
        }


        override fun onFailure(call: Call<Void>, t: Throwable) {  }
    }



    // Click listeners

    private val toolbarListener = object : CustomToolbar.ToolbarClickListener {
        // The right action appears only when updateToolbar enabled it, and it opens the editor.
        override fun onRightActionClick(v: View) {
            super.onRightActionClick(v)
            onEditClicked()
        }

        override fun onBackClick() {
            super.onBackClick()
            finish()
        }
    }



    // Intent Factory

    companion object {
        private fun baseIntent(context: Context) = Intent(context, EventDetailActivity::class.java)

        /**
         * Both extras are always put, even when null, and setupContent prefers eventOccurrence
         * over eventOccurrenceId.
         */
        fun newIntent(context:Context, id:String?=null, eventOccurrence:EventOccurrence?=null) =
            baseIntent(context).apply {
                putExtra("eventOccurrenceId", id)
                putExtra("eventOccurrence", eventOccurrence)
            }
    }
}
