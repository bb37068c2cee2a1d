package com.fenvenix.moment2.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * Default no-op bodies leave only beforeTextChanged for implementers to write.
 */
interface TextWatcherCallbacks : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // We don't care about this
    }

    override fun afterTextChanged(s: Editable?) {
        // We don't care about this
    }
}
