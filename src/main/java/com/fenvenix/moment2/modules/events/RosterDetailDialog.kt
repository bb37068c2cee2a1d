package com.fenvenix.moment2.modules.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.ManagementMemberships
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.formatFullDateTime
import com.fenvenix.moment2.utils.getThemeOrDefault
import com.fenvenix.moment2.utils.parseLocalDateTime
import n.d
import n.f
import n.t

class RosterDetailDialog(
    context: Context,
    private val rosterId: Int
) : AlertDialog(context) {

    private var pendingCall: d<PaginatedResponse<ManagementMemberships>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view must be set before super.onCreate, which builds the dialog content from it.
        // After that call, findViewById can reach the inflated views.
        val dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_event_roster, null)
        setView(dialogView)
        super.onCreate(savedInstanceState)
        setupCloseButton()
        loadMemberships(rosterId)
    }

    private fun setupCloseButton() {
        // !! throws if the inflated layout lacks this button.
        val closeButton = findViewById<MaterialButton>(ViewIds.dialogRosterCloseButton)!!
        closeButton.setOnClickListener { dismiss() }
    }

    private fun loadMemberships(rosterId: Int) {
        // Any earlier pendingCall is cancelled before the new call replaces it.
        pendingCall?.cancel()
        val call = ApiClient.get().getRosterMemberships(rosterId)
        pendingCall = call
        // If getRosterMemberships returns null, nothing is requested and the views keep their
        // layout text.
        call?.l0(object : f<PaginatedResponse<ManagementMemberships>> {
            override fun a(
                call: d<PaginatedResponse<ManagementMemberships>>,
                response: t<PaginatedResponse<ManagementMemberships>>
            ) {
                // Only the first result is shown. An empty or missing body leaves the dialog as
                // inflated.
                showMembership(response.a()?.results?.firstOrNull())
            }

            // Failures are ignored; the views keep their layout text.
            override fun b(call: d<PaginatedResponse<ManagementMemberships>>, t: Throwable) {}
        })
    }

    private fun showMembership(response: ManagementMemberships?) {
        if (response != null) {
            bindMemberships(response)
        }
    }

    private fun bindMemberships(memberships: ManagementMemberships) {
        com.squareup.picasso.t.h()
            .k(memberships.roster?.avatar)
            .i(R.drawable.ic_profile_placeholder)
            .k(getThemeOrDefault())
            .d()
            .f(findViewById<ImageView>(ViewIds.dialogRosterAvatarImageView))
        // A missing roster or name shows empty text.
        findViewById<TextView>(ViewIds.dialogRosterNameTextView)!!.setText(memberships.roster?.name ?: "")
        findViewById<TextView>(ViewIds.dialogRosterDateTextView)!!.setText(
            formatFullDateTime(parseLocalDateTime(memberships.dateEnrolled))
        )

        // Only the first entry of each contact list is shown. An empty or null list leaves those
        // fields untouched.
        memberships.contacts?.firstOrNull()?.let { contact ->
            findViewById<TextView>(ViewIds.dialogRosterCaregiverNameTextView)!!.setText(contact.fullName)
            findViewById<TextView>(ViewIds.dialogRosterCaregiverEmailTextView)!!.setText(contact.email)
            findViewById<TextView>(ViewIds.dialogRosterCaregiverPhoneTextView)!!.setText(contact.phoneNumber)
        }
        memberships.emergencyContacts?.firstOrNull()?.let { contact ->
            findViewById<TextView>(ViewIds.dialogRosterEmergencyContactNameTextView)!!.setText(contact.fullName)
            findViewById<TextView>(ViewIds.dialogRosterEmergencyContactPhoneTextView)!!.setText(contact.phoneNumber)
        }
        memberships.authorizedPickups?.firstOrNull()?.let { contact ->
            findViewById<TextView>(ViewIds.dialogRosterAuthorizedPickupsNameTextView)!!.setText(contact.fullName)
            findViewById<TextView>(ViewIds.dialogRosterAuthorizedPickupsPhoneTextView)!!.setText(contact.phoneNumber)
        }
        // lastNote is set even when null.
        findViewById<TextView>(ViewIds.dialogRosterNotesTextView)!!.setText(memberships.lastNote)
    }
}
