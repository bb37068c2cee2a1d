/*
 * Finds the root LinearLayout by id inside the given multi-image layout anew on every invocation,
 * with no caching.
 */
package com.fenvenix.moment2.customviews

import android.widget.LinearLayout
import com.fenvenix.moment2.R

internal class MultiImageRootProvider(private val layout: MultiImageLayout) : (() -> LinearLayout) {

    override fun invoke(): LinearLayout {
        return layout.findViewById<LinearLayout>(R.id.multiimage_layout_root)
    }

}
