/*
 * Maps a socket payload that Gson parses into a Message and a type string.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class SocketMessage(
	@SerializedName("message")
	val message: Message?,
	@SerializedName("type")
	val type: String?
)
