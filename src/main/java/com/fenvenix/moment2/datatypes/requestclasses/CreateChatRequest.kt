/*
 * Request body for a new chat: member ids plus one message.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.fenvenix.moment2.datatypes.MessageRaw

class CreateChatRequest(private val members: List<Int>, private val message: MessageRaw)
