/*
 * Receives the per-image post lists built by ImageDetailPresenter, one call per direction.
 */
package com.fenvenix.moment2.modules.post

import com.fenvenix.moment2.datatypes.Post

interface ImagePostsView {

    fun onNextImages(posts: List<Post>)

    fun onPreviousImages(posts: List<Post>)
}
