/*
 * Loads the close icon drawable from the status view's context on each invocation; the result may
 * be null.
 */
package com.fenvenix.moment2.customviews

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.fenvenix.moment2.R

internal class CreatePostCloseIconProvider(private val view: CreatePostStatusView) : (() -> Drawable?) {

    override fun invoke() = ContextCompat.getDrawable(view.context, R.drawable.ic_close)
}
