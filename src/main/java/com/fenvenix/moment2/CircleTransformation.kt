package com.fenvenix.moment2

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.fenvenix.moment2.utils.dpToPx
import com.squareup.picasso.Transformation

import kotlin.math.min

/**
 * Crops a bitmap to a centered circle ringed by a one-dp border in color.
 */
class CircleTransformation(
    private val recycleSource: Boolean = true,
    val color: ThemeColor = ThemeColor.ORANGE
) : Transformation {

    private val borderWidth = 1.dpToPx()

    override fun transform(source: Bitmap): Bitmap {
        val size = min(source.width, source.height)

        // Offsets center the square crop, e.g. a 300x200 source gives size 200, x=50, y=0.
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2

        val squaredBitmap = Bitmap.createBitmap(source, x, y, size, size)

        // createBitmap can return source itself when the crop covers it entirely, so it is
        // recycled only if a new bitmap was made, and only when the caller gives it up.
        if (squaredBitmap != source && recycleSource) {
            source.recycle()
        }

        val bitmap = Bitmap.createBitmap(size, size, source.config)

        val canvas = Canvas(bitmap)
        val bitmapPaint = Paint().apply {
            shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }

        val r = size / 2f

        val paint = Paint().apply {
            this.color = this@CircleTransformation.color.argb.toInt()
            isAntiAlias = true
        }

        // Draw the full circle in the border color, then the image inset by the border width
        canvas.drawCircle(r, r, r, paint)
        canvas.drawCircle(r, r, r - borderWidth, bitmapPaint)

        if (recycleSource) {
            squaredBitmap.recycle()
        }

        return bitmap
    }

    override fun key(): String {
        return color.toString()
    }

}
