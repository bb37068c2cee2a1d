/*
 * Binds inbox chat rows. Each row shows the names and avatars of the other members, the last
 * message's text, age and photo flag, and a new-message badge. bindChat fills two adapter-level
 * scratch lists with the names and avatar sources of every member except the signed-in user.
 * bindAvatars then shows one of four avatar views, chosen by how many sources there are. Binding
 * the row ten from the end asks the listener for more chats, and clicks report the row's current
 * adapter position.
 */
package com.fenvenix.moment2.modules.inbox

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.OnIndexSelectedListener
import com.fenvenix.moment2.OnRefreshListener
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.MultiImageView2
import com.fenvenix.moment2.customviews.MultiImageView3
import com.fenvenix.moment2.customviews.MultiImageView4
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Chat
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.utils.getMe
import com.fenvenix.moment2.utils.getDefaultTheme
import com.fenvenix.moment2.utils.formatTimeAgo
import com.fenvenix.moment2.utils.joinMemberNames

class ChatsAdapter(private val context: Context,
                   private val items: ArrayList<Chat>,
                   private val listener: ChatsAdapter.ChatsListener) : RecyclerView.Adapter<ChatsAdapter.ViewHolder>() {

    interface ChatsListener: OnRefreshListener, OnIndexSelectedListener {

    }

    /**
     * Scratch lists cleared at the start of every bindChat, so they only ever hold data for the
     * row being bound.
     */
    private val avatarSources = mutableListOf<String>()
    private val displayNames = mutableListOf<String>()
    /**
     * Read once when the adapter is built; if it is null, me?.id is null and every member with a
     * non-null id is listed.
     */
    private val me: Me? = getMe()
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateTextView: TextView = itemView.findViewById(R.id.item_inbox_chat_date)
        val headerTextView: TextView = itemView.findViewById(R.id.item_inbox_chat_textview_body)
        val photoImageView: View = itemView.findViewById(R.id.iteminboxchat_imageview_photo)
        val nameTextView: TextView = itemView.findViewById(R.id.item_inbox_chat_textview_name)
        val newMessageBadge: View = itemView.findViewById(R.id.item_inbox_activity_view_new_badge)
        val multiImageView: ProfileImageView = itemView.findViewById(R.id.item_inbox_activity_imageview_icon)
        val multiImageView2: MultiImageView2 = itemView.findViewById(R.id.item_inbox_activity_imageview_icon2)
        val multiImageView3: MultiImageView3 = itemView.findViewById(R.id.item_inbox_activity_imageview_icon3)
        val multiImageView4: MultiImageView4 = itemView.findViewById(R.id.item_inbox_activity_imageview_icon4)
    }

    private fun bindChat(holder: ViewHolder, chat: Chat) {
        avatarSources.clear()
        displayNames.clear()
        // Each other member adds one entry to both lists in the same order, so index 0 of
        // displayNames matches index 0 of avatarSources.
        chat.members?.members?.forEach {
            if (it.id != me?.id) {
                // The size counts the signed-in user too. A chat between the user and one other
                // person has size 2 and shows the first name; only a single-entry list shows the
                // full name.
                displayNames.add(if (chat.members.members.size > 1) it.firstName!! else it.fullName)
                if (!TextUtils.isEmpty(it.avatar)) {
                    avatarSources.add(it.getSmallAvatar())
                } else {
                    // Members without an avatar contribute their first name in place of a URL,
                    // which keeps both lists the same length.
                    avatarSources.add(it.firstName!!)
                }
            }
        }
        val lastMessage = chat.lastMessage
        // Only an explicit true shows the badge; any other value hides it.
        holder.newMessageBadge.visibility = when (chat.hasNewMessage) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        holder.headerTextView.text = lastMessage?.body
        holder.photoImageView.visibility = when (lastMessage?.image) {
            null -> View.GONE
            else -> View.VISIBLE
        }
        bindAvatars(holder, avatarSources)
        holder.dateTextView.text = lastMessage?.createTime.formatTimeAgo()
        // Passes the chat's reported member count, or 0 when members is null, alongside the names
        // of the other members.
        holder.nameTextView.text = joinMemberNames(displayNames, chat.members?.count ?: 0)
    }

    private fun bindAvatars(holder: ViewHolder, links: List<String>) {
        // Exactly one avatar view is shown, chosen by source count; for example, 3 sources show
        // only multiImageView3. Every branch sets all four visibilities because recycled holders
        // may still carry a previous row's state.
        when {
            links.size == 1 -> {
                holder.multiImageView.visibility = View.VISIBLE
                holder.multiImageView2.visibility = View.GONE
                holder.multiImageView3.visibility = View.GONE
                holder.multiImageView4.visibility = View.GONE
                // The single avatar also gets the display name at the same index of the parallel
                // list.
                holder.multiImageView.bindUrl(links[0], displayNames[0], getDefaultTheme())
            }
            links.size == 2 -> {
                holder.multiImageView.visibility = View.GONE
                holder.multiImageView2.visibility = View.VISIBLE
                holder.multiImageView3.visibility = View.GONE
                holder.multiImageView4.visibility = View.GONE
                holder.multiImageView2.bindUrls(links)
            }
            links.size == 3 -> {
                holder.multiImageView.visibility = View.GONE
                holder.multiImageView2.visibility = View.GONE
                holder.multiImageView3.visibility = View.VISIBLE
                holder.multiImageView4.visibility = View.GONE
                holder.multiImageView3.bindUrls(links)
            }
            links.size > 3 -> {
                holder.multiImageView.visibility = View.GONE
                holder.multiImageView2.visibility = View.GONE
                holder.multiImageView3.visibility = View.GONE
                holder.multiImageView4.visibility = View.VISIBLE
                holder.multiImageView4.bindUrls(links)
            }
            else -> {
                holder.multiImageView.visibility = View.GONE
                holder.multiImageView2.visibility = View.GONE
                holder.multiImageView3.visibility = View.GONE
                holder.multiImageView4.visibility = View.GONE
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindChat(holder, items[position])
        // The prefetch trigger is an exact match, e.g. with 30 items it fires whenever position 20
        // is bound. Lists with fewer than 10 items never trigger it.
        if (position + 10 == items.size) {
            listener.onRefresh()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context).inflate(R.layout.item_inbox_chat, parent, false)
        val holder = ViewHolder(inflater)
        holder.itemView.setOnClickListener {
            // -1 is RecyclerView.NO_POSITION, reported while a row is being removed or the adapter
            // is updating; such clicks are ignored.
            if (holder.adapterPosition != -1)
                listener.onIndexSelected(holder.adapterPosition)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
