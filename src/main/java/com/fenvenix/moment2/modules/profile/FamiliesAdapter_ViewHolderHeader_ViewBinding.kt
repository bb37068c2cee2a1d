/*
 * Fills the header holder's headerTextView by looking up header_textview in the given view; unbind
 * does nothing.
 */
package com.fenvenix.moment2.modules.profile

import android.view.View
import butterknife.Unbinder
import com.fenvenix.moment2.R

/** @suppress*/
class `FamiliesAdapter$ViewHolderHeader_ViewBinding`(target: FamiliesAdapter.ViewHolderHeader, source: View) : Unbinder {
    init {
        target.headerTextView = source.findViewById(R.id.header_textview)
    }

    override fun unbind() {
    }
}
