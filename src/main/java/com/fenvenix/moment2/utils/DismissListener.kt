package com.fenvenix.moment2.utils

/**
 * Callback invoked once something has been dismissed.
 */
fun interface DismissListener {
    /**
     * This is the single abstract method, so a Kotlin lambda can be passed where a DismissListener
     * is expected.
     */
    fun onDismiss()
}
