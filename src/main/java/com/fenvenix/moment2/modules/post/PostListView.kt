/*
 * Extends PostsView for a scrolling post list that receives loaded, inserted and removed posts.
 */
package com.fenvenix.moment2.modules.post

import com.fenvenix.moment2.datatypes.Post

interface PostListView : PostsView {

    fun onPostsLoaded(posts: List<Post>, reset: Boolean, refreshing: Boolean)

    fun onRefresh()

    fun onPostsInserted(posts: List<Post>, direction: Int, offset: Int)

    fun onItemRemoved(position: Int)
}
