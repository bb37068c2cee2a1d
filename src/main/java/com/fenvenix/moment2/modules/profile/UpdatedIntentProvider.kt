/*
 * Builds a new Intent with the "studentUpdated" action on each call, and serves as a lazy
 * initializer.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Intent

internal object UpdatedIntentProvider : () -> Intent {

    override fun invoke(): Intent {
        return Intent("studentUpdated")
    }
}
