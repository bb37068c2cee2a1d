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

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class CreatePostService : IntentService("CreatePostService") {
    private val broadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }
    /**
     * Each request gets its own callback, so the action and rosterIds set on its Intent before the
     * request stay on that request's result broadcast, which is sent on a copy.
     */
    private fun createPostCallback(requestIntent: Intent) = object : Callback<CreatePostsResponse> {
        override fun onFailure(call: Call<CreatePostsResponse>, t: Throwable) {
            val intent = Intent(requestIntent)
            Log.d(TAG, "FAIL" + t.localizedMessage)
            intent.putExtra("createPostStatus", -1)
            broadcastManager.sendBroadcast(intent)
        }
        override fun onResponse(call: Call<CreatePostsResponse>, response: Response<CreatePostsResponse>) {
            val intent = Intent(requestIntent)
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
        call.enqueue(createPostCallback(intent))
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
