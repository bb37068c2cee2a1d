// Stand-in for the PhotoView 2 library (com.github.chrisbanes.photoview), which no registry serves:
// written from the app's callers, holding only the members they call.
package com.github.chrisbanes.photoview

import android.graphics.RectF

/**
 * Told the displayed rectangle of the drawable, in view coordinates, after every pan, zoom or new
 * image.
 */
interface OnMatrixChangedListener {
    fun onMatrixChanged(rect: RectF)
}
