/*
 * Assigns a student holder's profile image, name and edit-icon fields by finding each id in the
 * source row view and casting it to the field's widget type, all during construction; a missing id
 * or a different widget class makes the cast throw there.
 */
package com.fenvenix.moment2.modules.group

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.Unbinder
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView

class `RosterMembersAdapter$ViewHolderStudent_ViewBinding`(
    target: RosterMembersAdapter.ViewHolderStudent,
    source: View
) : Unbinder {

  // The bound fields are lateinit and are not cleared
  override fun unbind() {
  }

  init {
    target.profileImageView = source.findViewById(R.id.rosterstudent_imageview_profile) as ProfileImageView
    target.nameTextView = source.findViewById(R.id.rosterstudent_textview_name) as TextView
    target.editImageView = source.findViewById(R.id.rosterstudent_imageview_edit) as ImageView
  }
}
