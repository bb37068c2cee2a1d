/*
 * Lists the email click targets, each with a fixed path, and all ten paths share the
 * /emails/click/ prefix and end with a slash.
 */
package com.fenvenix.moment2.utils

enum class EmailClickTarget(val path: String) {
    EVENT_DETAIL("/emails/click/event-occurrence-detail/"),
    VIEW_CALENDAR("/emails/click/calendar/"),
    VIEW_ACTIVITIES("/emails/click/activity/"),
    MESSAGE_DETAIL("/emails/click/messages/"),
    POST_DETAIL("/emails/click/posts/"),
    STUDENT_DETAIL("/emails/click/student-detail/"),
    LOVE_POST("/emails/click/likes/posts/"),
    LOGIN("/emails/click/login/"),
    VIEW_ALL_CLASSES_POSTS("/emails/click/all-classes-feed/"),
    SCHOOLS_POSTS("/emails/click/schools-feed/")
}
