/*
 * Deletes a post or a comment through the API and broadcasts the result locally. The launcher
 * functions start the service with an action and ids. onHandleIntent dispatches on that action to
 * requestDelete, which picks the API call and enqueues a wrapping callback. The wrapper first
 * writes the action and ids into one lazily created Intent shared by the whole service instance.
 * It then delegates to the shared callback, which adds deleteStatus (1 on success, -1 on failure
 * or an unsuccessful response) and broadcasts a copy.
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

class DeleteService : IntentService("DeleteService") {
    private val broadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }
    /**
     * One Intent is reused for every request on this instance, so extras from one request stay
     * unless they are overwritten or removed.
     */
    private val intent by lazy {
        Intent()
    }
    /**
     * This callback only sets the status. It relies on fillIntent having already set the action
     * and ids.
     */
    private val callback = object : Callback<Any> {
        override fun onFailure(call: Call<Any>, t: Throwable) {
            intent.putExtra("deleteStatus", -1)
            // A copy is broadcast so that later changes to the shared Intent do not alter what
            // receivers got.
            broadcastManager.sendBroadcast(Intent(intent))
        }
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            if (response.isSuccessful) {
                //handle response
                intent.putExtra("deleteStatus", 1)
                broadcastManager.sendBroadcast(Intent(intent))
            } else {
                intent.putExtra("deleteStatus", -1)
                broadcastManager.sendBroadcast(Intent(intent))
            }
        }
    }

    private fun requestDelete(postId: Int, commentId: Int, action: String) {
        // The shared Intent carries the action, so receivers can tell a post deletion from a
        // comment deletion. postId is included for both.
        // Any other action yields no call, so no request is made and nothing is broadcast.
        val call : Call<Any>? = when (action) {
            ACTION_DELETE_COMMENT ->
                ApiClient.apiService.deleteComment(commentId)
            ACTION_DELETE_POST ->
                ApiClient.apiService.deletePost(postId)
            else -> null
        }
        //make request
        call?.enqueue(object : Callback<Any> {
            // Must run before delegating, because the shared callback broadcasts whatever the
            // shared Intent holds.
            private fun fillIntent() {
                intent.action = action
                intent.putExtra("postId", postId)
                if (action ==ACTION_DELETE_COMMENT){
                    intent.putExtra("commentId", commentId)
                } else {
                    // For example, if a comment deletion stored commentId 7, a later post deletion
                    // removes it so its broadcast does not carry 7.
                    intent.removeExtra("commentId")
                }
            }
            override fun onFailure(call: Call<Any>, t: Throwable) {
                fillIntent()
                callback.onFailure(call, t)
            }
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                fillIntent()
                callback.onResponse(call, response)
            }
        })
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            when (it.action) {
                ACTION_DELETE_POST -> {
                    val postId = it.getIntExtra("postId", -1)
                    // -1 fills the commentId parameter, which post deletion does not use.
                    requestDelete(postId, -1, ACTION_DELETE_POST)
                }
                ACTION_DELETE_COMMENT -> {
                    // Missing extras default to -1.
                    val commentId = it.getIntExtra("commentId", -1)
                    val postId = it.getIntExtra("postId", -1)
                    requestDelete(postId, commentId, ACTION_DELETE_COMMENT)
                }
            }
        }
    }
    companion object DeleteServiceLauncher {
        private const val ACTION_DELETE_POST = "com.fenvenix.momentapp.services.DeletePost"
        private const val ACTION_DELETE_COMMENT = "com.fenvenix.momentapp.services.DeleteComment"

        /**
         * The parameters come in the order commentId, then postId.
         */
        fun startDeleteComment(context: Context, commentId: Int, postId: Int) {
            val intent = Intent(context, DeleteService::class.java).apply {
                action = ACTION_DELETE_COMMENT
                putExtra("commentId", commentId)
                putExtra("postId", postId)
            }
            context.startService(intent)
        }

        fun startDeletePost(context: Context, postId: Int) {
            val intent = Intent(context, DeleteService::class.java).apply {
                action = ACTION_DELETE_POST
                putExtra("postId", postId)
            }
            context.startService(intent)
        }
    }
}
