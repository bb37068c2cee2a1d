/*
 * Supplies the coral color as an Int on each invocation, resolved through the status view's
 * context.
 */
package com.fenvenix.moment2.customviews

import androidx.core.content.ContextCompat
import com.fenvenix.moment2.R

internal class CoralColorProvider(private val view: CreatePostStatusView) : (() -> Int) {

    override fun invoke() = getCoralColor()

    fun getCoralColor() = ContextCompat.getColor(view.context, R.color.coral)
}
