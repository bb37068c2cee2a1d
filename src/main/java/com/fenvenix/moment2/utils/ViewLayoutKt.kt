/*
 * Layout helpers. dpToPx multiplies by the system display density and truncates, so 3 dp at
 * density 1.5 gives 4.5, stored as 4 px.
 */
package com.fenvenix.moment2.utils

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

/**
 * Converts a view dimension from device independent pixels to hardware pixels.
 */
fun Int.dpToPx() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Only the margins passed are changed, and nulls keep their current values. Views whose params are
 * not MarginLayoutParams are left alone, and reassigning layoutParams requests a new layout.
 */
fun View.setMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null
) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        setMargins(
            left ?: this.leftMargin,
            top ?: this.topMargin,
            right ?: this.rightMargin,
            bottom ?: this.bottomMargin
        )
        layoutParams = this
    }
}
