/*
 * Fetches the comments for a post. start() sends an Intent with ACTION_COMMENT and the postId, and
 * onHandleIntent reads that postId back. requestComments then enqueues the Retrofit call, so
 * onHandleIntent returns before the reply arrives. The callback broadcasts locally on an Intent
 * with the same action, carrying the postId, a commentStatus, up to two comments and the total
 * count.
 */
package com.fenvenix.moment2.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.datatypes.Comment
import com.fenvenix.moment2.datatypes.responseclasses.GetCommentsResponse
import com.fenvenix.moment2.network.ApiClient
import kotlin.math.min
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class CommentService : IntentService("CommentService") {
    /**
     * lazy delays getInstance(this) until first use, after the service's context has been
     * attached.
     */
    private val broadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    /**
     * Each request gets its own Intent, so extras put on it stay with that request's broadcast.
     */
    private fun commentCallback(intent: Intent): Callback<GetCommentsResponse> = object : Callback<GetCommentsResponse> {
        override fun onFailure(call: Call<GetCommentsResponse>, t: Throwable) {
            Log.d("CommentService", "FAIL")
            // A status of -1 tells receivers the request failed.
            intent.putExtra("commentStatus", -1)
            broadcastManager.sendBroadcast(intent)
        }

        override fun onResponse(call: Call<GetCommentsResponse>, response: Response<GetCommentsResponse>) {
            if (response.isSuccessful) {
                //handle response
                intent.putExtra("commentStatus", 1)
                val commentList = ArrayList<Comment>()
                // Takes the first min(count, 2) comments: a count of 5 takes indices 0 and 1, a
                // count of 1 takes index 0, and 0 takes none. This expects count not to exceed the
                // size of the comments list.
                for (i in 0 until min(response.body()!!.count, 2)) {
                    commentList.add(response.body()!!.comments[i])
                }
                // After reversing, index 1 comes before index 0.
                commentList.reverse()

                intent.putParcelableArrayListExtra("comments", commentList)
                // This is the full count from the response, not how many comments are attached.
                intent.putExtra("count", response.body()!!.count)
                broadcastManager.sendBroadcast(intent)
            }
        }
    }

    /**
     * Make a get comment request according to the post id
     */
    private fun requestComments(postId: Int) {
        // The broadcast Intent names no component, so it reaches local receivers registered for
        // ACTION_COMMENT.
        val intent = Intent(ACTION_COMMENT).putExtra("postId", postId)
        val call = ApiClient.apiService.getPostComments(postId)
        call.enqueue(commentCallback(intent))
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            if (ACTION_COMMENT == it.action) {
                // A missing extra gives -1, which is sent to the API as it is.
                val postId = it.getIntExtra("postId", -1)
                requestComments(postId)
            }
        }
    }

    companion object CommentServiceLauncher {
        /**
         * The same string is both the start action and the result broadcast action.
         */
        private const val ACTION_COMMENT = "com.fenvenix.momentapp.services.CommentService"

        fun start(context: Context, postId: Int) {
            val intent = Intent(context, CommentService::class.java).apply {
                action = ACTION_COMMENT
                putExtra("postId", postId)
            }
            context.startService(intent)
        }
    }
}
