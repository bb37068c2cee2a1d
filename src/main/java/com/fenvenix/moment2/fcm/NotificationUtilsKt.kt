/*
 * Helpers that convert a push payload into navigation. One pulls a numeric id out of the message
 * URL, and the other maps a NotificationType plus that id to the MainActivity intent used when the
 * notification is tapped.
 */
package com.fenvenix.moment2.fcm

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.modules.main.MainActivity

// Takes the numeric id from the second-to-last path segment, falling back to the last one
fun extractIdFromUrl(url: String?): String {
    // Both a null and an empty URL give "", and callers treat "" like a missing id.
    if (TextUtils.isEmpty(url)) {
        return ""
    }
    val uri = Uri.parse(url)
    val urlSegments = uri.pathSegments
    return if (urlSegments.size > 0) {
        // For "/posts/42/comments" the second-to-last segment "42" parses, giving "42". For
        // "/posts/42" the segment "posts" fails to parse, so the last segment gives "42". With a
        // single segment, getOrNull(-1) returns null and only the last segment is tried.
        val firstId = uri.pathSegments.getOrNull(uri.pathSegments.size - 2)?.toLongOrNull()
        val secondId = uri.pathSegments.lastOrNull()?.toLongOrNull()
        when {
            firstId != null -> "$firstId"
            secondId != null -> "$secondId"
            else -> ""
        }
    } else {
        ""
    }
}

fun buildIntentForNotification(
    context: Context,
    type: NotificationType?,
    referenceId: String?
): Intent {
    when (type) {
        // toIntOrNull turns "" or a value outside the Int range into null, which reaches the post
        // intent as a null id.
        NotificationType.POSTED_A_PRIVATE_POST_FOR_YOU, NotificationType.LIKED_YOUR_POST, NotificationType.COMMENTED_ON_YOUR_POST, NotificationType.COMMENTED_ON_A_POST_YOU_COMMENTED, NotificationType.POSTED_AN_IMPORTANT_POST -> return MainActivity.postIntent(
            context,
            referenceId?.toIntOrNull()
        )

        // Chat keeps the reference id as a string instead of converting it to Int.
        NotificationType.CHAT_NEW_MESSAGE -> return MainActivity.messageIntent(context, referenceId)

        NotificationType.ADDED_TO_ROSTER -> return MainActivity.rosterIntent(
            context,
            referenceId?.toIntOrNull()
        )
        NotificationType.ADDED_TO_FAMILY -> return MainActivity.familyIntent(
            context,
            referenceId?.toIntOrNull()
        )
        NotificationType.PENDING_QUESTIONS_AND_WAIVERS -> return MainActivity.studentIntent(
            context,
            referenceId?.toIntOrNull()
        )
        // Event ids are passed as strings, unlike post, roster, family and student ids.
        NotificationType.MOMENT_EVENT_CREATED,
        NotificationType.MOMENT_EVENT_UPDATED,
        NotificationType.MOMENT_EVENT_REMINDER -> return MainActivity.eventIntent(
            context,
            referenceId
        )
        // The reference id is ignored here, so a cancelled event always opens the general
        // calendar.
        NotificationType.MOMENT_EVENT_CANCELLED -> return MainActivity.calendarIntent(context)

        else -> return MainActivity.newIntent(context)
    }
}
