/*
 * Text checks for views and strings: isValidEmail needs non-empty text matching the platform email
 * pattern, and two names both negate isEmptyString.
 */
package com.fenvenix.moment2.utils

import android.text.TextUtils
import android.util.Patterns
import android.widget.TextView

fun TextView.isTextViewEmpty() = this.text.toString().isEmpty()

fun String?.isValidEmail() = !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String?.isNotNullOrEmpty() = !isEmptyString(this)

fun String?.hasText() = !isEmptyString(this)
