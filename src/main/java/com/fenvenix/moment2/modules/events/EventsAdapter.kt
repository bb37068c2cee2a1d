/*
 * Feeds a RecyclerView with event occurrences grouped under sticky date headers. The row callbacks
 * and the sticky-header callbacks (getHeaderId, onCreateHeaderViewHolder, onBindHeaderViewHolder)
 * all read the shared items list by position. Each row is filled by bindEvent, whose output
 * depends on the current type filter and on the occurrence's holiday flags. A tapped row reaches
 * the listener with the occurrence found at tap time.
 */
package com.fenvenix.moment2.modules.events

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseAdapter
import com.fenvenix.moment2.datatypes.Event
import com.fenvenix.moment2.datatypes.EventOccurrence
import com.fenvenix.moment2.utils.formatFullDateTime
import com.fenvenix.moment2.utils.formatShortDateTime
import com.fenvenix.moment2.utils.formatTimeOfDay
import com.fenvenix.moment2.utils.formatWeekday
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.parseDateToMillis
import com.fenvenix.moment2.utils.parseLocalDateTime
import com.fenvenix.moment2.utils.setVisible
import com.fenvenix.moment2.utils.show
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

/**
 * items is indexed directly in every callback and on click, so any change to it needs a matching
 * notify call. type is a var and only affects rows bound after it changes.
 */
class EventsAdapter(
    private val context: Context?,
    var type: EventFilter,
    val items: ArrayList<EventOccurrence>,
    val listener: OnEventClickListener
) : BaseAdapter<Event>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_event, parent, false)
        val holder = ViewHolder(itemView)
        // The listener is attached once per holder, not on every bind, and looks up the item from
        // the holder's position when tapped.
        attachClickListener(holder)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        bindEvent(holder as ViewHolder, item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Header id derived from the occurrence date
    override fun getHeaderId(i: Int): Long {
        // Occurrences whose dates parse to the same millis get the same id, and adjacent rows with
        // equal ids share one header. A date stays under a single header only if its occurrences
        // sit together in items.
        return items[i].occurrenceDate.parseDateToMillis()
    }

    // Creates the date header view
    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup?): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup?.context)
        val itemView = inflater.inflate(R.layout.item_event_header, viewGroup, false)
        return HeaderViewHolder(itemView)
    }

    // Binds weekday and date into the header
    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?, i: Int) {
        val item = items[i]
        val dateTime = item.occurrenceDate.parseLocalDateTime()

        val headerViewHolder = viewHolder as HeaderViewHolder
        // The day view gets the weekday and the date view the full date and time of the occurrence
        // at position i.
        headerViewHolder.dayTextView.text = dateTime?.toLocalDate().formatWeekday()
        headerViewHolder.dateTextView.text = dateTime.formatFullDateTime()
    }

    private fun bindEvent(holder: ViewHolder, item: EventOccurrence) {
        val event = item.event
        val roster = event?.rosters?.firstOrNull()
        val rosterName = roster?.name
        val schoolName = roster?.school?.name

        val start = item.timeRange?.lower.parseLocalDateTime()
        val end = item.timeRange?.upper.parseLocalDateTime()

        val startString: String?
        val endString: String?
        if (start != null && start.toLocalDate() == end?.toLocalDate()) {
            startString = start.toLocalTime().formatTimeOfDay()
            endString = end?.toLocalTime().formatTimeOfDay()
        } else {
            startString = start.formatShortDateTime()
            endString = end.formatShortDateTime()
        }
        holder.titleTextView.text = item.name
        holder.timeTextView.text = "$startString - $endString"

        // Names appear only under the ALL filter and only when the first roster has both names.
        // Otherwise the group is hidden, so a recycled row never keeps an earlier row's names.
        if (EventFilter.ALL == type && schoolName != null && rosterName != null) {
            holder.schoolInfoView.show()
            holder.rosterNameTextView.text = rosterName
            holder.schoolNameTextView.text = schoolName
        } else {
            holder.schoolInfoView.hide()
        }

        // The overlap check wins when both flags are set. Each branch sets both icons so a
        // recycled row is fully reset: cancelled title plus holiday drawable, holiday icon only,
        // or the standard indicator.
        if (item.overlapsWithHoliday == true) {
            // The prefix string is a format pattern taking the name. With no context the plain
            // name set above stays.
            context?.getString(R.string.cancelled_event_prefix)?.let {
                holder.titleTextView.text = String.format(it, item.name)
            }
            holder.holidayIndicatorImageView.hide()
            holder.indicatorImageView.show()
            holder.timeTextView.show()
            holder.indicatorImageView.setImageResource(R.drawable.event_holiday_indicator)
        } else if (event?.isHoliday == true) {
            holder.holidayIndicatorImageView.show()
            holder.indicatorImageView.hide()
            holder.timeTextView.hide()
        } else {
            holder.holidayIndicatorImageView.hide()
            holder.indicatorImageView.show()
            holder.timeTextView.show()
            holder.indicatorImageView.setImageResource(R.drawable.event_indicator)
        }
        // Runs last, so it overrides the branches above: the time shows only when isAllDay is
        // exactly false, and null hides it.
        holder.timeTextView.setVisible(item.isAllDay == false)
    }

    private fun attachClickListener(holder: ViewHolder) {
        holder.itemView.setOnClickListener { v: View? ->
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                listener.onEventClick(items[holder.adapterPosition])
            }
        }
    }

    interface OnEventClickListener {
        fun onEventClick(occurrence: EventOccurrence)
    }

    /**
     * ButterKnife.bind in init fills these lateinit views through
     * EventsAdapter$ViewHolder_ViewBinding, using the id on each field.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            ButterKnife.bind(this, itemView)
        }

        @BindView(R.id.eventItemTitleTextView)
        lateinit var titleTextView: TextView

        @BindView(R.id.eventItemTimeTextView)
        lateinit var timeTextView: TextView

        @BindView(R.id.eventItemSchoolInfoGroup)
        lateinit var schoolInfoView: Group

        @BindView(R.id.eventItemRosterNameTextView)
        lateinit var rosterNameTextView: TextView

        @BindView(R.id.eventItemSchoolNameTextView)
        lateinit var schoolNameTextView: TextView

        @BindView(R.id.eventItemIndicatorImageView)
        lateinit var indicatorImageView: ImageView

        @BindView(R.id.eventItemHolidayIndicatorImageView)
        lateinit var holidayIndicatorImageView: ImageView
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            ButterKnife.bind(this, itemView)
        }

        @BindView(R.id.item_event_header_textview_day)
        lateinit var dayTextView: TextView

        @BindView(R.id.item_event_header_textview_date)
        lateinit var dateTextView: TextView
    }
}
