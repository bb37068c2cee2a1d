/*
 * Shows a list of families as clickable name rows and reports each tap to a FamilyActionListener.
 * Each holder gets its click listener once, when it is created. The listener reads the holder's
 * current adapter position at tap time, so a recycled row reports the family it shows now. A
 * family whose id is -1 is treated as the add-new entry and triggers onAddNewFamily instead of a
 * selection. Every other tap passes the family on, together with the studentIndex fixed at
 * construction.
 */
package com.fenvenix.moment2.modules.intro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Family

class FamilySelectionAdapter
(private val studentIndex: Int, private val families: List<Family>, private val listener: FamilyActionListener)
: RecyclerView.Adapter<FamilySelectionAdapter.ViewHolder>() {

    override fun getItemCount() : Int {
        return families.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindFamily(holder, families[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_family, parent, false)
        val holder = ViewHolder(view)
        holder.nameTextView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Taps that arrive while the row is being removed, or before layout gives it a
                // position, have adapterPosition NO_POSITION and are ignored.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    if (families[holder.adapterPosition].id == -1) {
                        listener.onAddNewFamily()
                    } else {
                        listener.onFamilySelected(families[holder.adapterPosition], studentIndex)
                    }
                }
            }
        })

        return holder
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.selectfamily_textview_name)
        lateinit var nameTextView : TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    private fun bindFamily(holder: ViewHolder, family: Family) {
        holder.nameTextView.text = family.name
    }

    interface FamilyActionListener {
        fun onFamilySelected(family: Family, studentIndex: Int)
        fun onAddNewFamily()
    }
}
