package com.fenvenix.moment2.squarecamera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Bitmap conversions shared by the camera, uploads and chats. Pictures are JPEG at quality 80, as in
 * encodeBitmapToBase64.
 */
object BitmapEncoder {

    fun toByteArray(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        return stream.toByteArray()
    }

    /**
     * Base64 of the JPEG bytes, with the line breaks of Base64.DEFAULT.
     */
    fun encode(bitmap: Bitmap): String {
        return Base64.encodeToString(toByteArray(bitmap), Base64.DEFAULT)
    }

    /**
     * Turns the bitmap clockwise by the given degrees; 90 turns a 40x20 bitmap into 20x40.
     */
    fun rotate(degrees: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Writes the bitmap as a new JPEG file in the app's cache folder and returns its file URI.
     */
    fun savePicture(context: Context, bitmap: Bitmap): Uri {
        val file = File.createTempFile("photo", ".jpg", context.cacheDir)
        file.writeBytes(toByteArray(bitmap))
        return Uri.fromFile(file)
    }
}
