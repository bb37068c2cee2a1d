/*
 * Returns the upload_failed string, resolved through the status view's context on every call.
 */
package com.fenvenix.moment2.customviews

import com.fenvenix.moment2.R

private class UploadFailedLabel(
        private val statusView: CreatePostStatusView
) : () -> String {
    override operator fun invoke() = statusView.context.getString(R.string.upload_failed)
}
