/*
 * Comment request body; either the body text or the image may be null.
 */
package com.fenvenix.moment2.datatypes.requestclasses

class CreateCommentRequest(val body: String?, val image: String?)
