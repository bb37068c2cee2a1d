/*
 * Passes each text change in the recipient search field to the RecipientsView listener as a
 * String; the before and after callbacks do nothing.
 */
package com.fenvenix.moment2.customviews

import android.text.Editable
import android.text.TextWatcher

class RecipientTextWatcher(private val recipientsView: RecipientsView) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        recipientsView.listener?.onSearchTextChanged(s.toString())
    }

}
