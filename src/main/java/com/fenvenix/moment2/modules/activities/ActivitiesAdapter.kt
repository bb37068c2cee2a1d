/*
 * Shows notifications in a RecyclerView with one row layout and turns taps and scrolling into
 * calls on the listener. onCreateViewHolder inflates a row and attaches a click handler that
 * chooses a primary or secondary action. onBindViewHolder fills the row through bindNotification
 * and asks for another page as the end of the list approaches. The items list is the caller's own
 * ArrayList, held by reference, so removeItem changes it for both sides.
 */
package com.fenvenix.moment2.modules.activities

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.OnRefreshListener
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Notification
import com.fenvenix.moment2.datatypes.NotificationType.*
import com.fenvenix.moment2.utils.formatTimeAgo
import org.joda.time.LocalDateTime

class ActivitiesAdapter(
    private val context: Context,
    private val items: ArrayList<Notification>,
    private val listener: ActivitiesListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each callback receives the holder's adapter position at the moment of the tap or removal.
     * onRefresh, inherited from OnRefreshListener, drives paging.
     */
    interface ActivitiesListener : OnRefreshListener {
        fun onPrimaryAction(position: Int)
        fun onSecondaryAction(position: Int)
        fun onItemRemoved(position: Int)
    }

    /**
     * Lazy, so the colour is looked up from the context once, on the first row that needs it.
     */
    private val unseenColor by lazy {
        ContextCompat.getColor(context, R.color.very_light_pink_four)
    }

    /**
     * ButterKnife.bind in init fills the lateinit fields from the inflated view, so every id below
     * must exist in item_activity.
     */
    class ViewHolderActivity(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.item_inbox_chat_textview_body)
        lateinit var headerTextView: TextView

        @BindView(R.id.item_inbox_chat_date)
        lateinit var dateTextView: TextView

        @BindView(R.id.item_inbox_activity_imageview_icon)
        lateinit var profileImageView: ProfileImageView

        @BindView(R.id.item_inbox_activity_imageview_icon_border)
        lateinit var profileImageBorderView: View

        @BindView(R.id.item_inbox_activity_imageview_post_badge)
        lateinit var postBadge: View

        @BindView(R.id.item_inbox_activity_view_new_badge)
        lateinit var newMessageBadge: View

        @BindView(R.id.item_inbox_activity_layout_root)
        lateinit var rootLayout: View

        init {
            ButterKnife.bind(this, view)
        }
    }

    //region Adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_activity, parent, false
        )
        val viewHolderActivity: ViewHolderActivity = view.let(::ViewHolderActivity)
        viewHolderActivity.itemView.setOnClickListener {
            // adapterPosition is NO_POSITION while a row is being removed or before layout, and
            // indexing items with it would throw, so such taps are dropped.
            if (viewHolderActivity.adapterPosition != RecyclerView.NO_POSITION) {
                val notification = items[viewHolderActivity.adapterPosition]
                // Types in the first list always go to onPrimaryAction and those in the second
                // always go to onSecondaryAction, ignoring isActionRequired. Any other type, for
                // example MOMENT_EVENT_CANCELLED, falls back on isActionRequired.
                when (notification.getType()) {
                    MANUAL_MEMBERSHIP_INVITATION, WAIT_LIST_INVITATION, PAYMENT_METHOD_DOES_NOT_EXISTS, PAYMENT_FAILED,
                    SCHOOL_SUBSCRIPTION_GRACE_PERIOD_STARTED, SCHOOL_SUBSCRIPTION_GRACE_PERIOD_ABOUT_TO_END,
                    SCHOOL_SUBSCRIPTION_GRACE_PERIOD_END, SCHOOL_SUBSCRIPTION_PAYMENT_FAILED -> listener.onPrimaryAction(
                        viewHolderActivity.adapterPosition
                    )
                    PAYMENT_CANCELLED_BY_ADMIN, PAYMENT_SUCCESSFUL, REFUND_SUCCESSFUL,
                    ADDED_AS_ROSTER_ADMIN, ADDED_AS_SCHOOL_ADMIN, ADDED_TO_FAMILY,
                    ADDED_TO_ROSTER, LIKED_YOUR_POST, POSTED_AN_IMPORTANT_POST,
                    COMMENTED_ON_YOUR_POST, COMMENTED_ON_A_POST_YOU_COMMENTED,
                    CHAT_NEW_MESSAGE, POSTED_A_PRIVATE_POST_FOR_YOU, MOMENT_EVENT_UPDATED,
                    MOMENT_EVENT_CREATED, MOMENT_EVENT_REMINDER -> listener.onSecondaryAction(
                        viewHolderActivity.adapterPosition
                    )
                    else -> {
                        if (notification.isActionRequired) {
                            listener.onPrimaryAction(viewHolderActivity.adapterPosition)
                        } else listener.onSecondaryAction(viewHolderActivity.adapterPosition)
                    }
                }
            }
        }
        return viewHolderActivity
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val notification: Notification = items[position]
        // The cast holds because onCreateViewHolder creates a ViewHolderActivity whatever the
        // viewType.
        bindNotification(holder as ViewHolderActivity, notification)
        // Ask for the next page shortly before the end of the list
        if (position + 5 == items.size) {
            // The check is exact equality. With 20 items it fires when position 15 is bound, and
            // again whenever that row is bound anew.
            listener.onRefresh()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    //endregion

    fun removeItem(position: Int) {
        // The item is removed before notifyItemRemoved so that getItemCount already matches what
        // RecyclerView expects. An out-of-range position makes removeAt throw.
        items.removeAt(position)
        notifyItemRemoved(position)
        // The listener gets the old position, which now points at the following item or past the
        // end.
        listener.onItemRemoved(position)
    }

    /**
     * Rows are recycled, so everything that varies is set on each bind. The badge and border are
     * reset to GONE and only the post branch shows them again, and both branches set the
     * background.
     */
    private fun bindNotification(holder: ViewHolderActivity, notification: Notification) {
        val user = notification.actor
        val message = notification.message
        // timestamp is taken as seconds and scaled to epoch milliseconds. For example, 90 becomes
        // 90000 ms, which LocalDateTime reads in the default time zone.
        val dateTime = LocalDateTime((notification.timestamp * 1000).toLong())
        holder.dateTextView.text = dateTime.formatTimeAgo()
        holder.headerTextView.text = message
        holder.newMessageBadge.visibility = if (notification.isSeen) View.GONE else View.VISIBLE
        holder.postBadge.visibility = View.GONE
        holder.profileImageBorderView.visibility = View.GONE
        // isActionRequired outranks the type: such a row gets the action icon and the unseen
        // colour, whatever its type.
        if (notification.isActionRequired) {
            holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_arn)
            holder.rootLayout.setBackgroundColor(unseenColor)
        } else {
            when (notification.getType()) {
                PAYMENT_CANCELLED_BY_ADMIN,
                PAYMENT_FAILED, PAYMENT_METHOD_DOES_NOT_EXISTS, NEW_SCHEDULED_PAYMENT,
                PAYMENT_SUCCESSFUL, REFUND_SUCCESSFUL, ROSTER_INSTALLMENT_PLAN_UPDATED ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_payment)
                SCHOOL_SUBSCRIPTION_GRACE_PERIOD_STARTED, SCHOOL_SUBSCRIPTION_GRACE_PERIOD_ABOUT_TO_END,
                SCHOOL_SUBSCRIPTION_GRACE_PERIOD_END, SCHOOL_SUBSCRIPTION_PAYMENT_FAILED ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_payment)
                WAIT_LIST_INVITATION, ADDED_AS_SCHOOL_ADMIN,
                ADDED_AS_ROSTER_ADMIN, ADDED_TO_ROSTER ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_class)
                ADDED_TO_FAMILY ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_family)
                MOMENT_EVENT_CREATED, MOMENT_EVENT_REMINDER, MOMENT_EVENT_UPDATED,
                MOMENT_EVENT_CANCELLED ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_event)
                // Only these post types pass the actor to the profile view and show the border and
                // post badge. The generic post icon is set first.
                POSTED_AN_IMPORTANT_POST, LIKED_YOUR_POST, COMMENTED_ON_YOUR_POST, COMMENTED_ON_A_POST_YOU_COMMENTED -> {
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_post)
                    holder.profileImageView.bind(user)
                    holder.profileImageBorderView.visibility = View.VISIBLE
                    holder.postBadge.visibility = View.VISIBLE
                }
                else -> holder.profileImageView.setImageResource(R.drawable.ic_activity_invited_to_moment)
            }
            holder.rootLayout.setBackgroundColor(Color.WHITE)
        }
    }

}
