/*
 * Dialog that fetches a roster's management membership and fills its view with avatar, name,
 * enrolment date, first caregiver, emergency contact, authorized pickup and last note. onCreate
 * installs the layout and starts the request. onStop cancels the request held in pendingCall, and
 * onStart refetches when it finds that call cancelled. Views are filled only from onResponse, and
 * only when the body has at least one result.
 */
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
import com.fenvenix.moment2.utils.getDefaultTheme
import com.fenvenix.moment2.utils.getFullName
import com.squareup.picasso.Picasso
import com.fenvenix.moment2.utils.parseLocalDateTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RosterDetailDialog(
    context: Context,
    private val rosterId: Int
) : AlertDialog(context) {

    /**
     * Holds the latest request so it can be cancelled or replaced. Its cancelled flag is what
     * onStart uses to decide on a reload.
     */
    private var pendingCall: Call<PaginatedResponse<ManagementMemberships>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // setView must come before super.onCreate, because AlertDialog builds its content from the
        // set view there. setupCloseButton runs afterwards so findViewById can see the inflated
        // views.
        val dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_event_roster, null)
        setView(dialogView)
        super.onCreate(savedInstanceState)
        setupCloseButton()
        loadMemberships(rosterId)
    }

    override fun onStart() {
        super.onStart()
        // On the first show onCreate has just started the call, so nothing repeats. After onStop
        // the call counts as cancelled even if it had finished, so coming back refetches.
        if (pendingCall?.isCanceled == true) {
            loadMemberships(rosterId)
        }
    }

    override fun onStop() {
        pendingCall?.cancel()
        super.onStop()
    }

    private fun setupCloseButton() {
        val closeButton = findViewById<MaterialButton>(ViewIds.dialogRosterCloseButton)!!
        closeButton.setOnClickListener { dismiss() }
    }

    private fun loadMemberships(rosterId: Int) {
        // Keeps only one request in flight, so a late reply to an older call does not overwrite
        // the views.
        pendingCall?.cancel()
        val call = ApiClient.apiService.getManagementMemberships(rosterId)
        pendingCall = call
        call?.enqueue(object : Callback<PaginatedResponse<ManagementMemberships>> {
            override fun onResponse(
                call: Call<PaginatedResponse<ManagementMemberships>>,
                response: Response<PaginatedResponse<ManagementMemberships>>
            ) {
                // A non-2xx reply has no body, so nothing is shown. Only the first membership in
                // the page is used.
                showMembership(response.body()?.results?.firstOrNull())
            }

            override fun onFailure(call: Call<PaginatedResponse<ManagementMemberships>>, t: Throwable) {}
        })
    }

    private fun showMembership(response: ManagementMemberships?) {
        if (response != null) {
            bindMemberships(response)
        }
    }

    private fun bindMemberships(memberships: ManagementMemberships) {
        // fit() waits until the image view is measured before loading, and the placeholder shows
        // until the avatar arrives.
        Picasso.get()
            .load(memberships.roster?.avatar)
            .placeholder(R.drawable.ic_profile_placeholder)
            .transform(getDefaultTheme())
            .fit()
            .into(findViewById<ImageView>(ViewIds.dialogRosterAvatarImageView))
        // Each !! lookup throws if the layout lacks that id.
        findViewById<TextView>(ViewIds.dialogRosterNameTextView)!!.setText(memberships.roster?.name ?: "")
        findViewById<TextView>(ViewIds.dialogRosterDateTextView)!!.setText(
            memberships.dateEnrolled.parseLocalDateTime().formatFullDateTime()
        )

        // Only the first entry of each contact list is shown. A null or empty list leaves those
        // views with whatever the layout sets.
        memberships.contacts?.firstOrNull()?.let { contact ->
            findViewById<TextView>(ViewIds.dialogRosterCaregiverNameTextView)!!.setText(getFullName(contact))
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
        findViewById<TextView>(ViewIds.dialogRosterNotesTextView)!!.setText(memberships.lastNote)
    }
}
