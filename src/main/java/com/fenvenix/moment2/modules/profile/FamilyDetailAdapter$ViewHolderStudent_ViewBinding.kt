/*
 * Fills the seven view fields of a ViewHolderStudent at construction, each by looking up its id in
 * the source view; unbind does nothing.
 */
package com.fenvenix.moment2.modules.profile

import android.view.View
import butterknife.Unbinder
import com.fenvenix.moment2.R

class `FamilyDetailAdapter$ViewHolderStudent_ViewBinding`(
    target: FamilyDetailAdapter.ViewHolderStudent,
    source: View
) : Unbinder {
    /**
     * ButterKnife.bind(target, view) finds this class by the target's class name plus _ViewBinding
     * and calls this (target, View) constructor, so the name and signature must stay as they are.
     */
    init {
        target.nameTextView = source.findViewById(R.id.student_textview_name)
        target.classCountTextView = source.findViewById(R.id.student_textview_classcount)
        target.birthDateTextView = source.findViewById(R.id.student_textview_birthdate)
        target.profileImageView = source.findViewById(R.id.student_imageview_profile)
        target.classDivider = source.findViewById(R.id.student_view_divider)
        target.genderDivider = source.findViewById(R.id.student_divider_gender)
        target.genderTextView = source.findViewById(R.id.student_textview_gender)
    }

    override fun unbind() {
        // The bound views are non-null lateinit properties, so there is nothing to clear.
    }
}
