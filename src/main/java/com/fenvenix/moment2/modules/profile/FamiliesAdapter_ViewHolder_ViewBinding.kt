/*
 * Fills the family row holder's name, student count and caregiver count views by id lookup in the
 * given view; unbind clears nothing, so the fields keep their views.
 */
package com.fenvenix.moment2.modules.profile

import android.view.View
import butterknife.Unbinder
import com.fenvenix.moment2.R

/** @suppress*/
class `FamiliesAdapter$ViewHolder_ViewBinding`(target: FamiliesAdapter.ViewHolder, source: View) : Unbinder {
    init {
        target.nameTextView = source.findViewById(R.id.family_textview_name)
        target.studentCountTextView = source.findViewById(R.id.family_textview_studentcount)
        target.caregiverCountTextView = source.findViewById(R.id.family_textview_caregivercount)
    }

    override fun unbind() {
    }
}
