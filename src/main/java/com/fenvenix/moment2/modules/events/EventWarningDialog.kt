/*
 * Shows a confirmation dialog for editing or deleting an event, where the user picks whether the
 * change covers this occurrence, related future occurrences or all future ones, and whether to
 * notify users. onCreate installs the inflated layout, and onStart fills in the texts and wires
 * the controls. The three radio handlers keep one choice stored in behaviour. Confirm and cancel
 * both dismiss the dialog and then report to the Listener.
 */
package com.fenvenix.moment2.modules.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.Group
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.UpdateEventBehaviour
import com.fenvenix.moment2.utils.formatFullDateTimeWithTime
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.isVisible
import org.joda.time.LocalDateTime

class EventWarningDialog(
    context: Context,
    private val eventDate: LocalDateTime,
    private val isDelete: Boolean,
    private val hideBehaviourGroup: Boolean,
    private val listener: EventWarningDialog.Listener
): AlertDialog(context) {

    /**
     * Starts as THIS and changes only when a radio button becomes checked, so confirming without
     * touching the radios reports THIS.
     */
    private var behaviour: UpdateEventBehaviour = UpdateEventBehaviour.THIS

    override fun onCreate(savedInstanceState: Bundle?) {
        val container: View = LayoutInflater.from(context).inflate(R.layout.dialog_event_warning, null)
        // The view must be set before super.onCreate, because AlertDialog builds its content
        // there; the views are looked up later, in onStart, once that content exists.
        setView(container)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        val titleResourceId = if(isDelete) R.string.delete_event else R.string.edit_event
        val descriptionResourceId = if(isDelete) R.string.which_events_delete else R.string.which_events_change

        findViewById<TextView>(ViewIds.dialogEventWarningTitle)!!.setText(titleResourceId)
        findViewById<TextView>(ViewIds.dialogEventWarningDescription)!!.setText(descriptionResourceId)

        // When the group is hidden, no scope can be picked, so behaviour stays THIS, and for a
        // delete the first confirm click reports straight away.
        if(hideBehaviourGroup) findViewById<Group>(ViewIds.dialogEventWarningBehaviourGroup)!!.hide()

        findViewById<TextView>(ViewIds.dialogEventWarningDateText)!!.apply {
            // The layout text acts as a format pattern whose placeholder receives the formatted
            // event date.
            text = String.format(text.toString(), eventDate.formatFullDateTimeWithTime())
        }

        findViewById<TextView>(ViewIds.dialogEventWarningSecondDateText)!!.apply {
            text = String.format(text.toString(), eventDate.formatFullDateTimeWithTime())
        }

        // The radios are kept exclusive by hand: checking one unchecks the other two, which fires
        // their listeners with false, and those calls change nothing.
        findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningThisEventRadioButton)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            onThisEventChecked(isChecked)
        }

        findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningRelatedEventsRadioButton)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            onRelatedEventsChecked(isChecked)
        }

        findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningFutureEventsRadioButton)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            onFutureEventsChecked(isChecked)
        }

        findViewById<AppCompatButton>(ViewIds.dialogEventWarningConfirmButton)!!.setOnClickListener { onConfirmClicked() }

        findViewById<AppCompatButton>(ViewIds.dialogEventWarningCancelButton)!!.setOnClickListener { onCancelClicked() }
    }

    private fun onCancelClicked() {
        dismiss()
        listener.onCancel()
    }

    private fun onConfirmClicked() {
        // When deleting, a visible behaviour group is hidden first instead of confirming
        if(isDelete && findViewById<Group>(ViewIds.dialogEventWarningBehaviourGroup)!!.isVisible) {
            findViewById<Group>(ViewIds.dialogEventWarningBehaviourGroup)!!.hide()
        } else {
            dismiss()
            listener.onConfirm(
                behaviour,
                findViewById<AppCompatCheckBox>(ViewIds.dialogEventWarningNotifyUsersCheckBox)!!.isChecked
            )
        }
    }

    private fun onThisEventChecked(show: Boolean) {
        if(show) {
            findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningRelatedEventsRadioButton)!!.isChecked = false
            findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningFutureEventsRadioButton)!!.isChecked = false
            behaviour = UpdateEventBehaviour.THIS
        }
    }

    private fun onRelatedEventsChecked(show: Boolean) {
        if(show) {
            findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningThisEventRadioButton)!!.isChecked = false
            findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningFutureEventsRadioButton)!!.isChecked = false
            behaviour = UpdateEventBehaviour.THIS_AND_RELATED_FUTURE_OCCURRENCES
        }
    }

    private fun onFutureEventsChecked(show: Boolean) {
        if(show) {
            findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningThisEventRadioButton)!!.isChecked = false
            findViewById<AppCompatRadioButton>(ViewIds.dialogEventWarningRelatedEventsRadioButton)!!.isChecked = false
            behaviour = UpdateEventBehaviour.THIS_AND_ALL_FUTURE_OCCURRENCES
        }
    }

    /**
     * Receives the outcome: onCancel after cancelling, or onConfirm with the chosen scope and
     * whether the notify-users box was checked.
     */
    interface Listener {
        fun onCancel()
        fun onConfirm(
            updateEventBehaviour: UpdateEventBehaviour,
            notifyUsers: Boolean
        )
    }
}
