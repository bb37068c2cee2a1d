/*
 * Message request body; the text body and the image are both nullable.
 */
package com.fenvenix.moment2.datatypes.requestclasses

class CreateMessageRequest(private val body: String?, private val image: String?)
