/*
 * Shows the class invitations passed in through the launching intent as a list that swipes one
 * card at a time, and lets the user claim or decline each one. Startup loads the user's families
 * first. Only when that succeeds are rows built from the notifications, the adapter attached, and
 * each row's roster students fetched in the background to preselect a student whose name matches.
 * User actions arrive through invitationListener and the family bottom sheet's listener methods;
 * both change the shared invitations list and refresh one row. Claiming or declining ends in
 * removeInvitation, which closes the screen once no rows remain.
 */
package com.fenvenix.moment2.modules.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.datatypes.AlertDialogStatus
import com.fenvenix.moment2.datatypes.ClaimInvitation
import com.fenvenix.moment2.datatypes.ClassInvitation
import com.fenvenix.moment2.datatypes.Family
import com.fenvenix.moment2.datatypes.Notification
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.datatypes.requestclasses.CreateFamilyRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateStudentRequest
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DismissListener
import com.fenvenix.moment2.utils.hasText
import com.fenvenix.moment2.utils.isNotNullOrEmpty
import com.fenvenix.moment2.utils.showInfoDialog
import com.fenvenix.moment2.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClassInvitationsActivity : BaseActivity(), FamilySelectionBottomSheet.FamilySelectionListener {
    @BindView(R.id.invitations_recyclerview)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.customToolbar)
    lateinit var toolbar: CustomToolbar
    private var adapter: InvitationsAdapter? = null
    /**
     * Raw notifications from the intent. totalCount keeps their original count so the title can
     * number progress while rows are removed.
     */
    private var notifications: ArrayList<Notification>? = null
    /**
     * Null until the first family load succeeds, and onAddStudent does nothing while it is null.
     */
    private var families: ArrayList<Family>? = null
    /**
     * One row per notification, in the same order. Adapter positions index straight into this
     * list, so every removal here is paired with notifyItemRemoved.
     */
    private var invitations = ArrayList<ClassInvitation>()
    private val snapHelper: SnapHelper by lazy { PagerSnapHelper() }
    /**
     * Decides where removeInvitation navigates after the last row is gone: 888 opens MainActivity
     * and any other value opens WelcomeToMomentActivity. It is 888 when the intent has no extra.
     */
    private var type = 888
    private var totalCount = 0
    /**
     * Kept as a field so each retry reuses the same callback. On success an entry with id -1 and
     * the create-a-new-family label is appended after the server's families, so it sits last. A
     * null body leaves a list holding only that entry, which then becomes every row's default
     * family.
     */
    private val familyListCallback: Callback<PaginatedResponse<Family>> = object : Callback<PaginatedResponse<Family>> {
        override fun onResponse(call: Call<PaginatedResponse<Family>>, response: Response<PaginatedResponse<Family>>) {
            if (response.isSuccessful) {
                families = response.body()?.results as ArrayList<Family>? ?: ArrayList()
                families?.add(Family(-1, getString(R.string.create_a_new_family)))
                // Must run after families is set, because each new row defaults its family to the
                // first entry.
                populateInvitations()
            } else {
                showFamilyLoadError()
            }
        }

        override fun onFailure(call: Call<PaginatedResponse<Family>>, t: Throwable) {
            showFamilyLoadError()
        }
    }

    /**
     * Dismissing the error calls loadFamilies again, so the screen retries until the list loads.
     * No invitation rows exist before then.
     */
    private fun showFamilyLoadError() {
        showInfoDialog(this, getString(R.string.something_went_wrong), AlertDialogStatus.ERROR, object : DismissListener {
            override fun onDismiss() {
                loadFamilies()
            }
        })
    }

    private val invitationListener = object : InvitationsAdapter.InvitationActionListener {
        override fun onDeclineInvitation(position: Int) {
            deleteInvitation(position)
        }

        // Stores the chosen student and looks up the family by id, which is null if no id matches.
        // It then compares both names with the invitation's manual membership. Any difference,
        // including one side being null, only raises a warning and keeps the selection.
        override fun onStudentSelected(position: Int, student: Student, familyId: Int?) {
            val invitation = invitations[position]
            invitation.selectedStudent = student
            invitation.selectedFamily = families?.firstOrNull { it.id == familyId }
            adapter?.notifyItemChanged(position)
            val manualMembership = invitation.notification.data?.manualMembership
            val invitedFirstName = manualMembership?.firstName
            val invitedLastName = manualMembership?.lastName
            val studentName = student?.firstName
            val studentLastName = student?.lastName
            if (invitedFirstName != studentName || invitedLastName != studentLastName) {
                showNameMismatchWarning()
            }
        }

        // Saves the typed names on the row before the rebind so they are not lost. A student is
        // created only when a family is chosen and no student is selected; with a student already
        // selected nothing more happens. The first name is checked before the last name, so only
        // one error toast shows at a time. A family with a null id is skipped without a message.
        override fun onNewStudentRequested(position: Int, firstName: String?, lastName: String?) {
            hideKeyboard(recyclerView)
            invitations[position].newStudentName = firstName
            invitations[position].newStudentLastName = lastName
            adapter?.notifyItemChanged(position)
            val family = invitations[position].selectedFamily
            val student = invitations[position].selectedStudent
            recyclerView.requestFocus()
            if (family == null) {
                showToast(getString(R.string.error_select_family))
            } else if (student == null) {
                if (firstName != null && firstName.hasText()) {
                    if (lastName != null && lastName.isNotNullOrEmpty()) {
                        family.id?.let { createStudent(position, it, firstName, lastName) }
                    } else {
                        showToast(getString(R.string.error_enter_last_name))
                    }
                } else {
                    showToast(getString(R.string.error_enter_first_name))
                }
            }
        }

        // The row position becomes the fragment tag of the bottom sheet.
        override fun onAddStudent(position: Int, studentName: String?, studentLastName: String?) {
            families?.let {
                FamilySelectionBottomSheet.newInstance(it, studentName, studentLastName)
                    .show(supportFragmentManager, position.toString())
            }
        }

        // The loading dialog opened here is closed on every path through claimInvitation.
        override fun onConfirmInvitation(position: Int) {
            showLoadingDialog()
            hideKeyboard(recyclerView)
            claimInvitation(position)
        }

        // Clearing selectedStudent makes a later onNewStudentRequested take its create-student
        // branch instead of doing nothing.
        override fun onStudentInfoUpdated(position: Int, firstName: String?, lastName: String?, familyId: Int?) {
            val invitation = invitations[position]
            invitation.selectedStudent = null
            invitations[position].newStudentName = firstName
            invitations[position].newStudentLastName = lastName
            invitations[position].selectedFamily = families?.firstOrNull { it.id == familyId }
            adapter?.notifyItemChanged(position)
        }
    }

    /**
     * Bottom sheet result: replaces the row's family and pending names but leaves selectedStudent
     * as it was.
     */
    override fun onFamilySelected(firstName: String?, lastName: String?, selectedFamily: Family, position: Int) {
        invitations[position].selectedFamily = selectedFamily
        invitations[position].newStudentName = firstName
        invitations[position].newStudentLastName = lastName
        adapter?.notifyItemChanged(position)
    }

    override fun onNewFamilyRequested(position: Int) {
        showCreateFamilyDialog(position)
    }

    /**
     * Back presses do nothing. The activity finishes itself only in removeInvitation, once every
     * invitation is gone.
     */
    override fun onBackPressed() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_invitations)
        ButterKnife.bind(this)
        setupToolbar("Class Invitation")
        // totalCount is set only here, so it stays the original count for the whole screen.
        notifications = intent.getParcelableArrayListExtra(PARAM_INVITATIONS)
        totalCount = notifications?.size ?: 0
        type = intent.getIntExtra(PARAM_TYPE, 888)
        loadFamilies()
    }

    /**
     * With 3 notifications and 3 rows left, the format gets 1 and 3. After one removal it gets 2
     * and 3. With fewer than two notifications the singular title is used.
     */
    private fun updateTitle() {
        val title: String = if (totalCount < 2) {
            getString(R.string.class_invitation)
        } else {
            String.format(getString(R.string.class_invitations_of), totalCount - invitations.size + 1, totalCount)
        }
        toolbar.setToolbarTitle(title)
    }

    private fun loadFamilies() {
        ApiClient.apiService.getFamilies(true).enqueue(familyListCallback)
    }

    /**
     * Each row starts with the first family, no student, the invitation's own names as pending
     * new-student names, and isLoaded false. Roster requests then run in parallel, one per
     * notification. A notification with no roster id is skipped, so its row stays unloaded.
     */
    private fun populateInvitations() {
        notifications?.let { list ->
            for (notification in list) {
                invitations.add(
                    ClassInvitation(
                        notification,
                        null,
                        families?.firstOrNull(),
                        null,
                        notification.data?.manualMembership?.firstName,
                        notification.data?.manualMembership?.lastName,
                        false,
                    )
                )
            }
            adapter = InvitationsAdapter(this, invitations, invitationListener)
            recyclerView.adapter = adapter
            (recyclerView.itemAnimator as SimpleItemAnimator).apply {
                supportsChangeAnimations = false
            }
            recyclerView.layoutManager = MyLayoutManager(this)
            snapHelper.attachToRecyclerView(recyclerView)
            for ((index, notification) in list.withIndex()) {
                val rosterId: Int = notification.data?.manualMembership?.membership?.roster?.id ?: continue
                val currentStudentName = notification.data?.manualMembership?.firstName
                val currentStudentLastName = notification.data?.manualMembership?.lastName
                // The row object is captured rather than the index, because earlier rows may be
                // removed before the response arrives. Each callback finds the row's current index
                // by identity and skips the refresh when the row is already gone (index -1).
                val rowInvitation = invitations[index]
                ApiClient.apiService.getRosterStudents(rosterId, true).enqueue(object : Callback<PaginatedResponse<Student>?> {
                    override fun onResponse(call: Call<PaginatedResponse<Student>?>, response: Response<PaginatedResponse<Student>?>?) {
                        val invitation = rowInvitation
                        invitation.isLoaded = true
                        invitation.students = response?.body()?.results
                        // An error response has no body; no student is preselected then
                        var currentStudent = (response?.body()?.results as ArrayList<Student>?)?.let {
                            findStudentByName(currentStudentName, currentStudentLastName, it)
                        }
                        invitation.selectedStudent = currentStudent
                        // Falls back to the first family when no student matched or the matched
                        // student has no family.
                        invitation.selectedFamily = currentStudent?.family ?: families?.firstOrNull()
                        val current = invitations.indexOfFirst { it === rowInvitation }
                        if (current >= 0) adapter?.notifyItemChanged(current)
                    }

                    override fun onFailure(call: Call<PaginatedResponse<Student>?>, t: Throwable) {
                        rowInvitation.isLoaded = true
                        val current = invitations.indexOfFirst { it === rowInvitation }
                        if (current >= 0) adapter?.notifyItemChanged(current)
                    }
                })
            }
        }
        updateTitle()
    }

    /**
     * Exact, case-sensitive match on both names, returning the first hit. A student whose first or
     * last name is null never matches.
     */
    private fun findStudentByName(firstName: String?, lastName: String?, list: ArrayList<Student>): Student? {
        return list.firstOrNull { (it.firstName?.equals(firstName) ?: false) && (it.lastName?.equals(lastName) ?: false) }
    }

    /**
     * The family is found again by id in families so that its caregivers supply the caregiver ids.
     * The request is not sent, and a toast shows instead, when no student is chosen or those ids
     * cannot be built.
     */
    private fun claimInvitation(position: Int) {
        val invitation = invitations[position]
        val family = families?.firstOrNull { it.id == invitation.selectedFamily?.id }
        var caregiverIds: List<Int>? = family?.caregivers
            ?.map { it.id!! }
        // Falls back to -1 when the notification has no manual membership id.
        val invitationId: Int = invitations[position].notification.data?.manualMembership?.id ?: -1
        val selectedStudent = invitation.selectedStudent
        if (selectedStudent == null || caregiverIds == null) {
            dismissLoadingDialog()
            showToast(getString(R.string.something_went_wrong))
        } else if ("already_enrolled" == selectedStudent.rosterRegistrationStatus) {
            dismissLoadingDialog()
            showInfoDialog(
                this,
                getString(R.string.the_selected_student_has_already),
                AlertDialogStatus.ERROR,
                null,
                true
            )
        } else {
            // On success the row is removed, which may close the screen. On an error response the
            // row stays and a toast shows.
            ApiClient.apiService.claimInvitation(invitationId, ClaimInvitation(selectedStudent.id!!, caregiverIds)).enqueue(object : Callback<Void?> {
                override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                    dismissLoadingDialog()
                    if (response.isSuccessful) {
                        removeInvitation(position)
                    } else {
                        showToast(getString(R.string.something_went_wrong))
                    }
                }

                override fun onFailure(call: Call<Void?>, t: Throwable) {
                    dismissLoadingDialog()
                    showToast(getString(R.string.something_went_wrong))
                }
            })
        }
    }

    /**
     * Declines on the server. The row is removed only after a successful response, so a failure
     * leaves it in place for another try.
     */
    private fun deleteInvitation(position: Int) {
        showLoadingDialog()
        val invitationId: Int = invitations[position].notification.data?.manualMembership?.id ?: -1
        ApiClient.apiService.deleteManualInvitation(invitationId).enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                dismissLoadingDialog()
                if (response.isSuccessful) {
                    removeInvitation(position)
                } else {
                    showToast(getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                dismissLoadingDialog()
                showToast(getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * The title updates after the removal so its numerator moves forward, for example from 1 of 3
     * to 2 of 3. When the list empties, this activity finishes and the next screen chosen by type
     * starts.
     */
    private fun removeInvitation(position: Int) {
        invitations.removeAt(position)
        adapter?.notifyItemRemoved(position)
        updateTitle()
        if (invitations.size == 0) {
            finish()
            startActivity(if (888 == type) MainActivity.newIntent(this) else WelcomeToMomentActivity.createIntent(this))
        }
    }

    /**
     * The new family is inserted at index 0 of families and becomes this row's family. A
     * successful response with an empty body changes nothing.
     */
    private fun createFamily(familyName: String, position: Int) {
        showLoadingDialog()
        ApiClient.apiService.createFamily(CreateFamilyRequest(familyName)).enqueue(object : Callback<Family?> {
            override fun onResponse(call: Call<Family?>, response: Response<Family?>) {
                dismissLoadingDialog()
                if (response.isSuccessful) {
                    response.body()?.let {
                        families?.add(0, it)
                        invitations[position].selectedFamily = it
                        adapter?.notifyItemChanged(position)
                    }
                } else {
                    showToast(getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<Family?>, t: Throwable) {
                dismissLoadingDialog()
                showToast(getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * On success the loading dialog stays open and the new student goes straight to
     * claimInvitation, which closes it. On failure the dialog closes and an error dialog shows,
     * whose dismiss handler does nothing.
     */
    private fun createStudent(position: Int, familyId: Int, firstName: String, lastName: String) {
        showLoadingDialog()
        ApiClient.apiService.createStudent(CreateStudentRequest(familyId, firstName, lastName)).enqueue(object : Callback<Student?> {
            override fun onResponse(call: Call<Student?>, response: Response<Student?>) {
                if (response.isSuccessful) {
                    invitations[position].selectedStudent = response.body()
                    claimInvitation(position)
                } else {
                    dismissLoadingDialog()
                    showInfoDialog(
                        this@ClassInvitationsActivity,
                        getString(R.string.alert_could_not_add_student),
                        AlertDialogStatus.ERROR,
                        object : DismissListener {
                            override fun onDismiss() {
                            }
                        }
                    )
                }
            }

            override fun onFailure(call: Call<Student?>, t: Throwable) {
                dismissLoadingDialog()
                showInfoDialog(
                    this@ClassInvitationsActivity,
                    getString(R.string.alert_could_not_add_student),
                    AlertDialogStatus.ERROR,
                    object : DismissListener {
                        override fun onDismiss() {
                        }
                    }
                )
            }
        })
    }

    /**
     * The dialog stays open while hasText rejects the name. An accepted name dismisses it and
     * creates a family for the same row.
     */
    private fun showCreateFamilyDialog(position: Int) {
        val viewInflated: View = layoutInflater.inflate(R.layout.dialog_create_family, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(viewInflated)
        val dialog = builder.show()
        val nameEditText = viewInflated.findViewById<EditText>(R.id.createfamily_edittext_name)
        viewInflated.findViewById<View?>(R.id.createfamily_layout_create).setOnClickListener {
            val name = nameEditText.text.toString()
            if (name.hasText()) {
                dialog.dismiss()
                createFamily(name, position)
            } else {
                showToast(getString(R.string.error_enter_family_name))
            }
        }
        viewInflated.findViewById<View>(R.id.createfamily_layout_cancel).setOnClickListener { dialog.dismiss() }
    }

    /**
     * Not cancelable and has only one button. It warns but does not change the selection.
     */
    private fun showNameMismatchWarning() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.warning_class_invitation_name_does_not_match)
        builder.setCancelable(false)
        builder.setPositiveButton(android.R.string.yes, null)
        builder.show()
    }

    companion object {
        private const val PARAM_TYPE = "type"
        private const val PARAM_INVITATIONS = "invitations"

        /**
         * The two factories differ only in the type extra, which decides the screen shown after
         * the last invitation.
         */
        fun createIntent(context: Context, invitations: ArrayList<Notification>): Intent {
            return newInstance(context, invitations, 999)
        }

        fun createDefaultIntent(context: Context, invitations: ArrayList<Notification>): Intent {
            return newInstance(context, invitations, 888)
        }

        private fun newInstance(context: Context, invitations: ArrayList<Notification>, type: Int): Intent {
            val intent = Intent(context, ClassInvitationsActivity::class.java)
            // Read back in onCreate with getParcelableArrayListExtra under the same key.
            intent.putExtra(PARAM_INVITATIONS, invitations)
            intent.putExtra(PARAM_TYPE, type)
            return intent
        }
    }
}
