/*
 * Shows one calendar month of event occurrences as marks on a calendar and as a list with sticky
 * headers. onViewCreated builds the adapter over the shared occurrences list, wires the views and
 * starts a load. loadEvents picks the single-roster or the all-rosters request for the calendar's
 * month. Each reply goes through applyEvents, which replaces the list and calls refreshList to
 * mark days and toggle the stub. Roster broadcasts, the calendar listener, the checkbox and a
 * RESULT_OK from the edit or detail screen each start another load.
 */
package com.fenvenix.moment2.modules.events

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.ContentLoadingProgressBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.marcohc.robotocalendar.RobotoCalendarView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds.EVENTS_CALENDAR_VIEW
import com.fenvenix.moment2.ViewIds.EVENTS_PROGRESS_BAR
import com.fenvenix.moment2.ViewIds.EVENTS_RECYCLER_VIEW
import com.fenvenix.moment2.ViewIds.EVENTS_SHOW_ONLY_MY_EVENTS
import com.fenvenix.moment2.ViewIds.EVENTS_SLIDER_IMAGE_VIEW
import com.fenvenix.moment2.ViewIds.EVENTS_SLIDING_PANEL_LAYOUT
import com.fenvenix.moment2.ViewIds.EVENTS_STUB
import com.fenvenix.moment2.core.BaseFragment
import com.fenvenix.moment2.datatypes.EventOccurrence
import com.fenvenix.moment2.datatypes.responseclasses.AllEventOccurrencesResponse
import com.fenvenix.moment2.datatypes.responseclasses.EventOccurrencesResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.formatIsoDate
import com.fenvenix.moment2.utils.getRoster
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.parseLocalDate
import com.fenvenix.moment2.utils.parseLocalDateTime
import com.fenvenix.moment2.utils.show
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import org.joda.time.LocalDate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.Date

class EventsFragment : BaseFragment() {
    companion object {
        /**
         * Request code shared by the edit and detail screens; a RESULT_OK for it reloads the
         * current month.
         */
        private const val EVENT_CHANGED = 789
        private const val ROSTER_CHANGED = "rosterChanged"

        /** Roster id for which the occurrences of all rosters are loaded. */
        private const val ALL_ROSTERS_ID = -99

        fun create(): EventsFragment = EventsFragment()
    }

    /**
     * First day of the month of the last applied reply, parsed from its startDate. refreshList
     * compares it to the calendar, so a reply for a month no longer shown is not listed.
     */
    private var selectedDate: LocalDate? = null
    private lateinit var eventsAdapter: EventsAdapter

    private val occurrenceListener = object : EventsAdapter.OnEventClickListener {
        override fun onEventClick(occurrence: EventOccurrence) = startEventDetailActivity(occurrence)
    }
    /**
     * The same list instance is handed to EventsAdapter. It is therefore changed in place with
     * clear and addAll, followed by notifyDataSetChanged, and never replaced.
     */
    private val occurrences: ArrayList<EventOccurrence> = arrayListOf()

