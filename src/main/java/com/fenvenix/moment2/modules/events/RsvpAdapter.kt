/*
 * Shows event attendees in a RecyclerView, grouped under sticky headers by response status. The
 * constructor joins the three lists into one items list and builds localized status and count
 * labels keyed by response status string. Every bind method then looks up an attendee by its
 * adapter position in that combined list. Header ids come from each item's responseStatus. A tap
 * on a row passes the attendee's id, not its position, to the listener.
 */
package com.fenvenix.moment2.modules.events

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.fenvenix.moment2.OnIndexSelectedListener
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Attendee
import java.util.ArrayList

class RsvpAdapter(
    private val context: Context,
    private val attendees: List<Attendee>?,
    private val noResponseAttendees: List<Attendee>?,
    private val declinedAttendees: List<Attendee>?,
    private val listener: AttendeeListener
): RecyclerView.Adapter<RsvpAdapter.MemberViewHolder>(), StickyRecyclerHeadersAdapter<RsvpAdapter.HeaderViewHolder> {

    interface AttendeeListener: OnIndexSelectedListener

    /**
     * Both maps are keyed by "accepted", "declined" and "needsAction". onBindHeaderViewHolder
     * reads them with an item's raw responseStatus, so any other status gets null label text.
     */
    private val statusLabels = ArrayMap<String, String>(3)
    private val countLabels = ArrayMap<String, String>(3)

    private val items = ArrayList<Attendee>()
    private val contactLabel = context.getString(R.string.contact)
    private val resources: Resources? = context.resources
    fun getListener(): AttendeeListener = listener

    init {
        // Throws if any of the three lists is null. Items are concatenated in this order
        // (attendees, no response, declined), and every position used below indexes this combined
        // list.
        items.addAll(attendees!!)
        items.addAll(noResponseAttendees!!)
        items.addAll(declinedAttendees!!)

        statusLabels.put("accepted", context.getString(R.string.attending))
        statusLabels.put("declined", context.getString(R.string.not_attending))
        statusLabels.put("needsAction", context.getString(R.string.maybe))

        // Counts come from the size of each source list, not from the items' statuses. For
        // example, three entries in attendees give getQuantityString(rsvp_count, 3, 3) under
        // "accepted".
        countLabels.put("accepted", resources?.getQuantityString(R.plurals.rsvp_count, attendees?.size ?: 0, attendees?.size ?: 0))
        countLabels.put("declined", resources?.getQuantityString(R.plurals.rsvp_count, declinedAttendees?.size ?: 0, declinedAttendees?.size ?: 0))
        countLabels.put("needsAction", resources?.getQuantityString(R.plurals.rsvp_count, noResponseAttendees?.size ?: 0, noResponseAttendees?.size ?: 0))
    }

    /**
     * This is initialized after the init block, in declaration order, and is read only when rows
     * are bound.
     */
    private val highlightColor = ContextCompat.getColor(context, R.color.dusty_orange)
    private val mutedColor = ContextCompat.getColor(context, R.color.greyish_brown)

    class MemberViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        lateinit var profileImageView: ProfileImageView
        lateinit var nameTextView: TextView
        lateinit var descriptionTextView: TextView
    }

    class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        lateinit var statusTextView: TextView
        lateinit var countTextView: TextView
    }

    companion object {
        // Sticky header ids, one per response status
        private val TYPE_ACCEPTED = 0
        private val TYPE_DECLINED = 1
        private val TYPE_NEEDS_ACTION = 2
    }

    override fun getItemCount(): Int = items.size

    private fun bindMemberView(holder: MemberViewHolder, attendee: Attendee) {
        holder.profileImageView.bind(attendee)
        // Falls back to the email when displayName is null or empty.
        holder.nameTextView.text = if (!TextUtils.isEmpty(attendee.displayName)) attendee.displayName else attendee.email
        // An id of 0 gives a muted row: the description is GONE, the image is INVISIBLE so it
        // still takes its space, and the name uses mutedColor.
        holder.descriptionTextView.visibility = if (attendee.id == 0) View.GONE else View.VISIBLE
        holder.profileImageView.visibility = if (attendee.id == 0) View.INVISIBLE else View.VISIBLE
        holder.nameTextView.setTextColor(if (attendee.id == 0) mutedColor else highlightColor)
        // Uses the contact label when title is null or empty.
        holder.descriptionTextView.text = if (TextUtils.isEmpty(attendee.title)) contactLabel else attendee.title
    }

    // StickyRecyclerHeadersAdapter implementation

    override fun getHeaderId(position: Int): Long = when (items[position].responseStatus) {
        "accepted" -> TYPE_ACCEPTED
        "declined" -> TYPE_DECLINED
        else -> TYPE_NEEDS_ACTION
    }.toLong()

    /**
     * The header view is inflated without attaching it to the parent. Its two text views are
     * filled later in onBindHeaderViewHolder.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        LayoutInflater.from(context).inflate(R.layout.item_rsvp_header, parent, false).let {
            return HeaderViewHolder(it).apply {
                statusTextView = it.findViewById(R.id.rsvpheader_textview_status)
                countTextView = it.findViewById(R.id.rsvpheader_textview_count)
            }
        }
    }

    /**
     * The labels use the raw status string, while getHeaderId sends every unknown status to
     * TYPE_NEEDS_ACTION. So a status such as null shares header id 2 but shows null text.
     */
    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        with (items[position]) {
            holder.statusTextView.text = statusLabels[responseStatus]
            holder.countTextView.text = countLabels[responseStatus]
        }
    }

    // RecyclerView implementation

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        LayoutInflater.from(context).inflate(R.layout.item_member, parent, false).let {
            return MemberViewHolder(it).apply {
                profileImageView = it.findViewById(R.id.member_imageview_profile)
                nameTextView = it.findViewById(R.id.member_textview_name)
                descriptionTextView = it.findViewById(R.id.member_textview_description)

                // adapterPosition is -1 while the holder has no valid position, for example during
                // removal. The check keeps items from being indexed with -1.
                itemView.setOnClickListener { _ ->
                    if (adapterPosition != -1 && listener != null) {
                        // Sends the attendee id, so the listener gets an id and not a row index.
                        listener.onIndexSelected(items[adapterPosition].id)
                    }
                }
            }
        }
    }

    /**
     * The position indexes the combined list: attendees first, then no response, then declined.
     */
    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        bindMemberView(holder, items[position])
    }
}
