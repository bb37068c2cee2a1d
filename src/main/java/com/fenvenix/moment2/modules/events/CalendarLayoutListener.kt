/*
 * Waits for the calendar's first layout with a non-zero size. It then sets the sliding panel's
 * panelHeight from measured view heights and stops listening.
 */
package com.fenvenix.moment2.modules.events

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.marcohc.robotocalendar.RobotoCalendarView
import com.fenvenix.moment2.ViewIds.EVENTS_CALENDAR_VIEW
import com.fenvenix.moment2.ViewIds.EVENTS_SLIDER_SHADOW_IMAGE_VIEW
import com.fenvenix.moment2.ViewIds.EVENTS_SLIDING_PANEL_LAYOUT
import com.sothree.slidinguppanel.SlidingUpPanelLayout

class CalendarLayoutListener(private val calendarView: View, private val fragment: EventsFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (calendarView.measuredWidth > 0 && calendarView.measuredHeight > 0) {
            // Removing itself here makes the sizing run only once; until both sizes are positive,
            // it keeps waiting for later layouts.
            calendarView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            val panelView = fragment.requireView().findViewById<SlidingUpPanelLayout>(EVENTS_SLIDING_PANEL_LAYOUT)
            val parentWidth = fragment.requireView().findViewById<SlidingUpPanelLayout>(EVENTS_SLIDING_PANEL_LAYOUT).height + fragment.requireView().findViewById<ImageView>(EVENTS_SLIDER_SHADOW_IMAGE_VIEW).height / 2
            val calenderView = fragment.requireView().findViewById<RobotoCalendarView>(EVENTS_CALENDAR_VIEW)

            // Example: a panel layout of 1200 px, a shadow of 20 px and a calendar of 700 px give
            // 1200 + 20 / 2 - 700 = 510. The shadow half uses integer division.
            panelView.panelHeight = parentWidth - calenderView.height
        }
    }
}
