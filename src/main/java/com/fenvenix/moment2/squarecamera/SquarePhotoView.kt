/*
 * Photo view that forces its measured height to equal its measured width, so it always lays out as
 * a square.
 */
package com.fenvenix.moment2.squarecamera

import android.content.Context
import android.util.AttributeSet
import com.github.chrisbanes.photoview.PhotoView

class SquarePhotoView(context: Context, attrs: AttributeSet?):
    PhotoView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth.let {
            setMeasuredDimension(it, it)
        }
    }
}
