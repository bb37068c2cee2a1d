/*
 * Draws each roster's name, avatar and a checkbox taken from its filtered flag, and passes taps on
 * as the position plus the roster id. It never changes the selection itself, so the owner has to
 * update the flags and notify.
 */
package com.fenvenix.moment2.modules.inbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Roster

/**
 * rosters is read-only here, but the owner may change it in place and then notify.
 */
class RosterFilterAdapter(
  private val rosters: List<Roster>,
  private val listener: OnRosterClickListener
) : RecyclerView.Adapter<RosterFilterAdapter.ViewHolder>() {

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @BindView(R.id.rosterfilter_imageview_profile)
    lateinit var profileImageView: ProfileImageView
    @BindView(R.id.rosterfilter_textview_name)
    lateinit var nameTextView: TextView
    @BindView(R.id.rosterfilter_imageview_check)
    lateinit var checkImageView: AppCompatImageView

    // No ViewBinding class exists for this holder, so the views are looked up here.
    init {
      profileImageView = itemView.findViewById(R.id.rosterfilter_imageview_profile)
      nameTextView = itemView.findViewById(R.id.rosterfilter_textview_name)
      checkImageView = itemView.findViewById(R.id.rosterfilter_imageview_check)
    }
  }

  private fun bindRoster(viewHolder: ViewHolder, roster: Roster) {
    viewHolder.nameTextView.text = roster.name
    viewHolder.profileImageView.bind(roster)

    // Any value other than true draws an unticked box. Both branches set the image, so recycled
    // holders don't keep an old state.
    if (roster.filtered == true) {
      viewHolder.checkImageView.setImageResource(R.drawable.ic_square_checkbox_selected)
    } else {
      viewHolder.checkImageView.setImageResource(R.drawable.ic_square_checkbox_unselected)
    }
  }

  interface OnRosterClickListener {
    fun onRosterClick(position: Int, rosterId: Int)
  }

  override fun getItemCount() = this.rosters.size

  override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
    val roster = this.rosters[position]
    this.bindRoster(viewHolder, roster)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_roster_filter, parent, false)
    val holder = ViewHolder(view)

    // The position is read when the row is tapped, not when it is bound, so it stays correct after
    // moves. Rows with no position are ignored.
    holder.itemView.setOnClickListener {
      if (holder.adapterPosition != RecyclerView.NO_POSITION) {
        val roster = this.rosters[holder.adapterPosition]
        this.listener.onRosterClick(holder.adapterPosition, roster.id)
      }
    }
    return holder
  }
}
