/*
 * Extends PostsView with notices that a post was removed, by id, or changed.
 */
package com.fenvenix.moment2.modules.post

import com.fenvenix.moment2.datatypes.Post

interface PostActionView : PostsView {

    fun onPostRemoved(id: Int)

    fun onPostChanged(post: Post)
}
