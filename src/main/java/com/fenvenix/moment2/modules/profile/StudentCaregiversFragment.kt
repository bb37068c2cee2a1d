/*
 * Shows and edits which caregivers, emergency contacts and authorized pickups are assigned to a
 * student's membership, then saves that selection. Everything lives in one mutable `items` list
 * that is shared with the adapter. Rows sit directly after one of three header items. Rows come
 * straight from the membership when ProfilePermissions.isEditable is true; otherwise they come
 * from three family requests. Listener callbacks flip flags on row objects, recount the header,
 * refresh the adapter and enable save; saveAssignments reads those flags back into one
 * UpdateMembershipRequest.
 */
package com.fenvenix.moment2.modules.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseFragment
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.Contact
import com.fenvenix.moment2.datatypes.Membership
import com.fenvenix.moment2.datatypes.requestclasses.UpdateMembershipRequest
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.modules.profile.studentdetail.CaregiverItem
import com.fenvenix.moment2.modules.profile.studentdetail.ContactItem
import com.fenvenix.moment2.modules.profile.studentdetail.HeaderItem
import com.fenvenix.moment2.modules.profile.studentdetail.PickupItem
import com.fenvenix.moment2.modules.profile.studentdetail.StudentDetailAdapter
import com.fenvenix.moment2.modules.profile.studentdetail.StudentItem
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentCaregiversFragment : BaseFragment() {

    companion object {
        /**
         * Stores the membership under the "membership" key that onViewCreated reads back.
         */
        fun newInstance(membership: Membership) =
            StudentCaregiversFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("membership", membership)
                }
            }
    }

    /**
     * Stays null if the argument is missing; saveAssignments then returns at once and no family
     * loads start.
     */
    private var membership: Membership? = null
    private lateinit var caregiverHeader: HeaderItem
    private lateinit var contactsHeader: HeaderItem
    private lateinit var pickupsHeader: HeaderItem
    private lateinit var adapter: StudentDetailAdapter
    /**
     * This same list instance is handed to StudentDetailAdapter, so any change to it shows up only
     * after notifyAdapter.
     */
    private val items = mutableListOf<StudentItem>()
    /**
     * Each call is kept so onStop can cancel it. A response sets it back to null, but a cancelled
     * call keeps its reference so onStart can tell that it must reload.
     */
    private var caregiversCall: Call<PaginatedResponse<Caregiver>>? = null
    private var emergencyContactsCall: Call<PaginatedResponse<Contact>>? = null
    private var pickupsCall: Call<PaginatedResponse<Contact>>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_student_detail_caregivers,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be read before setupRecycler, which builds its rows from the membership.
        membership = arguments?.getParcelable<Membership>("membership")
        // Save starts disabled and is enabled only by a row toggle or after a failed save.
        setSaveEnabled(false)
        setupRecycler()
    }

    /**
     * Builds the request from row flags, not from the membership. Pickup and contact IDs are taken
     * only from assigned rows. The payment provider is the first caregiver row flagged as
     * provider, or null if none is flagged, whether or not that caregiver is assigned.
     */
    fun saveAssignments() {
        val currentMembership = membership ?: return
        val caregiverIds = items.filterIsInstance<CaregiverItem>()
            .filter { it.caregiver.isAssigned }
            .map { it.caregiver.id }
        val pickupIds = items.filterIsInstance<PickupItem>()
            .filter { it.contact.isAssigned }
            .map { it.contact.id }
        val contactIds = items.filterIsInstance<ContactItem>()
            .filter { it.contact.isAssigned }
            .map { it.contact.id }
        val paymentProviderId = items.filterIsInstance<CaregiverItem>()
            .find { it.caregiver.isPaymentProvider }
            ?.caregiver?.id

        // At least one emergency contact must be assigned. Otherwise an error is shown and no
        // request is sent, so the saving indicator never turns on.
        if (contactIds.isEmpty()) {
            (activity as? StudentDetailActivity)?.showSaveErrorMessage(
                getString(R.string.emergency_contact_error)
            )
            return
        }

        // Both callbacks below turn the indicator off again, so every path after this line ends
        // the saving state.
        setSaving(true)
        val request = UpdateMembershipRequest(
            caregiversAssigned = caregiverIds,
            authorizedPickupsAssigned = pickupIds,
            emergencyContactsAssigned = contactIds,
            paymentProvider = paymentProviderId
        )
        ApiClient.apiService.updateMembership(request, currentMembership.id).enqueue(object :
            Callback<Membership> {
            override fun onResponse(call: Call<Membership>, response: Response<Membership>) {
                setSaving(false)
                // A rejected save shows the server's status and keeps save enabled for a retry.
                if (!response.isSuccessful) {
                    (activity as? StudentDetailActivity)?.showSaveErrorMessage(
                        response.message().ifEmpty { response.code().toString() }
                    )
                    setSaveEnabled(true)
                    return
                }
                // Save is disabled again, and the activity is updated only when a body came back.
                setSaveEnabled(false)
                response.body()?.let { (activity as? StudentDetailActivity)?.updateMembership(it) }
            }

            override fun onFailure(call: Call<Membership>, t: Throwable) {
                // A failed request shows the error and keeps save enabled for a retry.
                setSaving(false)
                (activity as? StudentDetailActivity)?.showSaveErrorMessage(
                    t.localizedMessage ?: t.toString()
                )
                setSaveEnabled(true)
            }
        })
    }

    private fun setupRecycler() {
        // ViewIds.container is the recycler that later code hides and shows along with the
        // progress bar.
        val recycler = requireView().findViewById<RecyclerView>(ViewIds.container)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler.layoutManager = layoutManager
        adapter = StudentDetailAdapter(items, object : StudentDetailAdapter.AdapterListener {
            override fun onCaregiverAssigned(caregiverId: Int?) {
                // If no row matches the ID, nothing is toggled. The header is still recounted and
                // save is still enabled.
                val item = items.find { it is CaregiverItem && it.caregiver.id == caregiverId } as? CaregiverItem
                item?.caregiver?.isAssigned = !(item?.caregiver?.isAssigned ?: false)
                // The count is taken from all rows instead of being incremented. For example, if
                // three rows were already assigned and one is turned off, the header shows 2.
                val assigned = items.count { it is CaregiverItem && it.caregiver.isAssigned }
                updateCaregiverHeader(assigned)
                notifyAdapter()
                setSaveEnabled(true)
            }

            override fun onPaymentProviderSelected(caregiverId: Int?) {
                // Payment provider works as a single choice. Selecting 7 among rows 4, 7 and 9
                // sets only row 7 and clears the other two.
                items.forEach {
                    if (it is CaregiverItem) {
                        it.caregiver.isPaymentProvider = it.caregiver.id == caregiverId
                    }
                }
                notifyAdapter()
                setSaveEnabled(true)
            }

            override fun onAddClicked() {
                onAddCaregiverClicked()
            }

            // Works like caregiver toggling, but for contact rows and their header.
            override fun onContactSelected(id: Int) {
                val item = items.find { it is ContactItem && it.contact.id == id } as? ContactItem
                item?.contact?.isAssigned = !(item?.contact?.isAssigned ?: false)
                val assigned = items.count { it is ContactItem && it.contact.isAssigned }
                updateContactsHeader(assigned)
                notifyAdapter()
                setSaveEnabled(true)
            }

            // Works like caregiver toggling, but for pickup rows and their header.
            override fun onPickupSelected(id: Int) {
                val item = items.find { it is PickupItem && it.contact.id == id } as? PickupItem
                item?.contact?.isAssigned = !(item?.contact?.isAssigned ?: false)
                val assigned = items.count { it is PickupItem && it.contact.isAssigned }
                updatePickupsHeader(assigned)
                notifyAdapter()
                setSaveEnabled(true)
            }
        })
        recycler.adapter = adapter
        // The right title labels the payment provider column. The left title keeps the unformatted
        // string until updateCaregiverHeader first runs.
        caregiverHeader = HeaderItem(
            getString(R.string.caregivers_assigned_to_class),
            getString(R.string.payment_provider)
        )
        contactsHeader = HeaderItem()
        pickupsHeader = HeaderItem()
        // The contact and pickup headers show a count of 0 before any rows exist.
        updateContactsHeader(0)
        updatePickupsHeader(0)
        // Clearing first stops rows from being duplicated when the view is rebuilt, because
        // `items` outlives the view.
        items.clear()
        // Header order is caregivers, pickups, then contacts. Each group's rows are inserted after
        // its own header.
        items.add(caregiverHeader)
        items.add(pickupsHeader)
        items.add(contactsHeader)
        if (ProfilePermissions.isEditable) {
            // In this branch the membership's own objects become rows, so their flags are whatever
            // the membership already holds.
            val caregivers = membership?.caregivers?.map { CaregiverItem(it) } ?: emptyList()
            val contacts = membership?.emergencyContacts?.map { ContactItem(it) } ?: emptyList()
            val pickups = membership?.authorizedPickups?.map { PickupItem(it) } ?: emptyList()
            // Each header's position is looked up just before inserting, because earlier inserts
            // shift later headers. For example, three caregiver rows move the pickups header from
            // index 1 to 4.
            val before = items.indexOf(caregiverHeader)
            items.addAll(before + 1, caregivers)
            val contactHeaderIndex = items.indexOf(contactsHeader)
            items.addAll(contactHeaderIndex + 1, contacts)
            val pickupHeaderIndex = items.indexOf(pickupsHeader)
            items.addAll(pickupHeaderIndex + 1, pickups)
            updateCaregiverHeader(caregivers.size)
            // These counts are the sizes of the membership lists, not the number of rows flagged
            // as assigned.
            updatePickupsHeader(membership?.authorizedPickups?.size ?: 0)
            updateContactsHeader(membership?.emergencyContacts?.size ?: 0)
            notifyAdapter()
            view?.findViewById<ProgressBar>(ViewIds.progressBar)?.hide()
            view?.findViewById<RecyclerView>(ViewIds.container)?.show()
        } else {
            // Three independent requests are started, and each fills its own group when it
            // returns. Nothing loads when the membership has no family ID.
            membership?.student?.family?.id?.let {
                loadCaregivers(it)
                loadEmergencyContacts(it)
                loadAuthorizedPickups(it)
            }
        }
    }

    /**
     * Rebinds every row. Rows are inserted at varying positions, so no narrower notification is
     * tracked.
     */
    private fun notifyAdapter() {
        adapter.notifyDataSetChanged()
    }

    private fun loadCaregivers(familyId: Int) {
        // Only the caregiver load controls the progress bar and reveals the list; contacts and
        // pickups just insert their rows.
        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.show()
        caregiversCall = ApiClient.apiService.getFamilyCaregivers(familyId)
        caregiversCall?.enqueue(object : Callback<PaginatedResponse<Caregiver>> {
            override fun onResponse(call: Call<PaginatedResponse<Caregiver>>, response: Response<PaginatedResponse<Caregiver>>) {
                caregiversCall = null
                // A missing body leaves the list unchanged, although the call reference has
                // already been cleared.
                response.body()?.results?.let {
                    // The header shows the membership's caregiver count, not the number of
                    // results. For example, 2 membership caregivers against 5 family caregivers
                    // shows 2, with 2 rows flagged.
                    val assigned = membership?.caregivers?.map { it.id }
                    updateCaregiverHeader(assigned?.size ?: 0)
                    it.forEach { caregiver ->
                        caregiver.isAssigned = assigned?.contains(caregiver.id) == true
                        // Only the caregiver whose ID equals the membership's payment provider is
                        // flagged.
                        caregiver.isPaymentProvider = membership?.paymentProvider?.id == caregiver.id
                    }
                    val insertPos = items.indexOf(caregiverHeader) + 1
                    items.addAll(insertPos, it.map { caregiver -> CaregiverItem(caregiver) })
                    notifyAdapter()
                    view?.findViewById<ProgressBar>(ViewIds.progressBar)?.hide()
                    view?.findViewById<RecyclerView>(ViewIds.container)?.show()
                }
            }

            override fun onFailure(call: Call<PaginatedResponse<Caregiver>>, t: Throwable) {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.hide()
                // The progress bar is hidden first in every case. A cancelled call keeps its
                // reference so onStart restarts it.
                if (call.isCanceled) return
                caregiversCall = null
            }
        })
    }

    private fun loadEmergencyContacts(familyId: Int) {
        emergencyContactsCall = ApiClient.apiService.getEmergencyContacts(familyId)
        emergencyContactsCall?.enqueue(object : Callback<PaginatedResponse<Contact>> {
            override fun onResponse(
                call: Call<PaginatedResponse<Contact>>,
                response: Response<PaginatedResponse<Contact>>
            ) {
                emergencyContactsCall = null
                response.body()?.results?.let {
                    // Family contacts become assigned only if their ID is in the membership's
                    // emergency contacts list.
                    val assigned = membership?.emergencyContacts?.map { it.id }
                    updateContactsHeader(assigned?.size ?: 0)
                    it.forEach { contact ->
                        contact.isAssigned = assigned?.contains(contact.id) == true
                    }
                    val insert = items.indexOf(contactsHeader) + 1
                    items.addAll(insert, it.map { contact -> ContactItem(contact) })
                    notifyAdapter()
                }
            }

            override fun onFailure(call: Call<PaginatedResponse<Contact>>, t: Throwable) {
                // A cancelled request skips the fallback; onStart reloads it instead.
                if (call.isCanceled) return
                emergencyContactsCall = null
                // Falls back to the membership's own contacts so its assignments are kept.
                val own = membership?.emergencyContacts ?: emptyList()
                // Every fallback row is marked as assigned, so saving right away keeps the same
                // contacts.
                own.forEach { contact -> contact.isAssigned = true }
                updateContactsHeader(own.size)
                items.addAll(items.indexOf(contactsHeader) + 1, own.map { contact -> ContactItem(contact) })
                notifyAdapter()
            }
        })
    }

    private fun loadAuthorizedPickups(familyId: Int) {
        pickupsCall = ApiClient.apiService.getAuthorizedPickups(familyId)
        pickupsCall?.enqueue(object : Callback<PaginatedResponse<Contact>> {
            override fun onResponse(
                call: Call<PaginatedResponse<Contact>>,
                response: Response<PaginatedResponse<Contact>>
            ) {
                pickupsCall = null
                response.body()?.results?.let {
                    // Family pickups become assigned only if their ID is in the membership's
                    // authorized pickups list.
                    val assigned = membership?.authorizedPickups?.map { it.id }
                    updatePickupsHeader(assigned?.size ?: 0)
                    it.forEach { contact ->
                        contact.isAssigned = assigned?.contains(contact.id) == true
                    }
                    val insert = items.indexOf(pickupsHeader) + 1
                    items.addAll(insert, it.map { contact -> PickupItem(contact) })
                    notifyAdapter()
                }
            }

            override fun onFailure(call: Call<PaginatedResponse<Contact>>, t: Throwable) {
                if (call.isCanceled) return
                pickupsCall = null
                // Falls back to the membership's own pickups so its assignments are kept.
                val own = membership?.authorizedPickups ?: emptyList()
                // Every fallback row is marked as assigned, so saving right away keeps the same
                // pickups.
                own.forEach { contact -> contact.isAssigned = true }
                updatePickupsHeader(own.size)
                items.addAll(items.indexOf(pickupsHeader) + 1, own.map { contact -> PickupItem(contact) })
                notifyAdapter()
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Cancelling an in-flight call sends it to onFailure with isCanceled true, which leaves
        // its reference in place for onStart.
        caregiversCall?.cancel()
        emergencyContactsCall?.cancel()
        pickupsCall?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Only calls that exist and were cancelled are restarted. On the first start the loads
        // from onViewCreated are still pending and not cancelled, so nothing is duplicated.
        membership?.student?.family?.id?.let {
            if (caregiversCall?.isCanceled == true) loadCaregivers(it)
            if (emergencyContactsCall?.isCanceled == true) loadEmergencyContacts(it)
            if (pickupsCall?.isCanceled == true) loadAuthorizedPickups(it)
        }
    }

    private fun updateCaregiverHeader(count: Int) {
        // The string resource is used as a format pattern with the count as its one argument.
        caregiverHeader.leftTitle = getString(R.string.caregivers_assigned_to_class).format(count)
    }

    private fun updateContactsHeader(count: Int) {
        contactsHeader.leftTitle = getString(R.string.emergency_contacts_assigned_to_class).format(count)
    }

    private fun updatePickupsHeader(count: Int) {
        pickupsHeader.leftTitle =
            getString(R.string.authorized_pickups_assigned_to_class).format(count)
    }

    private fun setSaving(saving: Boolean) {
        (activity as? StudentDetailActivity)?.setSaveProgress(saving)
    }

    private fun setSaveEnabled(enabled: Boolean) {
        (activity as? StudentDetailActivity)?.setSaveEnabled(enabled)
    }

    private fun onAddCaregiverClicked() {
        val familyId = membership?.student?.family?.id
        // Opens the add screen only when a family ID exists and the fragment is attached.
        if (familyId != null && context != null) {
            startActivity(AddCaregiverActivity.createIntent(requireContext(), familyId))
        }
    }
}
