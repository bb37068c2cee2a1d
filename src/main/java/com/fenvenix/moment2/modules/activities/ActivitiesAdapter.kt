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

/**
 * Shows notifications from a list that removeItem changes in place. Listener callbacks receive
 * positions into that same list.
 */
class ActivitiesAdapter(
    private val context: Context,
    private val items: ArrayList<Notification>,
    private val listener: ActivitiesListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Positions are read at click time, so they match the current list rather than the position at
     * bind time.
     */
    interface ActivitiesListener : OnRefreshListener {
        fun onPrimaryAction(position: Int)
        fun onSecondaryAction(position: Int)
        fun onItemRemoved(position: Int)
    }

    /**
     * Resolved once, on first use, then reused for every action-required row.
     */
    private val unseenColor by lazy {
        ContextCompat.getColor(context, R.color.very_light_pink_four)
    }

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
        // The listener is attached once per holder and reads adapterPosition at click time.
        // NO_POSITION, seen while a holder is being removed or before layout, is ignored, so the
        // list is never indexed with -1.
        viewHolderActivity.itemView.setOnClickListener {
            if (viewHolderActivity.adapterPosition != RecyclerView.NO_POSITION) {
                val notification = items[viewHolderActivity.adapterPosition]
                // The listed types always go to the primary or secondary action. Any other type
                // falls back on isActionRequired.
                when (notification.type) {
                    WEBINAR_LIKED, BOOKMARKED_CLASS, BOOKMARKED_SERIES, CLASS_CLOSES_SOON,
                    CLASSES_ENDS_SOON, REGISTRATION_CLOSES_SOON,
                    REGISTRATION_STARTS_SOON, PENDING_PAYPAL_PAYMENT -> listener.onPrimaryAction(
                        viewHolderActivity.adapterPosition
                    )
                    PAYMENT_LEFT, INTERNATIONAL_PAYMENT_LEFT, CLASS_INVOICE_PAID,
                    NEW_ITEM_IN_MARKETPLACE, NEW_CLASS_SESSION, NEW_CLASS,
                    NEW_WEBINAR, NEW_COURSE_IN_MARKETPLACE, INTERNATIONAL_DEPOSIT_PAID,
                    DEPOSIT_PAID_BY_LOCAL, DEPOSIT_PAID_BY_INTERNATIONAL,
                    CLASS_PAYMENT_REFUNDED, PAYMENT_COMPLETED, DEPOSIT_RECEIVED,
                    RECORDED_CLASS_PAYMENT_LEFT, RECORDED_CLASS_INVOICE_PAID -> listener.onSecondaryAction(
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
        bindNotification(holder as ViewHolderActivity, notification)
        // Ask for the next page shortly before the end of the list
        if (position + 5 == items.size) {
            listener.onRefresh()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    //endregion

    fun removeItem(position: Int) {
        // The item is removed before notifyItemRemoved, so the item count already matches when the
        // adapter is notified. The listener gets the same position.
        items.removeAt(position)
        notifyItemRemoved(position)
        listener.onItemRemoved(position)
    }

    private fun bindNotification(holder: ViewHolderActivity, notification: Notification) {
        val user = notification.actor
        val message = notification.message
        // The timestamp is in seconds and is multiplied before truncating, so fractions survive.
        // For example, 1.5 becomes 1500 ms.
        val dateTime = LocalDateTime((notification.timestamp * 1000).toLong())
        holder.dateTextView.text = dateTime.formatTimeAgo()
        holder.headerTextView.text = message
        holder.newMessageBadge.visibility = if (notification.isSeen) View.GONE else View.VISIBLE
        // Recycled holders keep their old visibility, so both views are hidden on every bind. Only
        // post types show them again.
        holder.postBadge.visibility = View.GONE
        holder.profileImageBorderView.visibility = View.GONE
        // Action-required rows ignore the type and always get the action icon and the highlight
        // background.
        if (notification.isActionRequired) {
            holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_arn)
            holder.rootLayout.setBackgroundColor(unseenColor)
        } else {
            when (notification.type) {
                PENDING_PAYPAL_PAYMENT,
                PAYMENT_LEFT, INTERNATIONAL_PAYMENT_LEFT, CLASS_INVOICE_PAID,
                INTERNATIONAL_DEPOSIT_PAID, DEPOSIT_PAID_BY_LOCAL, RECORDED_CLASS_INVOICE_PAID ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_payment)
                PAYMENT_COMPLETED, CLASS_PAYMENT_REFUNDED, DEPOSIT_RECEIVED,
                DEPOSIT_PAID_BY_INTERNATIONAL ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_payment)
                REGISTRATION_CLOSES_SOON, REGISTRATION_STARTS_SOON,
                CLASSES_ENDS_SOON, BOOKMARKED_CLASS ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_class)
                CLASS_CLOSES_SOON, NEW_CLASS_SESSION, NEW_CLASS, BOOKMARKED_SERIES ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_class)
                NEW_CHAT_MESSAGE, NEW_BROADCAST_MESSAGE ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_family)
                NEW_WEBINAR, WEBINAR_REGISTRATION_CLOSES_SOON, WEBINAR_INVITE,
                WEBINAR_REGISTRATION_STARTS_SOON ->
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_event)
                POST_LIKED, NEW_COMMENT, NEW_POST_IN_MARKETPLACE, NEW_ITEM_IN_MARKETPLACE -> {
                    holder.profileImageView.setImageResource(R.drawable.ic_notificaiton_post)
                    // Post types set a placeholder icon first, then bind the actor's image.
                    holder.profileImageView.bind(user)
                    holder.profileImageBorderView.visibility = View.VISIBLE
                    holder.postBadge.visibility = View.VISIBLE
                }
                else -> holder.profileImageView.setImageResource(R.drawable.ic_activity_invited_to_moment)
            }
            // Cleared explicitly because a recycled row may still carry the highlight color.
            holder.rootLayout.setBackgroundColor(Color.WHITE)
        }
    }

}
