/*
 * Shows a list of profile items, rendering each Family as a row with its name and caregiver and
 * student counts, and each other item as a fixed send-a-message row. Families and other items are
 * grouped under separate sticky headers through the header id and header binding methods. The view
 * type chosen per item decides both the layout and which FamilyItemListener callback a tap
 * triggers.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Family
import com.fenvenix.moment2.datatypes.ProfileItem
import com.fenvenix.moment2.datatypes.SendAMessage
import com.fenvenix.moment2.utils.getQuantityString
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

class FamiliesAdapter(private val context: Context, private val items: List<ProfileItem>, private val listener: FamilyItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    // Creates the sticky header view holder
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_orange_header, parent, false)
        return ViewHolderHeader(view)
    }

    // Binds the sticky header title for the item at the given position
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Family items get the family title, and every other item gets the contact title.
        val item = items[position]
        (holder as ViewHolderHeader).headerTextView.text = context.getString(
                if (item is Family) R.string.family
                else R.string.contact_moment_capital
        )
    }

    // Header id: families share one header, everything else another
    override fun getHeaderId(position: Int): Long {
        // Adjacent positions with equal ids share one header. For example, [Family, Family,
        // SendAMessage] gives ids 0, 0, 1, which makes two headers.
        return (if (items[position] is Family) 0 else 1).toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Returns -1 for items that are neither kind. onCreateViewHolder treats -1 like
        // SendAMessage, since it checks only for 0.
        return if (item is Family) 0 else if (item is SendAMessage) 1 else -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only family rows bind data; the send-a-message row has nothing to fill.
        when (holder.itemViewType) {
            0 -> bindFamily(holder as ViewHolder, items[position] as Family)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutRes = if (viewType == 0) R.layout.item_family else R.layout.item_send_a_message

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(layoutRes, parent, false)

        val viewHolder = if (viewType == 0) ViewHolder(view)
        else SendAMessageViewHolder(view)

        // The listener is set once per holder, and the position is read at click time, so it
        // follows moved items. NO_POSITION, which occurs while a row is being removed, is ignored.
        viewHolder.itemView.setOnClickListener {
            if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                // The viewType captured at creation picks the callback.
                if (viewType == 0) {
                    val family = items[viewHolder.adapterPosition] as Family
                    listener.onFamilyClicked(family)
                } else {
                    listener.onSendMessageClicked()
                }
            }
        }
        return viewHolder
    }

    private fun bindFamily(holder: ViewHolder, family: Family) {

        holder.nameTextView.text = family.name
        // A null list counts as zero before pluralizing.
        holder.caregiverCountTextView.text = context.getQuantityString(R.plurals.caregiver_count, family.caregivers?.size ?: 0)
        holder.studentCountTextView.text = context.getQuantityString(R.plurals.student_count, family.students?.size ?: 0)
    }

    /**
     * Implemented by the host to react to taps on family rows and on the send-a-message row.
     */
    interface FamilyItemListener {
        fun onFamilyClicked(family: Family)
        fun onSendMessageClicked()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.family_textview_name)
        lateinit var nameTextView: TextView

        @BindView(R.id.family_textview_studentcount)
        lateinit var studentCountTextView: TextView

        @BindView(R.id.family_textview_caregivercount)
        lateinit var caregiverCountTextView: TextView

        init {

            ButterKnife.bind(this, itemView)
        }
    }

    /**
     * Has no fields because its row is never bound.
     */
    class SendAMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.header_textview)
        lateinit var headerTextView: TextView
        init {

            ButterKnife.bind(this, itemView)
        }
    }
}
