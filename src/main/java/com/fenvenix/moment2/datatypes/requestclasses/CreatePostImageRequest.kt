/*
 * Request body carrying a single required image string for a post.
 */
package com.fenvenix.moment2.datatypes.requestclasses

class CreatePostImageRequest(val image: String)
