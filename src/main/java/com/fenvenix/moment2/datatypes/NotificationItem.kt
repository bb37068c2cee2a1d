/*
 * Plain value holder: a label and integer type, plus an optional status and icon.
 */
package com.fenvenix.moment2.datatypes

data class NotificationItem(
    val label: String,
    val status: Int? = 0,
    val type: Int,
    val icon: Int? = null


)
