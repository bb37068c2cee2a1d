/*
 * Declares ButterKnife bindings for two editable text fields and one view; these lateinit fields
 * stay unset until a ButterKnife bind call fills them.
 */
package com.fenvenix.moment2.customviews

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import butterknife.BindView
import com.fenvenix.moment2.ViewIds

class FamilySettingsLayout protected constructor() : FrameLayout(null) {

    @BindView(ViewIds.familyNameTextView) lateinit var familyNameTextView: EditText
    @BindView(ViewIds.roleTextView) lateinit var roleTextView: EditText
    @BindView(ViewIds.editImageView) lateinit var editImageView: View
}
