/*
 * A RelativeLayout that inflates the tutorial bubble layout into itself and fills the arrow
 * background, icon, title and message from a TutorialType.
 */
package com.fenvenix.moment2.modules.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds

class TutorialBubble @JvmOverloads constructor(
    context: Context,
    set: AttributeSet?
) : RelativeLayout(context, set) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tutorial_bubble, this, true)
    }

    /**
     * Only sets resources; placing the bubble beside the highlighted area is done by
     * TutorialDialog.
     */
    fun setType(type: TutorialType) {
        findViewById<ImageView>(ViewIds.tutorialBubbleBackground).setImageResource(type.arrowRes)
        findViewById<ImageView>(ViewIds.tutorialIcon).setImageResource(type.iconRes)
        findViewById<TextView>(ViewIds.tutorialTitle).setText(type.titleRes)
        findViewById<TextView>(ViewIds.tutorialMessage).setText(type.messageRes)
    }
}
