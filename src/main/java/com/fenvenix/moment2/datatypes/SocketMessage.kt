package com.fenvenix.moment2.datatypes

import g.a.c.v.c

/**
 * Both fields are nullable, so callers must handle a missing message or type.
 */
data class SocketMessage(
	@c("message")
	val message: Message?,
	@c("type")
	val type: String?
)
