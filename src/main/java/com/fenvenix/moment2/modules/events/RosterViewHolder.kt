/*
 * A RecyclerView holder for one roster row. Factory.create inflates the row and wraps it, and the
 * child views are looked up once when the holder is built. bind then writes the name, loads the
 * avatar with Picasso and sends taps on the more-info button to the callback with the bound
 * roster.
 */
package com.fenvenix.moment2.modules.events

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.utils.getDefaultTheme
import com.squareup.picasso.Picasso

class RosterViewHolder(
    itemView: View,
    private val onMoreInfoClick: (Roster) -> Unit
)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * These lookups run once per holder, so each rebind reuses the same views.
     */
    private val avatarImageView: ImageView = itemView.findViewById(ViewIds.eventRosterAvatarImageView)
    private val nameTextView: TextView = itemView.findViewById(ViewIds.eventRosterNameTextView)
    private val descriptionTextView: TextView = itemView.findViewById(ViewIds.eventRosterDescriptionTextView)
    private val moreInfoButton: MaterialButton = itemView.findViewById(ViewIds.eventRosterMoreInfoButton)

    fun bind(roster: Roster) {
        nameTextView.text = roster.name

        // The listener is replaced on every bind, so a recycled row reports the roster it now
        // shows.
        moreInfoButton.setOnClickListener {
            onMoreInfoClick.invoke(roster)
        }


        // The placeholder shows until the image arrives, and fit() waits for the view's measured
        // size before resizing to it.
        Picasso.get()
            .load(roster.avatar)
            .placeholder(R.drawable.ic_profile_placeholder)
            .transform(getDefaultTheme())
            .fit()
            .into(avatarImageView)
    }

    companion object Factory {

        fun create(parent: ViewGroup, onMoreInfoClick: (Roster) -> Unit): RosterViewHolder {
            // Passing false leaves attaching the row to RecyclerView, which adds it itself.
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_event_roster, parent, false)

            return RosterViewHolder(itemView, onMoreInfoClick)
        }
    }
}
