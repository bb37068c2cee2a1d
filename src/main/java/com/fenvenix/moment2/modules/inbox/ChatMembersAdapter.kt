/*
 * Shows a list of Profile rows in a RecyclerView and asks the listener for more data as the user
 * nears the end. Each holder is inflated from item_chat_members. The profile at the bound position
 * goes to MemberViewHolder.bind, which fills the picture, full name, known member names and common
 * roster names. The position is then checked against the list size to decide when to call
 * onRefresh. The list is held as given, so the caller owns it and must notify the adapter after
 * changing it.
 */
package com.fenvenix.moment2.modules.inbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvenix.moment2.OnIndexSelectedListener
import com.fenvenix.moment2.OnRefreshListener
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Profile
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.joinGroupNames
import com.fenvenix.moment2.utils.show

class ChatMembersAdapter(
    private val items: List<Profile>,
    private val listener: Listener?
) : RecyclerView.Adapter<ChatMembersAdapter.MemberViewHolder>() {

    interface Listener :
        OnIndexSelectedListener,
        OnRefreshListener

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bind(items[position])

        // Fires only when binding exactly the fifth item from the end, e.g. at position 15 with 20
        // items. Lists with fewer than 5 items never trigger it, and rebinding that row calls it
        // again.
        if (position + 5 == items.size) {
            listener?.onRefresh()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {

        return MemberViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_chat_members,
                parent,
                false)
        )
    }

    override fun getItemCount() = items.size

    class MemberViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(profile: Profile) {
            itemView.findViewById<ProfileImageView>(ViewIds.recipientProfileImageView).bind(profile)

            itemView.findViewById<TextView>(ViewIds.recipientNameTextView).text = profile.fullName

            // Holders are recycled, so the description is hidden and the students text cleared
            // first. Otherwise values from an earlier profile would remain when the new profile
            // lacks them.
            itemView
                .findViewById<TextView>(ViewIds.recipientDescriptionTextView)
                .hide()

            itemView.findViewById<TextView>(ViewIds.recipientStudentsTextView).text = ""

            // With names A and B the text becomes " - A, B". A null or empty list leaves the
            // cleared text.
            profile.knownMemberNames?.joinToString()?.let {

                if (!it.isEmpty()) {
                    val text = " - $it"
                    itemView.findViewById<TextView>(ViewIds.recipientStudentsTextView).text = text
                }
            }

            profile.commonRosterNames?.let {
                itemView.findViewById<TextView>(ViewIds.recipientDescriptionTextView).text = joinGroupNames(it)
                itemView
                    .findViewById<TextView>(ViewIds.recipientDescriptionTextView)
                    .show()
            }
        }
    }
}
