/*
 * When a recipient chip is deleted, notifies the RecipientsView listener only if the chip's tag is
 * a MomentUser still present in recipientViews; other tags are ignored.
 */
package com.fenvenix.moment2.customviews

import com.fenvenix.moment2.datatypes.MomentUser

class RecipientSelectionListener(
        private val recipientsView: RecipientsView
) : RecipientTextView.DeleteListener {
    override fun onRecipientDeleted(recipientTextView: RecipientTextView) {
        recipientTextView.tag?.let {
            if (it is MomentUser && recipientsView.recipientViews.containsKey(it)) {
                recipientsView.listener?.onRecipientRemoved(it)
            }
        }
    }
}
