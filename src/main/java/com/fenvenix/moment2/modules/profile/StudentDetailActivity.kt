/*
 * Shows one student's profile, the selected membership and a tab area for contacts, payments or
 * questions. The student comes from the launch intent or is fetched over the API by id. Each
 * fetched or broadcast student is rebound into the header views, and the selected membership
 * decides which views, tab fragment and save button appear. ProfilePermissions is written in
 * updateViews and read by the tab methods, so updateViews must run before them. Network calls are
 * cancelled in onStop, and onResume re-reads the intent while no membership is set, which restarts
 * loading.
 */
package com.fenvenix.moment2.modules.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Gender
import com.fenvenix.moment2.datatypes.Membership
import com.fenvenix.moment2.datatypes.MembershipStatus
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.modules.profile.studentdetail.QuestionsFragment
import com.fenvenix.moment2.modules.profile.studentdetail.MembershipBottomSheet
import com.fenvenix.moment2.modules.profile.studentdetail.StudentDetailTabPicker
import com.fenvenix.moment2.modules.profile.studentdetail.StudentPaymentsFragment
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.formatDateString
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.setVisible
import com.fenvenix.moment2.utils.show

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentDetailActivity: BaseActivity() {

    companion object {
        private val TAG = StudentDetailActivity::class.java.simpleName

        /**
         * With no student and the default studentId of 0, readIntent fetches the student with id
         * 0; an intent lacking the extra reads -1 instead and fetches nothing.
         */
        fun createIntent(context: Context, student: Student? = null, isPrimaryCaregiver: Boolean = false, studentId: Int = 0): Intent =
            Intent(context, StudentDetailActivity::class.java).apply {
                putExtra("student", student)
                putExtra("studentId", studentId)
                putExtra("isPrimaryCaregiver", isPrimaryCaregiver)
            }
    }

    private var student: Student? = null

    private var isPrimaryCaregiver = false

    private var tabsFragment: StudentDetailTabPicker? = null

    private var membershipListFragment: MembershipBottomSheet? = null

    private var membership: Membership? = null
    private var saveEnabled = false
    /**
     * Lazily built map from view id to the view found for it, filled only by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private val tabsListener = object: StudentDetailTabPicker.TabSelectionListener {
        override fun onContactsSelected() {
            showContacts()
        }

        override fun onPaymentsSelected() {
            showPayments()
        }

        override fun onQuestionsSelected() {
            showQuestions()
        }
    }

    private val toolbarListener = object: CustomToolbar.ToolbarClickListener {
        override fun onRightActionClick(view: View) {
            student?.let {
                startActivityForResult(EditStudentActivity.createIntent(this@StudentDetailActivity, it), 999)
            }
        }

        override fun onBackClick() { onBackPressed() }
    }

    /**
     * Both lookups read the same container, so the safe casts match only the fragment shown there
     * and at most one of saveAssignments or submitAnswers runs; clicks do nothing until
     * setSaveEnabled(true).
     */
    private val saveButtonListener = View.OnClickListener {
        if (saveEnabled) {
            val contactsFragment = supportFragmentManager.findFragmentById(R.id.studentDetailFrameLayout) as? StudentCaregiversFragment
            contactsFragment?.saveAssignments()
            val questionsFragment = supportFragmentManager.findFragmentById(R.id.studentDetailFrameLayout) as? QuestionsFragment
            questionsFragment?.submitAnswers()
        }
    }

    private val membershipSelectListener: MembershipBottomSheet.OnMembershipSelectedListener =
        object : MembershipBottomSheet.OnMembershipSelectedListener {
            override fun onMembershipSelected(membershipId: Int) {
                // first throws NoSuchElementException if no membership has the picked id; with no
                // memberships list the result is null and updateViews hides the membership area.
                membership = student?.memberships?.first {
                    it.id == membershipId
                }
                updateViews()
            }
        }

    private val broadcastManager by lazy { LocalBroadcastManager.getInstance(this) }

    /**
     * Registered in onCreate and removed in onDestroy, so broadcasts rebind the header even while
     * the activity is stopped; the selected membership is left unchanged.
     */
    private val studentUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "studentUpdated") {
                intent.getParcelableExtra<Student?>("student")?.let { newStudent ->
                    bindStudent(newStudent)
                }
            }
        }
    }

    private var studentCall: Call<Student>? = null
    private val studentCallback = object: Callback<Student> {
        override fun onResponse(call: Call<Student>, response: Response<Student>) {
            // A null body, as for a non-success status, is ignored without any message.
            response.body()?.let { body ->
                // bind the views only if no student was shown before
                if (student == null) {
                    bindStudent(body)
                }
                student = body
                // Every successful response resets the selection to the first membership,
                // replacing one picked in the sheet; an empty list leaves it null.
                membership = student?.memberships?.firstOrNull()
                updateViews()
            }
        }

        // Calls cancelled in onStop also land here and are ignored; other failures are shown, and
        // onResume retries while no membership is set.
        override fun onFailure(call: Call<Student>, t: Throwable) {
            if (!call.isCanceled) {
                Toast.makeText(this@StudentDetailActivity, t.localizedMessage ?: t.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }

    private var studentInSchoolCall: Call<Student>? = null

    private var membershipCall: Call<Membership>? = null
    private val membershipCallback = object: Callback<Membership> {
        override fun onResponse(call: Call<Membership>, response: Response<Membership>) {
            // updateMembership swaps the selection and its list entry but does not rebind any
            // views.
            response.body()?.let { body ->
                updateMembership(body)
            }
        }

        override fun onFailure(call: Call<Membership>, t: Throwable) {
        }
    }

    /**
     * Runs from onResume while no membership is set, so it can run several times and sends a
     * tracking event each time. A passed student is shown at once and then refreshed from the API;
     * otherwise only a non-negative studentId extra triggers a fetch.
     */
    private fun readIntent() {
        isPrimaryCaregiver = intent.getBooleanExtra("isPrimaryCaregiver", false)

        var studentId : Int? = null
        val givenStudent = intent.getParcelableExtra<Student>("student")
        if (null != givenStudent) {
            studentId = givenStudent.id
            bindStudent(givenStudent)
            membership = givenStudent.memberships?.firstOrNull()
            updateViews()
            studentId?.let { loadStudent(it) }
        } else {
            val extraId = intent.getIntExtra("studentId", -1)
            studentId = extraId
            if (extraId >= 0) {
                loadStudent(extraId)
            }
        }

        trackScreen("Student Detail", mapOf("student id" to studentId))
    }

    /**
     * Primary caregivers fetch through the family endpoint; others use the school endpoint only
     * when the roster has a school, otherwise no request is made and the membership area stays
     * hidden. Both calls share studentCallback.
     */
    private fun loadStudent(id: Int) {
        if (isPrimaryCaregiver) {
            studentCall = ApiClient.apiService.getFamilyMember(id)
            studentCall?.enqueue(studentCallback)
        } else {
            AppPreferences.roster.school?.let { school ->
                studentInSchoolCall = ApiClient.apiService.getSchoolMember(school.id, id)
                studentInSchoolCall?.enqueue(studentCallback)
            }
        }
    }

    /**
     * Each call overwrites membershipCall, so onStop cancels only the latest request.
     */
    fun loadMembership(id: Int) {
        membershipCall = ApiClient.apiService.getMembership(id)
        membershipCall?.enqueue(membershipCallback)
    }

    private fun registerUpdateReceiver() {
        IntentFilter().also {
            it.addAction("studentUpdated")
            broadcastManager.registerReceiver(studentUpdateReceiver, it)
        }
    }

    /**
     * Runs on every updateViews, so the click listeners are reassigned each time; gender and birth
     * date views hide when the value is null or empty.
     */
    private fun bindStudent(student: Student) {
        this.student = student
        (findCachedView(R.id.studentDetailProfileImageView) as ProfileImageView).bind(student)
        (findCachedView(R.id.studentDetailNameTextView) as TextView).text = "${student.firstName} ${student.lastName}"
        (findCachedView(R.id.studentDetailGenderTextView) as TextView)
            .also { v ->
                v.setVisible(student.gender.isNullOrEmpty().not())
                v.text = Gender.fromAbbr(student.gender)?.fullName
            }

        (findCachedView(R.id.studentDetailYearTextView) as TextView).also { v ->
            v.setVisible(student.birthDate.isNullOrEmpty().not())
            v.text = formatDateString(student.birthDate)
        }
        (findCachedView(R.id.studentDetailSaveButton) as CustomButton)
            .setOnClickListener(saveButtonListener)

        // Only primary caregivers get the right toolbar action, which opens EditStudentActivity
        // with request code 999.
        if (isPrimaryCaregiver) {
            (findCachedView(R.id.studentDetailToolbar) as CustomToolbar)
                .also { v ->
                    v.showRightAction()
                    v.setClickListener(toolbarListener)
                }
        } else {
            (findCachedView(R.id.studentDetailToolbar) as CustomToolbar).hideRightAction()
        }

        (findCachedView(R.id.studentDetailEnrolledTextView) as TextView).text =
                String.format(getString(R.string.this_student_is_enrolled), student.memberships?.size)

        (findCachedView(R.id.changeMembershipButton) as AppCompatImageButton).setOnClickListener {
            showMembershipList()
        }

        (findCachedView(R.id.studentDetailCurrentTabTextView) as TextView).setOnClickListener {
            showTabs()
        }
    }

    /**
     * Example: a user who can manage and is not a primary caregiver gets isEditable true, so the
     * save button is hidden; a primary caregiver gets false, so with a non-deleted membership the
     * button shows.
     */
    private fun updateViews() {
        student?.let { student ->
            bindStudent(student)
        }

        // A missing roster value counts as false.
        val authUserCanManage = AppPreferences.roster.canAuthenticatedUserManage ?: false
        ProfilePermissions.setEditable(authUserCanManage && !isPrimaryCaregiver)

        membership?.let { membership ->
            ProfilePermissions.setDeleted(membership.status == MembershipStatus.DELETED)

            (findCachedView(R.id.studentDetailClassInfoLayout) as ClassInfoLayout).bind(membership)

            // Every call resets the content to the contacts tab and marks it in the picker if one
            // exists, so a rebind after a response replaces whichever tab was open.
            showContacts()
            tabsFragment?.setTab(StudentDetailTabPicker.DetailTab.CONTACTS)

            (findCachedView(R.id.studentDetailCurrentTabTextView) as TextView).show()
            (findCachedView(R.id.studentDetailEnrolledTextView) as TextView).show()
            (findCachedView(R.id.studentDetailClassInfoLayout) as ClassInfoLayout).show()
            (findCachedView(R.id.studentDetailFrameLayout) as FrameLayout).show()

            (findCachedView(R.id.studentDetailSaveButton) as CustomButton)
                .setVisible(!(ProfilePermissions.isEditable || ProfilePermissions.isDeleted))
        } ?: run {
            (findCachedView(R.id.studentDetailCurrentTabTextView) as TextView).hide()
            (findCachedView(R.id.studentDetailEnrolledTextView) as TextView).hide()
            (findCachedView(R.id.studentDetailClassInfoLayout) as ClassInfoLayout).hide()
            (findCachedView(R.id.studentDetailFrameLayout) as FrameLayout).hide()
            (findCachedView(R.id.studentDetailSaveButton) as CustomButton).hide()
        }
    }

    /**
     * Does nothing without a membership; each call builds a new fragment instance.
     */
    private fun showContacts() {
        membership?.let { membership ->
            (findCachedView(R.id.studentDetailCurrentTabTextView) as TextView).setText(R.string.show_contacts)
            showFragment(StudentCaregiversFragment.newInstance(membership))

            (findCachedView(R.id.studentDetailSaveButton) as CustomButton)
                .setVisible(!ProfilePermissions.isDeleted && !ProfilePermissions.isEditable)

        }
    }

    /**
     * The payments tab never shows the save button.
     */
    private fun showPayments() {
        membership?.let { membership ->
            val membershipId = membership.id
            (findCachedView(R.id.studentDetailCurrentTabTextView) as TextView).setText(R.string.show_payments)
            showFragment(StudentPaymentsFragment.newInstance(membershipId))

            (findCachedView(R.id.studentDetailSaveButton) as CustomButton).hide()
        }
    }

    private fun showQuestions() {
        // familyId may be null and is passed on as is.
        val membershipId = membership?.id
        val familyId = student?.family?.id

        if (membershipId != null) {
            (findCachedView(R.id.studentDetailCurrentTabTextView) as TextView).setText(R.string.show_questions)
            showFragment(QuestionsFragment.newInstance(membershipId, familyId))

            (findCachedView(R.id.studentDetailSaveButton) as CustomButton)
                .setVisible(!ProfilePermissions.isDeleted && !ProfilePermissions.isEditable)
        }
    }

    /**
     * replace drops the previous fragment in the container, which is why the save listener finds
     * at most one type; commit only schedules the change, so findFragmentById sees the new
     * fragment after it runs.
     */
    private fun showFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.studentDetailFrameLayout, fragment, null)
        ft.commit()
    }

    /**
     * The sheet is built once with the memberships present at that moment and reused later. The
     * isAdded and STARTED checks keep it from being shown twice or after state is saved, where
     * committing the transaction would throw.
     */
    private fun showMembershipList() {
        if (membershipListFragment == null) {
            membershipListFragment = MembershipBottomSheet.create(student?.memberships, membershipSelectListener)
        }
        membershipListFragment?.let { m ->
            if (!m.isAdded && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                m.show(supportFragmentManager, StudentDetailActivity.TAG)
            }
        }
    }

    /**
     * The picker is created once; unlike the membership sheet there is no isAdded check before
     * showing it.
     */
    private fun showTabs() {
        if (tabsFragment == null) {
            tabsFragment = StudentDetailTabPicker.create(tabsListener)
        }

        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            tabsFragment?.show(supportFragmentManager, StudentDetailActivity.TAG)
        }
    }

    /**
     * A successful edit from the toolbar action closes this screen rather than reloading it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 999) {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_detail)
        registerUpdateReceiver()
    }

    override fun onDestroy() {
        broadcastManager.unregisterReceiver(studentUpdateReceiver)
        super.onDestroy()
    }

    /**
     * membership stays null until a student with memberships is bound, so resuming after a failed
     * or cancelled load starts readIntent again.
     */
    override fun onResume() {
        super.onResume()
        if (membership == null) {
            readIntent()
        }
    }

    /**
     * Cancelled calls reach onFailure with isCanceled true and show no toast.
     */
    override fun onStop() {
        super.onStop()

        studentCall?.cancel()
        studentInSchoolCall?.cancel()
        membershipCall?.cancel()
    }

    fun setSaveError(message: String) {
        (findCachedView(R.id.studentDetailSaveButton) as CustomButton).showError(message)
    }
    fun setSaveProgress(visible: Boolean) {
        (findCachedView(R.id.studentDetailSaveButton) as CustomButton).setProgressVisibility(visible)
    }
    /**
     * saveEnabled is what gates saveButtonListener; the button's enabled look alone does not block
     * clicks.
     */
    fun setSaveEnabled(enabled: Boolean) {
        saveEnabled = enabled
        (findCachedView(R.id.studentDetailSaveButton) as CustomButton).setIsEnabled(enabled)
    }
    fun showSaveErrorMessage(message: String) {
        (findCachedView(R.id.studentDetailSaveButton) as CustomButton).showError(message)
    }

    /**
     * indexOfFirst gives -1 when no entry matches, which skips the write; with no list the ?: 0
     * fallback is taken but apply runs on null and does nothing. Example: ids [3, 7] and
     * membership 7 give index 1, which is replaced. The assignment needs memberships to be a
     * MutableList.
     */
    fun updateMembership(membership: Membership) {
        this.membership = membership
        val index = student?.memberships?.indexOfFirst {
            it.id == membership.id
        } ?: 0
        if (index >= 0) {
            student?.memberships?.apply {
                this[index] = membership
            }
        }
    }

    /**
     * The first lookup per id calls findViewById and stores the result; a stored null is looked up
     * again on the next call, since get returns null either way. Callers cast with as, so a
     * missing view throws there.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = hashMapOf()
        var v = viewCache?.get(id)
        if (v == null) {
            v = findViewById<View>(id)
            viewCache?.put(id, v)
        }
        return v
    }
}
