/*
 * Uploads a batch of images one at a time. Once every upload has returned an id, it starts
 * CreatePostService with the pending post request, its images set to those ids in the original
 * order. onHandleIntent stores the request, resets the shared list and counters, then uploadImage
 * encodes each Uri and enqueues an asynchronous request. Each successful response records a
 * (position, id) pair and increments uploadCount, whose observer calls submitPost on every change.
 * Progress goes out as a local broadcast: status 0 when the batch begins and -1 whenever an upload
 * fails or returns an error.
 */
package com.fenvenix.moment2.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.datatypes.requestclasses.CreatePostImageRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreatePostRequest
import com.fenvenix.moment2.datatypes.responseclasses.CreatePhotoResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.squarecamera.BitmapEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.properties.Delegates

class ImageUploadService: IntentService("ImageUploadService") {

    /**
     * Holds the request from the latest intent; submitPost copies it with the uploaded ids once
     * the batch is complete.
     */
    private var pendingRequest: CreatePostRequest? = null
    /**
     * Number of Uris in the current batch; while it is 0, as with an empty list, submitPost never
     * starts a post.
     */
    private var totalCount: Int = 0
    // every finished upload checks whether the post can be submitted
    private var uploadCount: Int by Delegates.observable(0) { _, _, _ ->
        submitPost()
    }
    private val broadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }
    /**
     * Pairs of (index in the original Uri list, id returned by the server), added in whatever
     * order the responses arrive.
     */
    private val uploadedIds: ArrayList<Pair<Int, Int>> = arrayListOf()

    /**
     * Reused for every status broadcast, so each broadcast overwrites the previous
     * createPostStatus extra.
     */
    private val createPostIntent = Intent("com.fenvenix.momentapp.modules.createpost.action.CreatePost")


    private fun submitPost() {
        if (totalCount > 0) {
            // True only when the last expected upload lands; with 3 Uris this is the third
            // successful response, and a failed upload keeps the count short, so no post is
            // started.
            if (totalCount == uploadCount) {
                pendingRequest?.let {
                    // restore the order in which the images were passed in
                    if(uploadedIds.size > 1) {
                        // Example: responses arriving as (2,17), (0,9), (1,12) sort to (0,9),
                        // (1,12), (2,17), giving ids [9, 12, 17].
                        uploadedIds.sortBy{ uploaded ->
                            uploaded.first
                        }
                    }
                    val ids: List<Int> = uploadedIds.map {
                        it.second
                    }
                    startService(CreatePostService.createIntent(this, it.copy(images = ids)))
                }
            }
        }
    }

    private fun uploadImages(uris: ArrayList<Uri>) {
        broadcastStatus(0)
        // convert uris into base-64 encoded string
        uris.forEachIndexed { index, uri ->
            uploadImage(index, uri)
        }
    }

    private fun broadcastStatus(status: Int) {
        createPostIntent.putExtra("createPostStatus", status)
        broadcastManager.sendBroadcast(createPostIntent)
    }

    private fun uploadImage(position: Int, uri: Uri) {
        val bmpPictureArray = BitmapEncoder.encode(
            MediaStore.Images.Media.getBitmap(
                contentResolver, uri
            )
        )
        ApiClient.apiService.uploadPostImage(CreatePostImageRequest(
            image = bmpPictureArray
        )).enqueue(object : Callback<CreatePhotoResponse> {
            override fun onResponse(
                call: Call<CreatePhotoResponse>?,
                response: Response<CreatePhotoResponse>
            ) {
                if(response.isSuccessful) {
                    val res = response.body()
                    uploadedIds.add(Pair(position, res!!.id!!))
                    uploadCount++
                }else {
                    broadcastStatus(-1)
                }
            }

            override fun onFailure(call: Call<CreatePhotoResponse>?, t: Throwable?) {
                broadcastStatus(-1)
            }
        })
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            val uris: ArrayList<Uri>? = it.getParcelableArrayListExtra("uris")
            val postRequest: CreatePostRequest? = it.getParcelableExtra("createPostRequest")
            if("actionUploadImage" == it.action && uris != null && postRequest != null) {
                pendingRequest = postRequest
                // Each batch starts with no uploaded ids and a zero count.
                uploadedIds.clear()
                // The observer runs here as well, but with uploadCount at 0 it cannot equal a
                // positive totalCount, so nothing is submitted before the new total is set.
                uploadCount = 0
                totalCount = uris.size
                uploadImages(uris)
            }
        }
    }

    companion object {
        fun start(context: Context, uris: ArrayList<Uri>, createPostRequest: CreatePostRequest) {
            val intent = Intent(context, ImageUploadService::class.java)
            intent.action = "actionUploadImage"
            intent.putParcelableArrayListExtra("uris", uris)
            intent.putExtra("createPostRequest", createPostRequest)
            context.startService(intent)
        }
    }
}
