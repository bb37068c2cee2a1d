package com.fenvenix.moment2.utils

/**
 * Callback that receives a string when an operation succeeds or fails.
 */
interface StringResultListener {
    /**
     * Failures arrive as a message string rather than an exception.
     */
    fun onSuccess(result: String)

    fun onFailure(error: String)
}
