/*
 * Draws a translucent fill over its whole area and then clears the rectangle given to setRect,
 * leaving a see-through hole; until setRect is called it draws nothing.
 */
package com.fenvenix.moment2.modules.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.fenvenix.moment2.R

class OverlayWithHoleView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private lateinit var rect: Rect

    init {
        // Giving the view its own hardware layer keeps the CLEAR drawing confined to this view's
        // pixels, so the hole shows the content behind it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (this::rect.isInitialized) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = resources.getColor(R.color.black75)
                style = Paint.Style.FILL
            }
            canvas.drawPaint(paint)
            // Punch the highlighted area out of the dimmed overlay
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            canvas.drawRect(rect, paint)
        }
    }

    /**
     * The rectangle is in this view's coordinates; postInvalidate schedules onDraw and may be
     * called off the UI thread.
     */
    fun setRect(rect: Rect) {
        this.rect = rect
        postInvalidate()
    }
}
