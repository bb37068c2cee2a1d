/*
 * Shows a waiver's title and body with an accept checkbox whose initial state comes from
 * waiver.isConfirmed, with null counting as not accepted. Later reads go only through the
 * checkbox: validateAccepted shows a warning icon when it is unchecked, and getWaiverId yields the
 * waiver id only when it is checked. ProfilePermissions decides whether the box can be changed or
 * is shown.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Waiver
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.utils.setVisible

class WaiverView(context: Context, private val waiver: Waiver): LinearLayout(context) {
    private val waiverTitleTextView: TextView get() = findViewById(R.id.waiverTitleTextView)
    private val waiverContentTextView: TextView get() = findViewById(R.id.waiverContentTextView)
    private val waiverAcceptCheckBox: CheckBox get() = findViewById(R.id.waiverAcceptCheckBox)
    private val waiverUnacceptedTextView: TextView get() = findViewById(R.id.waiverUnacceptedTextView)
    private val waiverWarningImageView: ImageView get() = findViewById(R.id.waiverWarningImageView)

    init {
        inflate(context, R.layout.item_question_waiver, this)
        waiverTitleTextView.text = waiver.title
        waiverContentTextView.text = waiver.body
        waiverAcceptCheckBox.isChecked = waiver.isConfirmed ?: false
        // The user can change the box only when the profile is neither deleted nor editable.
        waiverAcceptCheckBox.isEnabled = !ProfilePermissions.isDeleted && !ProfilePermissions.isEditable
        // In editable mode the checkbox is hidden and, for a waiver not accepted yet, the
        // unaccepted text is shown instead.
        waiverAcceptCheckBox.setVisible(!ProfilePermissions.isEditable)
        waiverUnacceptedTextView.setVisible(ProfilePermissions.isEditable && waiver.isConfirmed != true)
        // Dims the box only for an explicit false; a null isConfirmed is not dimmed.
        if (waiver.isConfirmed == false && ProfilePermissions.isDeleted)
            waiverAcceptCheckBox.alpha = 0.5F
    }

    fun validateAccepted(): Boolean {
        val isAccepted = waiverAcceptCheckBox.isChecked
        waiverWarningImageView.setVisible(!isAccepted)
        return isAccepted
    }

    fun getWaiverId(): Int? {
        return if (waiverAcceptCheckBox.isChecked) waiver.id else null
    }
}
