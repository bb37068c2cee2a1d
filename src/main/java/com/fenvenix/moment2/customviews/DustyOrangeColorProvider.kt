/*
 * Supplies the dusty orange color as an Int on each invocation, resolved through the status view's
 * context.
 */
package com.fenvenix.moment2.customviews

import androidx.core.content.ContextCompat
import com.fenvenix.moment2.R

internal class DustyOrangeColorProvider(private val view: CreatePostStatusView) : (() -> Int) {

    override fun invoke() = getDustyOrangeColor()

    fun getDustyOrangeColor() = ContextCompat.getColor(view.context, R.color.dusty_orange)
}
