/*
 * Sends a like or unlike request for a post and at once broadcasts the expected new state, without
 * waiting for the server. The companion maps each call to a LikePost or UnlikePost action.
 * onHandleIntent copies that action onto the shared statusIntent, and sendLikeUpdate fills in the
 * extras, enqueues the request and broadcasts a copy.
 */
package com.fenvenix.moment2.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LikeService: IntentService("LikeService") {

    private val broadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    private val statusIntent: Intent by lazy {
        Intent()
    }

    /**
     * Neither callback does anything, so the broadcast already sent is the only report of the
     * change.
     */
    private val likeCallback = object : Callback<Void> {
        override fun onResponse(call: Call<Void>, response: Response<Void>) {

        }

        override fun onFailure(call: Call<Void>, t: Throwable) {

        }
    }

    private fun sendLikeUpdate(isLike: Boolean, postId: Int, likeCount: Int) {
        statusIntent.putExtra("likeStatus", if(isLike) 999 else 666)
        statusIntent.putExtra("postId", postId)
        // Example: a likeCount of 5 becomes 6 for a like and 4 for an unlike.
        statusIntent.putExtra("likeCount", if(isLike) likeCount + 1 else likeCount - 1)

        if(isLike) {
            ApiClient.apiService.likePost(postId).enqueue(likeCallback)
        }else{
            ApiClient.apiService.unlikePost(postId).enqueue(likeCallback)
        }

        // A copy is sent so that later changes to the shared statusIntent do not alter an intent
        // already broadcast.
        broadcastManager.sendBroadcast(Intent(statusIntent))
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            val postId = it.getIntExtra("postId", -1)
            val likeCount = it.getIntExtra("likeCount", 0)
            statusIntent.action = it.action
            // Any action other than LikePost, including null, is treated as an unlike; a missing
            // postId arrives as -1.
            sendLikeUpdate("com.fenvenix.momentapp.modules.home.action.LikePost" == it.action, postId, likeCount)
        }
    }

    companion object {
        private fun enqueue(context: Context, postId: Int, likeCount: Int, isLike: Boolean) {
            val intent = Intent(context, LikeService::class.java)
            intent.putExtra("postId", postId)
            intent.putExtra("likeCount", likeCount)
            intent.action = if(isLike) "com.fenvenix.momentapp.modules.home.action.LikePost" else "com.fenvenix.momentapp.modules.home.action.UnlikePost"

            context.startService(intent)
        }

        fun enqueueLike(context: Context, postId: Int, likeCount: Int) {
            enqueue(context = context, postId = postId, likeCount = likeCount, isLike = true)
        }

        fun enqueueUnlike(context: Context, postId: Int, likeCount: Int) {
            enqueue(context = context, postId = postId, likeCount = likeCount, isLike = false)
        }
    }
}
