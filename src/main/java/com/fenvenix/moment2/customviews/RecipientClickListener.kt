/*
 * Forwards taps to RecipientsView.toggleSelection and ignores any clicked view that is not a
 * RecipientTextView.
 */
package com.fenvenix.moment2.customviews

import android.view.View

internal class RecipientClickListener(
        private val recipientsView: RecipientsView
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (v is RecipientTextView) {
            recipientsView.toggleSelection(v)
        }
    }

}
