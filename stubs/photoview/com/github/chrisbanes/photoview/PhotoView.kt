// Stand-in for the PhotoView 2 library (com.github.chrisbanes.photoview), which no registry serves:
// written from the app's callers, holding only the members they call.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that can be panned with one finger and zoomed with two. The work is done by its
 * [PhotoViewAttacher], which sets the image matrix.
 */
open class PhotoView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    // Null while the ImageView constructor runs, which may already set a drawable.
    private var photoAttacher: PhotoViewAttacher? = null

    val attacher: PhotoViewAttacher
        get() = photoAttacher!!

    init {
        photoAttacher = PhotoViewAttacher(this)
    }

    fun setOnMatrixChangeListener(listener: OnMatrixChangedListener) {
        attacher.matrixChangeListener = listener
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        photoAttacher?.update()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        if (changed) {
            photoAttacher?.update()
        }
        return changed
    }
}
