/*
 * Actions a post screen asks of its controller: opening or selecting posts, fetching posts with
 * filters, and reporting a post's location.
 */
package com.fenvenix.moment2.modules.post

import com.fenvenix.moment2.datatypes.Post

interface PostCallbacks {

    fun onPostClicked(post: Post)

    fun onPostSelected(position: Int)

    /**
     * reset defaults to false, so callers must ask for it explicitly.
     */
    fun getPosts(filterBySchool: Boolean, filterDistance: Double?, reset: Boolean = false)

    fun onPostPosition(latitude: Double?, longitude: Double?, position: Int)

}
