package com.fenvenix.moment2.modules.profile

import android.view.View
import butterknife.Unbinder
import com.fenvenix.moment2.R

/**
 * Assigns the header text view by id from source. That id must be in the inflated layout.
 */
class `FamilyDetailAdapter$ViewHolderHeader_ViewBinding`(
    target: FamilyDetailAdapter.ViewHolderHeader,
    source: View
) : Unbinder {
    init {
        target.headerTextView = source.findViewById(R.id.header_textview)
    }

    override fun unbind() {
        // The bound view is a non-null lateinit property, so there is nothing to clear.
    }
}
