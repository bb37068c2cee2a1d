/*
 * Notification payload whose raw type string is private and read as a NotificationType through
 * fromString on each access.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

class MomentNotification(
    @SerializedName("thread_id") val threadId: Int = 0,
    @SerializedName("type") private val typeName: String? = null
) {
    val type: NotificationType
        get() = NotificationType.fromString(typeName)
}
