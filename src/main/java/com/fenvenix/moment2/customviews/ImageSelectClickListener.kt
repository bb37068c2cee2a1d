/*
 * On a photo tap, selects the entry matching the view's String tag, refreshes selection state,
 * then reports that index and its displayed bitmap.
 */
package com.fenvenix.moment2.customviews

import android.view.View

private class ImageSelectClickListener(
		private val layout: MultiImageLayout
) : View.OnClickListener {
	override fun onClick(v: View) {
		val tag = v.tag as String
		layout.selectedIndex = layout.indexOfTagInstance(tag)
		layout.updateSelectedState()
		layout.listener?.onPhotoSelected(
		    layout.selectedIndex,
            layout.getDisplayedBitmap(layout.selectedIndex)
        )
	}
}
