/*
 * Handles comment uploads on the IntentService worker thread: upload packs the post id, message
 * and image URI into an intent, onHandleIntent encodes the image and enqueues the API call, and
 * the shared callback broadcasts the outcome. Every broadcast is a copy of the one statusIntent,
 * so an extra put on it stays on later broadcasts from the same instance.
 */
package com.fenvenix.moment2.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.datatypes.Comment
import com.fenvenix.moment2.datatypes.requestclasses.CreateCommentRequest
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.squarecamera.BitmapEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Posts a comment, with an optional photo sent as base64, and reports on ACTION_UPLOAD_COMMENT:
 * "commentStatus" 0 when sending starts, then 1 with the created "commentObject", or -1.
 */
class UploadCommentService : IntentService("UploadCommentService") {
    /**
     * Lazy because the service's base context is only attached after construction.
     */
    private val broadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }
    private val statusIntent = Intent(ACTION_UPLOAD_COMMENT)

    private val callback = object : Callback<Comment> {
        override fun onResponse(call: Call<Comment>, response: Response<Comment>) {
            val comment = response.body()
            // A successful response without a body is still reported as -1.
            if (response.isSuccessful && comment != null) {
                statusIntent.putExtra("commentObject", comment)
                broadcastStatus(1)
            } else {
                broadcastStatus(-1)
            }
        }

        override fun onFailure(call: Call<Comment>, t: Throwable) {
            // Network and conversion failures also end as -1.
            broadcastStatus(-1)
        }
    }

    private fun broadcastStatus(status: Int) {
        statusIntent.putExtra("commentStatus", status)
        // Sending a copy fixes the extras as they are now, so later changes to statusIntent do not
        // reach it.
        broadcastManager.sendBroadcast(Intent(statusIntent))
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            if (ACTION_UPLOAD_COMMENT == it.action) {
                // Sent before the image is decoded and encoded, which can take a while.
                broadcastStatus(0)
                val uri: Uri? = it.getParcelableExtra("uri")
                val image = uri?.let { imageUri ->
                    BitmapEncoder.encode(MediaStore.Images.Media.getBitmap(contentResolver, imageUri))
                }
                val request = CreateCommentRequest(it.getStringExtra("message"), image)
                // A missing postId becomes -1. enqueue returns at once, so the result arrives
                // through callback after this method has returned.
                ApiClient.apiService.createComment(it.getIntExtra("postId", -1), request).enqueue(callback)
            }
        }
    }

    companion object {
        private const val ACTION_UPLOAD_COMMENT = "com.fenvenix.momentapp.modules.settings.UploadComment"

        fun upload(context: Context, postId: Int, message: String?, uri: Uri?) {
            val intent = Intent(context, UploadCommentService::class.java).apply {
                action = ACTION_UPLOAD_COMMENT
                putExtra("postId", postId)
                putExtra("message", message)
                putExtra("uri", uri)
            }
            context.startService(intent)
        }
    }
}
