/*
 * Shows one row per roster. Each holder is built by RosterViewHolder.create with the same
 * onMoreInfoClick callback and bound to rosters[position].
 */
package com.fenvenix.moment2.modules.events

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.datatypes.Roster

class RosterAdapter(
    private val rosters: List<Roster>,
    private val onMoreInfoClick: (Roster) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RosterViewHolder.create(parent, onMoreInfoClick)
    }

    override fun getItemCount(): Int {
        return rosters.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RosterViewHolder).bind(rosters[position])
    }
}
