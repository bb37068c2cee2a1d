/*
 * Fetches the posts around a given post and expands each one into one entry per image. Later
 * entries go to onNextImages and earlier ones to onPreviousImages. loadImages stores which
 * directions are wanted and starts a request only when none is in flight. The shared callback
 * reads those flags when the response arrives, so it uses whichever flags were set last. loading
 * is cleared on every outcome, including an unsuccessful status, so a later load can run.
 */
package com.fenvenix.moment2.modules.post

import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.datatypes.responseclasses.GetImagesResponse
import com.fenvenix.moment2.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ImageDetailPresenter(private val rosterId: Int, private val view: ImagePostsView) {

    private var loading: Boolean = false
    private var hasPrevious: Boolean = false
    private var hasNext: Boolean = false

    private val callback = object : Callback<GetImagesResponse> {
        override fun onResponse(call: Call<GetImagesResponse>, response: Response<GetImagesResponse>) {
            if (response.isSuccessful) {
                if (hasNext) {
                    val nextPosts = ArrayList<Post>()
                    for (post in response.body()!!.nextPosts) {
                        // A post with three images gives three copies with imageIndex 0, 1 and 2.
                        // A post whose images are null gives none.
                        for (i in post.images.orEmpty().indices) {
                            post.imageIndex = i
                            nextPosts.add(post.copy(imageIndex = i))
                        }
                    }
                    // An empty result is not sent, so the view is not told about pages that add
                    // nothing.
                    if (nextPosts.size > 0) {
                        view.onNextImages(nextPosts)
                    }
                }
                if (hasPrevious) {
                    val previousPosts = ArrayList<Post>()
                    for (post in response.body()!!.previousPosts) {
                        // Previous images are added last image first
                        post.images?.let {
                            // A post with three images is added with imageIndex 2, 1, 0.
                            for (i in it.size - 1 downTo 0) {
                                previousPosts.add(post.copy(imageIndex = i))
                            }
                        }
                    }
                    if (previousPosts.size > 0) {
                        view.onPreviousImages(previousPosts)
                    }
                }
            }
            loading = false
        }

        override fun onFailure(call: Call<GetImagesResponse>, throwable: Throwable) {
            loading = false
        }
    }

    fun loadImages(hasPrevious: Boolean = true, hasNext: Boolean = true, postId: Int) {
        this.hasNext = hasNext
        this.hasPrevious = hasPrevious
        // A call made while a request is pending only updates the flags and sends no second
        // request.
        if (!loading) {
            loading = true
            ApiClient.apiService.getPostImages(rosterId, postId).enqueue(callback)
        }
    }
}
