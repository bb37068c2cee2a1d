package com.fenvenix.moment2.utils

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R

/**
 * RecyclerView ItemDecoration that draws a line between two adjacent cells.
 *
 * To hide the line between a particular cell and the cell below, add the tag "noDivider" to the
 * view on the upper side.
 */
class DividerItemDecoration(
    context: Context,
    private val inset: Int = 0,
    @DrawableRes lineDividerId: Int = R.drawable.line_divider_whitethree
) : RecyclerView.ItemDecoration() {

    /**
     * Throws at construction if the drawable id does not resolve.
     */
    private val divider = ContextCompat.getDrawable(context, lineDividerId)!!

    /**
     * Iterates only over attached children, so off-screen items get no divider. The last child
     * also gets one unless it is tagged.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left: Int = parent.paddingLeft + inset
        // The inset is applied on both the left and the right.
        val right: Int = parent.width - (parent.paddingRight + inset)

        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            // Only the exact string tag hides the divider; any other tag shows it.
            val showDivider = child.tag == null || child.tag != NO_DIVIDER_TAG

            if (showDivider) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The divider starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                val top: Int = child.bottom + params.bottomMargin
                val bottom: Int = top + divider.intrinsicHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    companion object {
        private const val NO_DIVIDER_TAG = "noDivider"
    }
}
