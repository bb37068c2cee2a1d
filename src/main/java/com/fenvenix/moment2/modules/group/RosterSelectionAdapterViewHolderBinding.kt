/*
 * Assigns the roster row holder's profile image and name fields at construction time by looking up
 * their ids in the source view and casting them; the ids match those in the holder's annotations.
 */
package com.fenvenix.moment2.modules.group

import android.view.View
import android.widget.TextView
import butterknife.Unbinder
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView

class `RosterSelectionAdapter$ViewHolder_ViewBinding`(
    target: RosterSelectionAdapter.ViewHolder,
    source: View
) : Unbinder {

  // The bound fields are lateinit and are not cleared
  override fun unbind() {
  }

  init {
    target.profileImageView = source.findViewById(R.id.allrosters_profileimageview) as ProfileImageView
    target.nameTextView = source.findViewById(R.id.allrosters_textview_name) as TextView
  }
}
