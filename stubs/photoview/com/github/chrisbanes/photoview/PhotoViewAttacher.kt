// Stand-in for the PhotoView 2 library (com.github.chrisbanes.photoview), which no registry serves:
// written from the app's callers, holding only the members they call.
package com.github.chrisbanes.photoview

import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView

/**
 * Keeps the image matrix of a [PhotoView]: a base matrix that fits the drawable to the view by its
 * scale type (centre crop or fit centre), times the user's pan and zoom. The image never leaves a
 * gap at an edge it could cover.
 */
class PhotoViewAttacher(private val imageView: ImageView) : View.OnTouchListener {

    var matrixChangeListener: OnMatrixChangedListener? = null

    private val baseMatrix = Matrix()
    private val userMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val values = FloatArray(9)
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(imageView.context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val factor = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE) / scale
                    userMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
                    applyMatrix()
                    return true
                }
            })

    // The scale type given in the layout fits the base matrix; the view itself draws by matrix.
    private val baseScaleType: ImageView.ScaleType = imageView.scaleType

    init {
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.setOnTouchListener(this)
    }

    /** The user's zoom, 1 when the image is shown as its scale type fits it. */
    val scale: Float
        get() {
            userMatrix.getValues(values)
            return values[Matrix.MSCALE_X]
        }

    /** The drawable's bounds in view coordinates, empty without a drawable. */
    val displayRect: RectF
        get() {
            val drawable = imageView.drawable ?: return RectF()
            val rect = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
            drawMatrix.set(baseMatrix)
            drawMatrix.postConcat(userMatrix)
            drawMatrix.mapRect(rect)
            return rect
        }

    /** Refits a new drawable or view size and drops the user's pan and zoom. */
    fun update() {
        val drawable = imageView.drawable ?: return
        val viewWidth = imageView.width.toFloat()
        val viewHeight = imageView.height.toFloat()
        val width = drawable.intrinsicWidth.toFloat()
        val height = drawable.intrinsicHeight.toFloat()
        baseMatrix.reset()
        if (viewWidth > 0 && viewHeight > 0 && width > 0 && height > 0) {
            val fit = if (baseScaleType == ImageView.ScaleType.CENTER_CROP) {
                maxOf(viewWidth / width, viewHeight / height)
            } else {
                minOf(viewWidth / width, viewHeight / height)
            }
            baseMatrix.postScale(fit, fit)
            baseMatrix.postTranslate((viewWidth - width * fit) / 2, (viewHeight - height * fit) / 2)
        }
        userMatrix.reset()
        applyMatrix()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                userMatrix.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                applyMatrix()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Continue the drag from the finger that stays down.
                val index = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(index)
                lastY = event.getY(index)
            }
        }
        return true
    }

    /** Moves the image back over any edge it uncovers (or centres it on a shorter side), then draws it. */
    private fun applyMatrix() {
        if (imageView.drawable != null) {
            val rect = displayRect
            val viewWidth = imageView.width.toFloat()
            val viewHeight = imageView.height.toFloat()
            val dx = when {
                rect.width() <= viewWidth -> (viewWidth - rect.width()) / 2 - rect.left
                rect.left > 0 -> -rect.left
                rect.right < viewWidth -> viewWidth - rect.right
                else -> 0f
            }
            val dy = when {
                rect.height() <= viewHeight -> (viewHeight - rect.height()) / 2 - rect.top
                rect.top > 0 -> -rect.top
                rect.bottom < viewHeight -> viewHeight - rect.bottom
                else -> 0f
            }
            userMatrix.postTranslate(dx, dy)
        }
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(userMatrix)
        imageView.imageMatrix = drawMatrix
        if (imageView.drawable != null) {
            matrixChangeListener?.onMatrixChanged(displayRect)
        }
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 3f
    }
}
