/*
 * Fills the two lateinit text views of EventsAdapter.HeaderViewHolder when ButterKnife.bind runs.
 * ButterKnife finds this class by the holder's class name plus _ViewBinding.
 */
package com.fenvenix.moment2.modules.events

import android.view.View
import butterknife.Unbinder
import com.fenvenix.moment2.R

class `EventsAdapter$HeaderViewHolder_ViewBinding`(
    target: EventsAdapter.HeaderViewHolder,
    source: View
) : Unbinder {
    init {
        target.dayTextView = source.findViewById(R.id.item_event_header_textview_day)
        target.dateTextView = source.findViewById(R.id.item_event_header_textview_date)
    }

    override fun unbind() {
    }
}
