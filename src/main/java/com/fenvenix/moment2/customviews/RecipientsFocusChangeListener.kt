/*
 * Forwards every focus change to the recipients view's listener, if one is set, without regard to
 * which view changed focus.
 */
package com.fenvenix.moment2.customviews

import android.view.View

internal class RecipientsFocusChangeListener(private val recipientsView: RecipientsView) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        recipientsView.listener?.onFocusChanged(hasFocus)
    }
}
