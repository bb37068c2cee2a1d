/*
 * Assigns a teacher holder's chat icon, profile image and name fields from the source row view,
 * with one findViewById lookup per field, during construction; the ids match the teacher holder's
 * annotations, so both binding paths fill the same views.
 */
package com.fenvenix.moment2.modules.group

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import butterknife.Unbinder
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView

class `RosterMembersAdapter$ViewHolderTeacher_ViewBinding`(
    target: RosterMembersAdapter.ViewHolderTeacher,
    source: View
) : Unbinder {

  // The bound fields are lateinit and are not cleared
  override fun unbind() {
  }

  init {
    target.chatImageView = source.findViewById(R.id.rosterteacher_imageview_chaticon) as AppCompatImageView
    target.profileImageView = source.findViewById(R.id.rosterteacher_imageview_profile) as ProfileImageView
    target.nameTextView = source.findViewById(R.id.rosterteacher_textview_name) as TextView
  }
}
