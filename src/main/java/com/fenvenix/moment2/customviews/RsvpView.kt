/*
 * Three-button RSVP picker whose selection mirrors rsvpStatus; a click sets the status and then
 * reports it to the optional listener.
 */
package com.fenvenix.moment2.customviews

import android.widget.Button
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.OnClick
import com.fenvenix.moment2.R

class RsvpView : LinearLayout {

    private var listener : RsvpStatusListener? = null

    /**
     * Any value other than the three known strings, or null, deselects all buttons; the buttons
     * must already be bound, since this setter touches them.
     */
    var rsvpStatus: String? = null
        set(value) {
            field = value
            acceptButton.isSelected = "accepted" == value
            declineButton.isSelected = "declined" == value
            maybeButton.isSelected = "tentative" == value
        }

    @BindView(R.id.rsvp_button_accept)
    lateinit var acceptButton: Button

    @BindView(R.id.rsvp_button_decline)
    lateinit var declineButton: Button

    @BindView(R.id.rsvp_button_maybe)
    lateinit var maybeButton: Button

    protected constructor() : super(null)

    private fun notifyStatusChanged(status: String) {
        // Updating the property first refreshes the button selection before the listener hears of
        // the change.
        rsvpStatus = status
        listener?.onStatusSelected(status)
    }

    @OnClick
    fun accept() {
        notifyStatusChanged("accepted")
    }

    @OnClick
    fun decline() {
        notifyStatusChanged("declined")
    }

    @OnClick
    fun maybe() {
        notifyStatusChanged("tentative")
    }

    fun setRsvpStatusListener(listener: RsvpStatusListener) {
        this.listener = listener
    }
    
    interface RsvpStatusListener {
        fun onStatusSelected(status: String)
    }
}
