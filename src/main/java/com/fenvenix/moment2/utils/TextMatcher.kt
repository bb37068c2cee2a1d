package com.fenvenix.moment2.utils

import android.util.Patterns
import java.util.regex.Matcher

/**
 * Each call returns a fresh Matcher over the same input, so separate find() loops never share
 * position state.
 */
class TextMatcher(private val input: String) {

    /**
     * Return a matcher instance to match the content against email addresses using the platform
     * pattern
     *
     * @return The Matcher for this format
     */
    fun emailMatcher(): Matcher {
        return Patterns.EMAIL_ADDRESS.matcher(input)
    }

    /**
     * Return a matcher instance to match the content against web urls using the platform
     * pattern
     *
     * @return The Matcher for this format
     */
    fun webUrlMatcher(): Matcher {
        return Patterns.WEB_URL.matcher(input)
    }
}
