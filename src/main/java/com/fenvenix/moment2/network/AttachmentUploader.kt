/*
 * Uploads one file from a content URI as a family attachment. upload() reads the display name, all
 * bytes and the MIME type through the ContentResolver on the calling thread, wraps them in a
 * multipart part named file, and enqueues uploadAttachment. The result reaches UploadListener
 * later on Retrofit's callback: onSuccess receives the decoded Attachment, and every other outcome
 * calls onError.
 */
package com.fenvenix.moment2.network

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.fenvenix.moment2.datatypes.Attachment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AttachmentUploader(
    private val contentResolver: ContentResolver,
    private val fileUri: Uri,
    private val familyId: Int,
    private val listener: UploadListener,
) {
    interface UploadListener {
        fun onSuccess(response: Attachment)
        fun onError()
    }

    private val callback = object : Callback<Attachment> {
        override fun onResponse(call: Call<Attachment>, response: Response<Attachment>) {
            // Retrofit leaves body() null for non-2xx statuses, so HTTP errors and empty bodies
            // both reach onError with no detail.
            response.body()?.let { listener.onSuccess(it) } ?: listener.onError()
        }

        override fun onFailure(call: Call<Attachment>, t: Throwable) {
            listener.onError()
        }
    }

    fun upload() {
        val nameCursor = contentResolver.query(fileUri, null, null, null, null)
        var fileName = ""
        nameCursor?.use {
            it.moveToFirst()
            val nameColumn = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            fileName = it.getString(nameColumn)
        }
        // If openInputStream returns null, body and fileBody stay null and nothing is enqueued, so
        // neither listener method is ever called.
        val body = contentResolver.openInputStream(fileUri)?.use {
            val bytes = it.readBytes()
            val contentType = contentResolver.getType(fileUri)?.toMediaTypeOrNull()
            bytes.toRequestBody(contentType, 0, bytes.size)
        }
        val fileBody = body?.let {
            MultipartBody.Part.createFormData("file", fileName, body)
        }
        val emptyDescription = "".toRequestBody(MultipartBody.FORM)
        fileBody?.let {
            ApiClient.apiService.uploadAttachment(familyId, emptyDescription, fileBody)
                .enqueue(callback)
        }
    }
}