    /**
     * Lazy so the ViewStub is inflated at most once; inflating a stub removes it from the
     * hierarchy, so a second lookup and inflate would fail.
     */
    private val stubView: View by lazy { requireView().findViewById<ViewStub>(EVENTS_STUB).inflate() }
    /**
     * Lazy because requireContext() works only once the fragment is attached; it is first used in
     * onAttach.
     */
    private val broadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(requireContext())
    }
    private var rosterId = 0
    /**
     * Kept so the next load can cancel the still-running request of the same kind before starting
     * a new one.
     */
    private var pendingEventsCall: Call<EventOccurrencesResponse>? = null
    private var pendingAllEventsCall: Call<AllEventOccurrencesResponse>? = null

    private val rosterChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ROSTER_CHANGED -> {
                    // Re-reads the roster rather than taking it from the intent, then switches the
                    // adapter between ALL and ROSTER before reloading.
                    rosterId = getRoster().id
                    val adapterType = if (rosterId == ALL_ROSTERS_ID) EventFilter.ALL else EventFilter.ROSTER
                    eventsAdapter.type = adapterType
                    refreshEvents(rosterId)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rosterId = getRoster().id
        val adapterType = if (rosterId == ALL_ROSTERS_ID) EventFilter.ALL else EventFilter.ROSTER
        // The adapter must exist before setupViews, which attaches it to the RecyclerView and the
        // sticky header decoration, and before refreshEvents notifies it.
        eventsAdapter = EventsAdapter(context, adapterType, occurrences, occurrenceListener)
        setupViews()
        refreshEvents(rosterId)
        val calendarView = view.findViewById<RobotoCalendarView>(EVENTS_CALENDAR_VIEW)
        // Panel sizing needs measured heights, which are known only after layout, so it is
        // deferred to CalendarLayoutListener.
        calendarView.viewTreeObserver.addOnGlobalLayoutListener(CalendarLayoutListener(calendarView, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            EVENT_CHANGED -> if (resultCode == Activity.RESULT_OK) {
                refreshEvents(rosterId)
            }
        }
    }

    fun openNewEvent() = startEventEditActivity()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration here is paired with unregistration in onDetach, so roster broadcasts reach
        // the fragment only while it is attached.
        registerRosterReceiver()
    }

    override fun onDetach() {
        super.onDetach()
        broadcastManager.unregisterReceiver(rosterChangedReceiver)
    }

    /**
     * Requests one roster's occurrences between startDate and endDate, passing the only-my-events
     * checkbox state. The progress bar is shown here and hidden by applyEvents.
     */
    private fun loadMyEvents(rosterId: Int, startDate: String, endDate: String) {
        val progressBar = requireView().findViewById<ContentLoadingProgressBar>(EVENTS_PROGRESS_BAR)
        progressBar.visibility = View.VISIBLE

        // Retrofit reports a cancelled call through onFailure, which skips it, so the old reply
        // never reaches applyEvents. Any other failure clears the list, as a reply with no body
        // does.
        pendingEventsCall?.cancel()
        val showOnlyMyEvents = requireView().findViewById<AppCompatCheckBox>(EVENTS_SHOW_ONLY_MY_EVENTS).isChecked

        // If the service returns null, nothing is enqueued and pendingEventsCall becomes null.
        pendingEventsCall = ApiClient.apiService.getEventOccurrences(rosterId, startDate, endDate, showOnlyMyEvents)?.apply {
            enqueue(object : Callback<EventOccurrencesResponse> {
                override fun onResponse(call: Call<EventOccurrencesResponse>, response: Response<EventOccurrencesResponse>) {
                    applyEvents(startDate, response.body()?.getOccurrences())
                }

                override fun onFailure(call: Call<EventOccurrencesResponse>, t: Throwable) {
                    if (!call.isCanceled) applyEvents(startDate, null)
                }
            })
        }
    }

    /**
     * Follows the same flow as loadMyEvents for the all-rosters request, with its own pending call
     * to cancel.
     */
    private fun loadAllMyEvents(startDate: String, endDate: String) {
        val progressBar = requireView().findViewById<ContentLoadingProgressBar>(EVENTS_PROGRESS_BAR)
        progressBar.visibility = View.VISIBLE
        pendingAllEventsCall?.cancel()
        val showOnlyMyEvents = requireView().findViewById<AppCompatCheckBox>(EVENTS_SHOW_ONLY_MY_EVENTS).isChecked

        pendingAllEventsCall = ApiClient.apiService.getMyEventOccurrences(startDate, endDate, showOnlyMyEvents)?.apply {
            enqueue(object : Callback<AllEventOccurrencesResponse> {
                override fun onResponse(call: Call<AllEventOccurrencesResponse>, response: Response<AllEventOccurrencesResponse>) {
                    applyEvents(startDate, response.body()?.getAllOccurrences())
                }

                override fun onFailure(call: Call<AllEventOccurrencesResponse>, t: Throwable) {
                    if (!call.isCanceled) applyEvents(startDate, null)
                }

            })
        }
    }

    private fun getCalendarDate() = LocalDate(requireView().findViewById<RobotoCalendarView>(EVENTS_CALENDAR_VIEW).date)


    /**
     * Loads the month containing the calendar's date, from its 1st up to the 1st of the next
     * month. For example, a calendar on day 17 of month 5 requests day 1 of month 5 to day 1 of
     * month 6. If either bound cannot be formatted, no request starts.
     */
    private fun loadEvents(rosterId: Int) {
        val startMonth = getCalendarDate().withDayOfMonth(1)
        val startDate = startMonth.formatIsoDate()
        val endDate = startMonth.plusMonths(1).formatIsoDate()
        if (startDate == null || endDate == null) return

        // ALL_ROSTERS_ID selects the all-rosters request; any other id is sent as the roster to
        // load.
        if (rosterId == ALL_ROSTERS_ID) {
            loadAllMyEvents(startDate, endDate)
        } else {
            loadMyEvents(rosterId, startDate, endDate)
        }
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(EVENTS_RECYCLER_VIEW).apply {
            adapter = eventsAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(StickyRecyclerHeadersDecoration(eventsAdapter))
        }

        requireView().findViewById<RobotoCalendarView>(EVENTS_CALENDAR_VIEW).apply {
            // The override taking a month index and year reloads for the calendar's date; the one
            // taking a Date scrolls the list to that day.
            setRobotoCalendarListener(object : RobotoCalendarView.b {
                override fun a(monthIndex: Int, year: Int) {
                    loadEvents(rosterId)
                }

                override fun b(date: Date) {
                    scrollToDate(LocalDate(date.time))
                }
            })
        }

        requireView().findViewById<ImageView>(EVENTS_SLIDER_IMAGE_VIEW).apply {
            setOnClickListener { togglePanel() }
        }

        requireView().findViewById<AppCompatCheckBox>(EVENTS_SHOW_ONLY_MY_EVENTS).apply {
            // Clicking the checkbox reloads, since both requests read its state only when they are
            // sent.
            setOnClickListener { loadEvents(rosterId) }
        }
    }

    private fun refreshList() {
        // The list is shown only when there are occurrences and selectedDate has the calendar's
        // month and year. For example, a reply for month 5 that arrives after the calendar moved
        // to month 6 shows the stub instead.
        if (occurrences.isNotEmpty() && selectedDate?.monthOfYear == getCalendarDate().monthOfYear && selectedDate?.year == getCalendarDate().year) {
            markCalendarDays(occurrences)
            requireView().findViewById<RecyclerView>(EVENTS_RECYCLER_VIEW).scrollToPosition(0)
            stubView.hide()
        } else {
            stubView.show()
        }
        // Runs in both branches, so the adapter reflects the list either way.
        eventsAdapter.notifyDataSetChanged()
    }

    private fun applyEvents(startDate: String, events: List<EventOccurrence>?) {
        // Uses view?. rather than requireView(), so a reply arriving after the view is gone
        // changes nothing. All updates sit inside this block and run only when the progress bar is
        // found.
        view?.findViewById<ContentLoadingProgressBar>(EVENTS_PROGRESS_BAR)?.apply {
            this@apply.visibility = View.GONE

            occurrences.clear()
            // A null list, from a failure or an empty body, leaves occurrences empty.
            occurrences.addAll(events ?: emptyList())
            selectedDate = startDate.parseLocalDate()

            refreshList()
        }
    }

    private fun registerRosterReceiver() {
        val intentFilter = IntentFilter().apply { addAction(ROSTER_CHANGED) }
        broadcastManager.registerReceiver(rosterChangedReceiver, intentFilter)
    }

    private fun refreshEvents(rosterId: Int) {
        // Clearing first drops the previous rows at once instead of showing them until the reply
        // arrives.
        occurrences.clear()
        eventsAdapter.notifyDataSetChanged()
        loadEvents(rosterId)
    }

    private fun scrollToDate(selectedDate: LocalDate) {
        // Finds the first occurrence, in list order, dated on or after the chosen day. Dates that
        // fail to parse are passed over, and -1 means no scroll.
        val scrollTo = occurrences.indexOfFirst {
            val currentEventDate = it.occurrenceDate.parseLocalDateTime()?.toLocalDate()
            currentEventDate != null && currentEventDate >= selectedDate
        }

        if (scrollTo != -1) {
            requireView().findViewById<RecyclerView>(EVENTS_RECYCLER_VIEW).apply {
                val layoutManager = layoutManager as LinearLayoutManager
                // Offset 0 puts the found row at the top of the list.
                layoutManager.scrollToPositionWithOffset(scrollTo, 0)
            }
        }
    }

    private fun togglePanel() {
        requireView().findViewById<SlidingUpPanelLayout>(EVENTS_SLIDING_PANEL_LAYOUT).apply {
            // Any state other than EXPANDED, such as COLLAPSED or ANCHORED, expands the panel.
            panelState = if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                SlidingUpPanelLayout.PanelState.COLLAPSED
            } else {
                SlidingUpPanelLayout.PanelState.EXPANDED
            }
        }
    }

    private fun startEventEditActivity() = startActivityForResult(EventEditActivity.newIntent(requireContext(), isCreateEvent = true), EVENT_CHANGED)

    private fun startEventDetailActivity(occurrence: EventOccurrence) = startActivityForResult(EventDetailActivity.newIntent(requireContext(), eventOccurrence = occurrence), EVENT_CHANGED)

    /**
     * Marks each occurrence's day with one category, in priority order. A holiday among same-dated
     * occurrences comes first, then the occurrence's own overlapsWithHoliday, then more than one
     * occurrence with that date, and otherwise a single one. For example, two non-holiday
     * occurrences with equal dates and no overlap get MULTIPLE.
     */
    private fun markCalendarDays(occurrences: List<EventOccurrence>) {
        occurrences.forEach { occurrence ->
            val cal = Calendar.getInstance()
            val calDate = occurrence.occurrenceDate.parseLocalDateTime()!!

            // Grouping compares occurrenceDate strings exactly, so occurrences on the same day at
            // different times are not counted together.
            val multipleOccurrences = occurrences.filter { it.occurrenceDate == occurrence.occurrenceDate }
            val holiday = multipleOccurrences.firstOrNull { it.event?.isHoliday == true }
            val isHoliday = holiday != null

            // Joda's monthOfYear is 1-based while java.util.Calendar months are 0-based, hence the
            // minus one.
            cal.set(calDate.year, calDate.monthOfYear - 1, calDate.dayOfMonth)
            requireView().findViewById<RobotoCalendarView>(EVENTS_CALENDAR_VIEW).run {
                when {
                    isHoliday -> o(cal, com.marcohc.robotocalendar.a.HOLIDAY)
                    occurrence.overlapsWithHoliday == true -> o(cal, com.marcohc.robotocalendar.a.EVENT_IN_HOLIDAY)
                    multipleOccurrences.size > 1 -> o(cal, com.marcohc.robotocalendar.a.MULTIPLE)
                    else -> o(cal, com.marcohc.robotocalendar.a.SINGLE)
                }
            }
        }
    }
}
