/*
 * Fills the seven view fields of an activity row's holder in the init block, so they are set as
 * soon as the binding is constructed. Each field comes from a findViewById under the row's root
 * view.
 */
package com.fenvenix.moment2.modules.activities

import android.view.View
import android.widget.TextView
import butterknife.Unbinder
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView

/**
 * Assigns ActivitiesAdapter.ViewHolderActivity's fields by view id; ButterKnife finds it by name.
 */
class `ActivitiesAdapter$ViewHolderActivity_ViewBinding`(
    target: ActivitiesAdapter.ViewHolderActivity,
    source: View
) : Unbinder {

  // The bound fields are lateinit and are not cleared
  override fun unbind() {
  }

  init {
    // For the three cast lookups, an id missing from the layout makes the cast of null throw
    // during construction.
    target.headerTextView = source.findViewById(R.id.item_inbox_chat_textview_body) as TextView
    target.dateTextView = source.findViewById(R.id.item_inbox_chat_date) as TextView
    target.profileImageView = source.findViewById(R.id.item_inbox_activity_imageview_icon) as ProfileImageView
    target.profileImageBorderView = source.findViewById(R.id.item_inbox_activity_imageview_icon_border)
    target.postBadge = source.findViewById(R.id.item_inbox_activity_imageview_post_badge)
    target.newMessageBadge = source.findViewById(R.id.item_inbox_activity_view_new_badge)
    target.rootLayout = source.findViewById(R.id.item_inbox_activity_layout_root)
  }
}
