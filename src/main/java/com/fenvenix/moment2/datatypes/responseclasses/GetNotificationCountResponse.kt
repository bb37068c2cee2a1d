/*
 * Holds mutable unread message and notification counts, both zero when constructed without
 * arguments.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import com.google.gson.annotations.SerializedName

data class GetNotificationCountResponse(
    @SerializedName("unread_message_count")
    var unreadMessageCount: Int = 0,
    @SerializedName("unread_notification_count")
    var unreadNotificationCount: Int = 0
)
