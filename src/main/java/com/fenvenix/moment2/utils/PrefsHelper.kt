package com.fenvenix.moment2.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.squareup.picasso.Picasso
import java.io.IOException

class PrefsHelper {

    /**
     * Downloads the image at url off the main thread and stores it as a JPEG in the device's
     * pictures, the way ImageDetailActivity stores a shared image.
     */
    fun saveMedia(context: Context, url: String) {
        val resolver = context.applicationContext.contentResolver
        Thread {
            try {
                val bitmap = Picasso.get().load(url).get()
                val values = ContentValues().apply {
                    put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }
                }
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                    resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                }
            } catch (e: IOException) {
                Log.e("PrefsHelper", "Could not save $url", e)
            }
        }.start()
    }
}
