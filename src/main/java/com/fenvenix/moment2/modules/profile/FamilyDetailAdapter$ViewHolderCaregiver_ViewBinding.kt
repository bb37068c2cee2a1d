package com.fenvenix.moment2.modules.profile

import android.view.View
import butterknife.Unbinder
import com.fenvenix.moment2.R

/**
 * Assigns the three caregiver views by id. Each id must exist in the layout the holder inflates.
 */
class `FamilyDetailAdapter$ViewHolderCaregiver_ViewBinding`(
    target: FamilyDetailAdapter.ViewHolderCaregiver,
    source: View
) : Unbinder {
    init {
        target.nameTextView = source.findViewById(R.id.caregiver_textview_name)
        target.titleTextView = source.findViewById(R.id.caregiver_textview_title)
        target.profileImageView = source.findViewById(R.id.caregiver_imageview_profile)
    }

    override fun unbind() {
        // The bound views are non-null lateinit properties, so there is nothing to clear.
    }
}
