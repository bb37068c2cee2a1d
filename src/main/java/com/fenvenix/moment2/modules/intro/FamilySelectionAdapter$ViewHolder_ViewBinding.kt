/*
 * Fills a FamilySelectionAdapter row holder's name field by finding its TextView in the given row
 * view when constructed; unbind does nothing.
 */
package com.fenvenix.moment2.modules.intro

import android.view.View
import android.widget.TextView

import butterknife.Unbinder

import com.fenvenix.moment2.R

class `FamilySelectionAdapter$ViewHolder_ViewBinding`(
        holder: FamilySelectionAdapter.ViewHolder,
        view: View
) : Unbinder {

    init {
        holder.nameTextView = view.findViewById<TextView>(R.id.selectfamily_textview_name)
    }

    override fun unbind() {
    }
}
