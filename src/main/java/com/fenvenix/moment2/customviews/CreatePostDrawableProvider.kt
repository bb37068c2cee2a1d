/*
 * Loads the dashed-line decor background drawable from the status view's context each time it is
 * invoked, returning a nullable Drawable.
 */
package com.fenvenix.moment2.customviews

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.fenvenix.moment2.R

internal class CreatePostDrawableProvider(private val view: CreatePostStatusView) : (() -> Drawable?) {

    override fun invoke() = ContextCompat.getDrawable(
            view.context,
            R.drawable.background_create_post_status_message_dashed_line_decor
    )
}
