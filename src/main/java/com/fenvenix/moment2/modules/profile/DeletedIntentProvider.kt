/*
 * Builds a new Intent with the "studentDeleted" action on each call, and serves as a lazy
 * initializer.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Intent

internal object DeletedIntentProvider : () -> Intent {

    override fun invoke(): Intent {
        return Intent("studentDeleted")
    }
}
