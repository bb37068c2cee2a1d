/*
 * A Picasso transformation that redraws each loaded bitmap through a clamped shader onto a new
 * ARGB_8888 bitmap of the same size, clipped to a rounded rectangle with the given corner radius.
 */
package com.fenvenix.moment2.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

class RoundedCornersTransformation(private val radius: Float) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius, radius, paint)

        // The source is recycled once it has been copied, as Picasso expects when a transformation
        // returns a new bitmap.
        if (source != output) {
            source.recycle()
        }

        return output
    }

    override fun key(): String {
        return "rounded_corners"
    }
}
