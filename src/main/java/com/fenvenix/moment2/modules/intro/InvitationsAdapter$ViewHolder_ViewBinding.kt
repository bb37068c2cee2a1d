/*
 * Sets each of the seven view fields of an InvitationsAdapter row holder by finding its id in the
 * given row view, once, when constructed; unbind clears nothing, so the holder keeps those
 * references.
 */
package com.fenvenix.moment2.modules.intro

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import butterknife.Unbinder

import com.fenvenix.moment2.R

class `InvitationsAdapter$ViewHolder_ViewBinding`(
        holder: InvitationsAdapter.ViewHolder,
        view: View
) : Unbinder {

    init {
        holder.informationTextView = view.findViewById<TextView>(R.id.invitation_textview_information)
        holder.confirmInvitationTextView = view.findViewById<TextView>(R.id.invitation_textview_confirminvitation)
        // The progress bar is looked up as a plain View, matching the holder field's type.
        holder.progressBar = view.findViewById<View>(R.id.invitation_progressbar)
        holder.familiesLayout = view.findViewById<LinearLayout>(R.id.invitation_layout_families)
        holder.scrollview = view.findViewById<ScrollView>(R.id.invitation_scrollview)
        holder.confirmView = view.findViewById<View>(R.id.invitation_layout_confirm)
        holder.declineView = view.findViewById<View>(R.id.invitation_layout_decline)
    }

    override fun unbind() {
    }
}
