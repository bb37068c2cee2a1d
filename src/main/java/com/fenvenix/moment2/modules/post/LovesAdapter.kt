/*
 * Shows caregivers as rows with a profile image and full name, and forwards row taps by position.
 * The adapter only reads the list it is given. The owner adds pages to that list and calls
 * notifyDataSetChanged. Binding a row near the end calls onRefresh, which the owner uses to fetch
 * the next page.
 */
package com.fenvenix.moment2.modules.post

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.OnIndexSelectedListener
import com.fenvenix.moment2.OnRefreshListener
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.utils.getFullName

class LovesAdapter(
        private val caregivers: List<Caregiver>,
        private val listener: LovesListener
) : RecyclerView.Adapter<LovesAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return caregivers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loves, parent, false))

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses the current adapter position, because the holder may be recycled after this
                // listener was attached. Taps during removal are ignored.
                if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onIndexSelected(viewHolder.adapterPosition)
                }
            }
        })

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindCaregiver(holder, caregivers[position])

        // Ask for the next page once the item five places before the end is bound
        if (position + 5 == caregivers.size) {
            listener.onRefresh()
        }
    }

    private fun bindCaregiver(holder: ViewHolder, caregiver: Caregiver) {
        holder.fullNameTextView.text = getFullName(caregiver)
        holder.profileImageView.bind(caregiver)
    }

    /**
     * Combines the tap and load-more callbacks into the one listener this adapter takes.
     */
    interface LovesListener : OnIndexSelectedListener, OnRefreshListener

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var profileImageView: ProfileImageView = itemView.findViewById<ProfileImageView>(R.id.loves_profileimageview)
        var fullNameTextView: TextView = itemView.findViewById<TextView>(R.id.loves_textview_fullname)
    }
}
