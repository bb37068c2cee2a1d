/*
 * Wraps a nullable list of posts read from the posts key.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import com.fenvenix.moment2.datatypes.Post

data class CreatePostsResponse(
    val posts: List<Post>?
)
