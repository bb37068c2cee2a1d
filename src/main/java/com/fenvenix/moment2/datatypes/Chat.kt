/*
 * Gson model of one chat thread with its members, latest message and tokens, plus a hasNewMessage
 * flag that defaults to false and stays mutable.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Chat (
    @SerializedName("id") val id: String?,
    @SerializedName("members") val members: ChatMembers?,
    @SerializedName("last_message") val lastMessage: Message?,
    @SerializedName("has_new_message") var hasNewMessage: Boolean = false,
    @SerializedName("tokens") val tokens: ChatTokens? = null
)
