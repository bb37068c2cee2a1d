/*
 * Shows a summary of one membership's class: its name, its date range and, when present, a
 * registration status badge. bind fills in the views inflated by the constructors. By default, the
 * open button starts the class detail screen. In picker mode, bind shows a divider, hides both
 * buttons and reports the membership id through the given listener when the radio area is tapped.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Membership
import com.fenvenix.moment2.modules.group.RosterDetailActivity
import com.fenvenix.moment2.utils.formatFullDate
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

class ClassInfoLayout : ConstraintLayout {

    var listener: ClassSelectListener? = null
        private set

    /**
     * Both constructors inflate the same layout into this view, so the child views that bind looks
     * up already exist.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_class_info, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_class_info, this, true)
    }

    fun bind(membership: Membership, showPicker: Boolean = false, selectListener: ClassSelectListener? = null) {
        // A membership with no roster returns early and leaves every view unchanged.
        val roster = membership.roster ?: return
        
        val startDate = roster.dateBetween?.lowerAsDate.formatFullDate()
        val endDate = roster.dateBetween?.upperAsDate.formatFullDate()
        
        findViewById<TextView>(ViewIds.classInfoNameTextView).text = roster.name
        // The date text is set only when both ends format to non-null. Otherwise the text view is
        // not touched, so a rebind keeps whatever it showed before.
        if (startDate != null && endDate != null) {
            findViewById<TextView>(ViewIds.classInfoDateTextView).text = "$startDate - $endDate"
        }
        
        // One status value supplies the text, background, text colour and icon resources together.
        roster.registration?.availabilityStatus?.let { status ->
            findViewById<TextView>(ViewIds.tvStatus).apply {
                setText(status.stringRes)
                setBackgroundResource(status.backgroundRes)
                setTextColor(ContextCompat.getColor(this@ClassInfoLayout.context, status.textColorRes))
            }
            findViewById<AppCompatImageView>(ViewIds.ivStatusIcon).setImageResource(status.iconRes)
        }

        // This handler is attached on every bind, even in picker mode, where the button is then
        // hidden.
        findViewById<AppCompatImageButton>(ViewIds.classInfoOpenClassButton).setOnClickListener {
            startRosterDetail(roster.id, roster.name)
        }

        // Picker mode changes visibility in one direction only. Binding again with showPicker
        // false does not show the buttons again or hide the divider.
        if (showPicker) {
            findViewById<View>(ViewIds.classInfoDividerView).show()
            findViewById<AppCompatImageButton>(ViewIds.classInfoOpenClassButton).hide()
            findViewById<AppCompatImageButton>(ViewIds.classInfoShowClassPickerButton).hide()
            findViewById<ConstraintLayout>(ViewIds.layoutRadio).setOnClickListener {
                // Uses the selectListener argument, not the listener property; a null argument
                // makes the tap do nothing.
                selectListener?.onClassSelected(membership.id)
            }
        }
    }

    private fun startRosterDetail(rosterId: Int, rosterName: String?) {
        // Passes the roster id and its possibly null name to the detail screen's intent factory,
        // then starts it from this view's context.
        val intent = RosterDetailActivity.createIntent(context, rosterId, rosterName)
        context.startActivity(intent)
    }

    interface ClassSelectListener {
        fun onClassSelected(membershipId: Int)
    }
}
