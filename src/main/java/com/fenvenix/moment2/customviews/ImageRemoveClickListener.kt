/*
 * Handles a tap on a photo's remove control in a MultiImageLayout: it finds the entry by the
 * view's String tag and drops it from both photoEntries and the root layout. It then picks a new
 * selection, reports the change with the removed tag, and refreshes the selection and add-button
 * state.
 */
package com.fenvenix.moment2.customviews

import android.view.View

private class ImageRemoveClickListener(
    private val layout: MultiImageLayout
) : View.OnClickListener {
    override fun onClick(v: View) {
        val tag = v.tag as String
        val view = layout.rootLayout.findViewWithTag<View>(tag)
        val index = layout.indexOfTagInstance(tag)
        layout.photoEntries.removeAt(index)
        layout.rootLayout.removeView(view)
        val selectedIndex = layout.photoEntries.lastIndex
        // After removal, selectedIndex holds the new lastIndex; removing the only photo gives -1,
        // which matches index - 1, so -1 is chosen and no bitmap is fetched.
        val newSelectedIndex = when {
            selectedIndex == index - 1 -> layout.photoEntries.lastIndex // the removed image was the last one in the list
            index == 0 -> index // first item is focused
            else -> index - 1 // focused on the previous item
        }
        layout.selectedIndex = newSelectedIndex
        val bmp = if (newSelectedIndex == -1) null else layout.getDisplayedBitmap(newSelectedIndex)
        layout.listener?.onPhotoChanged(
            layout.photoEntries.size,
            newSelectedIndex,
            bmp,
            tag
        )
        layout.updateSelectedState()
        layout.updateAddButtonVisibility()
    }
}
