/*
 * Returns the preparing-upload string resource, read from the status view's context on each call.
 */
package com.fenvenix.moment2.customviews

import com.fenvenix.moment2.R

internal class PreparingUploadTextProvider(private val view: CreatePostStatusView) : (() -> String) {

    override fun invoke() = view.context.getString(R.string.preparing_upload)
}
