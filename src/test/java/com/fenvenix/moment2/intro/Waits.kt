package com.fenvenix.moment2.intro

import com.fenvenix.moment2.main.Session

/**
 * Runs the main looper until the condition holds: the stand-in server answers on OkHttp's threads
 * and Retrofit posts the callbacks to the main looper.
 */
fun waitUntil(timeoutMillis: Long = 15000, condition: () -> Boolean) = Session.waitUntil(timeoutMillis, condition)
