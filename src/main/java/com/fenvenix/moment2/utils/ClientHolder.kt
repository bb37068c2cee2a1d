/*
 * Holds a single Gson instance for the process, and getClient always returns that same object.
 */
package com.fenvenix.moment2.utils

import com.google.gson.Gson

object ClientHolder {
    private var client: Gson = Gson()

    fun getClient(): Gson = client
}
