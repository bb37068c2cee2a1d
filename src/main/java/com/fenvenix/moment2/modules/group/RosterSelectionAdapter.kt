/*
 * Lists rosters as rows that show a profile image and a name, and reports the Roster of a tapped
 * row to the listener. Each holder binds its views through ButterKnife when it is constructed.
 * onBindViewHolder fills those views for the row's Roster, and the click listener set in
 * onCreateViewHolder resolves the item from adapterPosition at tap time. There is a single view
 * type, so every holder is the nested ViewHolder class.
 */
package com.fenvenix.moment2.modules.group

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Roster

class RosterSelectionAdapter(private val items: List<Roster>,
    private val listener: RosterSelectionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface RosterSelectionListener {
        fun onRosterSelected(roster: Roster)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.allrosters_textview_name)
        lateinit var nameTextView: TextView

        @BindView(R.id.allrosters_profileimageview)
        lateinit var profileImageView: ProfileImageView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    private fun bindRoster(roster: Roster, holder: ViewHolder) {
        holder.profileImageView.bind(roster)
        holder.nameTextView.text = roster.name
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        bindRoster(item, holder as ViewHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_roster_allrosters, parent, false)

        return ViewHolder(view).apply {
            itemView.setOnClickListener {
                // Skips taps made while the holder has no adapter position, such as during
                // removal, so items is never indexed with -1.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onRosterSelected(items[adapterPosition])
                }
            }
        }
    }
}
