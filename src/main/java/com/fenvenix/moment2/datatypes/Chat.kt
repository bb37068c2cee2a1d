package com.fenvenix.moment2.datatypes

import g.a.c.v.c

/**
 * id, members and lastMessage have no defaults and must always be passed.
 */
data class Chat (
    @c("id") val id: String?,
    @c("members") val members: ChatMembers?,
    @c("last_message") val lastMessage: Message?,
    @c("has_new_message") var hasNewMessage: Boolean = false,
    @c("tokens") val tokens: ChatTokens? = null
)
