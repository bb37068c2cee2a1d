package com.fenvenix.moment2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat

import com.squareup.picasso.Transformation

/**
 * Darkens a profile cover image with the cover_overlay colour so that the white texts drawn on it
 * stay readable. While inactive the image is passed through unchanged.
 */
class BackgroundTransform(private val context: Context?) : Transformation {

    private var active = true

    fun setActive(active: Boolean) {
        this.active = active
    }

    override fun transform(source: Bitmap): Bitmap {
        if (!active) {
            return source
        }
        val bitmap = source.copy(Bitmap.Config.ARGB_8888, true)
        source.recycle()
        val overlay = context?.let { ContextCompat.getColor(it, R.color.cover_overlay) } ?: 0x66000000
        Canvas(bitmap).drawColor(overlay)
        return bitmap
    }

    override fun key(): String = "background(active=$active)"
}
