/*
 * Fills all seven lateinit views of EventsAdapter.ViewHolder by id when ButterKnife.bind runs in
 * the holder's init. ButterKnife locates this class from the holder's binary name plus
 * _ViewBinding, so renaming either side breaks the lookup.
 */
package com.fenvenix.moment2.modules.events

import android.view.View
import butterknife.Unbinder
import com.fenvenix.moment2.R

class `EventsAdapter$ViewHolder_ViewBinding`(
    target: EventsAdapter.ViewHolder,
    source: View
) : Unbinder {
    init {
        target.titleTextView = source.findViewById(R.id.eventItemTitleTextView)
        target.timeTextView = source.findViewById(R.id.eventItemTimeTextView)
        target.schoolInfoView = source.findViewById(R.id.eventItemSchoolInfoGroup)
        target.rosterNameTextView = source.findViewById(R.id.eventItemRosterNameTextView)
        target.schoolNameTextView = source.findViewById(R.id.eventItemSchoolNameTextView)
        target.indicatorImageView = source.findViewById(R.id.eventItemIndicatorImageView)
        target.holidayIndicatorImageView = source.findViewById(R.id.eventItemHolidayIndicatorImageView)
    }

    override fun unbind() {
    }
}
