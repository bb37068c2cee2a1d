/*
 * Binds each Roster in the shared list to a row showing its name, school, image, a check mark and
 * an admin label, and forwards row taps to the listener with the current position and item. The
 * list is read directly, so its owner must call the notify methods after changing it.
 */
package com.fenvenix.moment2.modules.createpost

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Roster

class CreatePostRosterSelectionAdapter(private val items: List<Roster>, private val currentUserId: Int, private val listener: OnRosterClickListener): RecyclerView.Adapter<CreatePostRosterSelectionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_createpost_roster_selection, parent, false)
        val viewHolder = ViewHolder(view)
        view.setOnClickListener {
            // The position is read at click time and the tap is skipped on NO_POSITION, as happens
            // while the holder is being removed or its change is still pending.
            if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) listener.onRosterClick(viewHolder.adapterPosition, items[viewHolder.adapterPosition])
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: CreatePostRosterSelectionAdapter.ViewHolder, position: Int) {
        val roster = items[position]

        holder.nameTextView.text = roster.name
        holder.schoolNameTextView.text = roster.school?.name
        holder.profileImageView.bind(roster)
        // The check image is one of two fixed drawables chosen by filtered; null counts as
        // unselected.
        holder.checkImageView.setImageResource(if (roster.filtered == true) 2131231167 else 2131231190)

        // The admin label shows when the current user teaches this roster
        val visibility: Int = if (roster.teachers?.map { it.id }?.contains(currentUserId) == true) View.VISIBLE else View.GONE
        holder.isAdminTextView.visibility = visibility
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up each row view once per inflated row so that later binds reuse them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val profileImageView = view.findViewById<ProfileImageView>(R.id.rosterfilter_imageview_profile)
        val nameTextView = view.findViewById<TextView>(R.id.rosterfilter_textview_name)
        val schoolNameTextView = view.findViewById<TextView>(R.id.rosterfilter_textview_schoolname)
        val checkImageView = view.findViewById<AppCompatImageView>(R.id.rosterfilter_imageview_check)
        val isAdminTextView = view.findViewById<TextView>(R.id.rosterfilter_textview_isadmin)
    }

    interface OnRosterClickListener {
        fun onRosterClick(position: Int, roster: Roster)
    }
}
