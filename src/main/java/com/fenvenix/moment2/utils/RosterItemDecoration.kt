/*
 * Supplies per-item offsets to a RecyclerView by looking up each child's adapter position in a
 * roster list, which must be in the same order as the adapter.
 */
package com.fenvenix.moment2.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.RosterItem
import com.fenvenix.moment2.datatypes.Student

/**
 * Adds bottom spacing below a caregiver item that is directly followed by a student item.
 */
class RosterItemDecoration(private val items: List<RosterItem>, private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The size checks keep both lookups in range; the last position never gets spacing because
        // it has no next item.
        if (position != RecyclerView.NO_POSITION && items.size > position && items[position] is Caregiver && items.size >= position + 2 && items[position + 1] is Student) {
            outRect.set(0, 0, 0, spacing)
        }
    }
}
