/*
 * Fills a caregiver holder's chat-icon and name fields by looking up each id in the source row
 * view and casting the result to the field's widget type, all in the constructor, so both fields
 * are set once it returns.
 */
package com.fenvenix.moment2.modules.group

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import butterknife.Unbinder
import com.fenvenix.moment2.R

class `RosterMembersAdapter$ViewHolderCaregiver_ViewBinding`(
    target: RosterMembersAdapter.ViewHolderCaregiver,
    source: View
) : Unbinder {

  // The bound fields are lateinit and are not cleared
  override fun unbind() {
  }

  init {
    target.chatImageView = source.findViewById(R.id.rostercaregiver_imageview_chaticon) as AppCompatImageView
    target.nameTextView = source.findViewById(R.id.rostercaregiver_textview_name) as TextView
    val titleTextView =  source.findViewById(R.id.rostercaregiver_textview_title) as TextView
  }
}
