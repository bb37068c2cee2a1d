package com.fenvenix.moment2.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.datatypes.requestclasses.CreatePostRequest
import com.fenvenix.moment2.datatypes.responseclasses.CreatePostsResponse
import com.fenvenix.moment2.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.ConcurrentHashMap

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class CreatePostService : IntentService("CreatePostService") {
    private val broadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }
    /**
     * Each request keeps its own Intent in pendingIntents, so the action and rosterIds set before
     * the request stay on that request's result broadcast. This Intent is only a fallback.
     */
    private val intent by lazy {
        Intent()
    }
    private val pendingIntents = ConcurrentHashMap<Call<CreatePostsResponse>, Intent>()
    private fun resultIntent(call: Call<CreatePostsResponse>): Intent =
        Intent(pendingIntents.remove(call) ?: intent)
    private val callback = object : Callback<CreatePostsResponse> {
        override fun onFailure(call: Call<CreatePostsResponse>, t: Throwable) {
            val intent = resultIntent(call)
            Log.d(TAG, "FAIL" + t.localizedMessage)
            intent.putExtra("createPostStatus", -1)
            broadcastManager.sendBroadcast(intent)
        }
        override fun onResponse(call: Call<CreatePostsResponse>, response: Response<CreatePostsResponse>) {
            val intent = resultIntent(call)
            if (response.isSuccessful) {
                //handle response
                intent.putExtra("createPostStatus", 1)
                // The posts list is cast to ArrayList because the Intent extra requires one.
                intent.putExtra("posts",response.body()?.posts as ArrayList<Post>)
                broadcastManager.sendBroadcast(intent)

            } else {
                Log.d(TAG, "FAIL" + response.errorBody())
                intent.putExtra("createPostStatus", -1)
                broadcastManager.sendBroadcast(intent)
            }
        }
    }

    private fun dispatchCreatePost(createPostRequest : CreatePostRequest) {
        // Initialize the intent with a post creation action
        val intent = Intent()
        intent.action = ACTION_CREATE_POST
        // A status of 0 is broadcast before the request is sent. The callback later overwrites it
        // with 1 or -1 on a copy of this Intent.
        intent.putExtra("createPostStatus", 0)
        intent.putExtra("rosterIds", createPostRequest.rosters as ArrayList<Int>)
        broadcastManager.sendBroadcast(intent)

        // Make a request to the server
        val call = ApiClient.apiService.createPost(createPostRequest)
        pendingIntents[call] = intent
        call.enqueue(callback)
    }
    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            if (ACTION_CREATE_POST == it.action) {
                val createPostRequest = it.getParcelableExtra<CreatePostRequest>("createPostObject")
                // The createPostObject extra is required; the !! throws if it is absent.
                dispatchCreatePost(createPostRequest!!)
            }
        }
    }
    companion object CreatePostServiceLauncher {
        private const val TAG = "CreatePostService"
        private const val ACTION_CREATE_POST = "com.fenvenix.momentapp.modules.createpost.action.CreatePost"

        /**
         * Builds the Intent only. The caller must start the service.
         */
        fun createIntent(context: Context, createPostRequest : CreatePostRequest): Intent =
            Intent(context, CreatePostService::class.java).apply {
                action = ACTION_CREATE_POST
                putExtra("createPostObject", createPostRequest)
            }
    }
}
