/*
 * Shows one family's students and caregivers in a list and keeps that list in step with changes
 * made on other screens. The screen is opened with a Family parcel, a family id, or both; a parcel
 * is shown at once, an id starts a network load, and every source ends in showFamily, which sets
 * the primary-caregiver flag, the toolbar and the list. Local broadcasts from the add, edit and
 * delete screens patch the shared rosterItems list in place and notify the adapter, so each change
 * must keep the row order that populateRoster builds. The toolbar's right action reloads the
 * family and then opens a bottom-sheet menu for edit, leave and delete, and a pending load is
 * cancelled in onStop and may be restarted in onStart.
 */
package com.fenvenix.moment2.modules.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.datatypes.AddNewCaregiver
import com.fenvenix.moment2.datatypes.AddNewStudent
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.Family
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.RosterItem
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.group.RostersViewModel
import com.fenvenix.moment2.modules.intro.WelcomeToMomentActivity
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.modules.main.TutorialDialog
import com.fenvenix.moment2.modules.main.TutorialType
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DialogListener
import com.fenvenix.moment2.utils.DividerItemDecoration
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.findView
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.setVisible
import com.fenvenix.moment2.utils.showAlertDialog
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FamilyDetailActivity : BaseActivity() {

    /**
     * Backing list handed to the adapter by reference, so in-place edits show after a notify call.
     * Order is students, an optional AddNewStudent row, caregivers, then an optional
     * AddNewCaregiver row; the broadcast handlers rely on this order.
     */
    private val rosterItems = ArrayList<RosterItem>()
    /**
     * Stays -1 until onCreate reads the stored user; showFamily and confirmLeaveFamily pass it to
     * findMe to locate the current user's entry.
     */
    private var myCaregiverId = -1
    private var family: Family? = null
    /**
     * Set in showFamily; it gates the add rows, the toolbar action and the tutorial, and is passed
     * on to the detail screens.
     */
    private var isPrimaryCaregiver = false
    private var menuDialog: BottomSheetDialog? = null
    /**
     * Holds the latest getFamily call so onStop can cancel it and onStart can tell whether it was
     * cancelled before it answered.
     */
    private var familyCall: Call<Family>? = null

    /**
     * onCreate and onStart read the extras with the literals "FamilyId" and "Family", which match
     * ID and FAMILY; renaming these constants alone would leave the screen without data.
     */
    companion object IntentFactory {
        private const val ID = "FamilyId"
        private const val FAMILY = "Family"

        fun createIdIntent(context: Context, id: Int) : Intent {
            val intent = Intent(context, FamilyDetailActivity::class.java)
            intent.putExtra(ID, id)
            return intent
        }

        fun createFamilyIntent(context: Context, family: Family) : Intent {
            val intent = Intent(context, FamilyDetailActivity::class.java)
            intent.putExtra(FAMILY, family)
            return intent
        }
    }

    /**
     * The same manager instance registers the receiver in onCreate and unregisters it in
     * onDestroy.
     */
    private val broadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }
    private val rosterChangedIntent by lazy {
        Intent("rosterChanged")
    }
    @BindView(R.id.familydetail_progressbar_loading) lateinit var loadingView: View
    @BindView(R.id.customToolbar) lateinit var toolbar: CustomToolbar
    @BindView(R.id.familydetail_recyclerView) lateinit var recyclerView: RecyclerView
    /**
     * First built in setupRecyclerView during onCreate, after ButterKnife has bound the views.
     */
    private val adapter by lazy {
        FamilyDetailAdapter(this, rosterItems, rosterListener)
    }
    /**
     * Built only on first use, which is the first studentDeleted broadcast.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(RostersViewModel::class.java).apply {
            setRostersRepository(RostersRepository())
        }
    }

    /**
     * Registered in onCreate and removed only in onDestroy, so it keeps updating the list while
     * the screen is stopped behind another screen.
     */
    private val rosterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "familyUpdated" -> {
                    // A full family update rebuilds every row through showFamily rather than
                    // patching.
                    val updated = intent.getParcelableExtra<Family>("Family")
                    showFamily(updated)
                }
                "studentUpdated" -> {
                    val student = intent.getParcelableExtra<Student>("student")
                    // Every row with a matching id is replaced; index ends at the last match.
                    var index = -1
                    rosterItems.forEachIndexed { i, item ->
                        if (item is Student && item.id == student.id) {
                            rosterItems[i] = student
                            index = i
                        }
                    }
                    adapter.notifyItemChanged(index)
                }
                "studentAdded" -> {
                    val student = intent.getParcelableExtra<Student>("student")
                    // Puts the new student after the student rows already in the list, ahead of
                    // the add-student row. With 3 students it goes to index 3. With no student
                    // rows it goes to index 0.
                    var position = 0
                    position = rosterItems.count { it is Student }
                    rosterItems.add(position, student)
                    adapter.notifyItemInserted(position)
                }
                "studentDeleted" -> {
                    // Matches are collected first and removed in a second pass, because removing
                    // from an ArrayList inside forEach would throw
                    // ConcurrentModificationException.
                    val studentId = intent.getIntExtra("studentId", -1)
                    val removeItems = mutableListOf<RosterItem>()

                    rosterItems.forEach { item ->
                        if (item is Student) {
                            if (item.id == studentId) {
                                removeItems.add(item)
                            }
                        }
                    }
                    removeItems.forEach {
                        rosterItems.remove(it)
                    }
                    // A full refresh is used since the removal shifts the positions of all later
                    // rows.
                    adapter.notifyDataSetChanged()
                    // Fetches rosters again while skipping the cache; rosterObserver then handles
                    // an empty roster list or a saved roster that is no longer present.
                    viewModel.getRosters(skipCache = true)?.observe(this@FamilyDetailActivity, rosterObserver)
                }
                "caregiverAdded" -> {
                    val caregiver = intent.getParcelableExtra<Caregiver>("caregiver")
                    // Inserts just ahead of the last row, which is the add-caregiver row for a
                    // primary caregiver. With 2 students, the add-student row, 1 caregiver and the
                    // add-caregiver row, size is 5, so the new caregiver goes to index 4 and the
                    // add row moves to 5.
                    val position = rosterItems.size - 1
                    rosterItems.add(position, caregiver)
                    adapter.notifyItemInserted(position)
                }
                "caregiverUpdated" -> {
                    val caregiver = intent.getParcelableExtra<Caregiver>("caregiver")
                    var index = -1
                    rosterItems.forEachIndexed { i, item ->
                        if (item is Caregiver && item.id == caregiver.id) {
                            rosterItems[i] = caregiver
                            index = i
                        }
                    }
                    adapter.notifyItemChanged(index)
                }
                "caregiverDeleted" -> {
                    // Same two-pass removal as for students, for the same reason.
                    val caregiverId = intent.getIntExtra("caregiverId", -1)
                    val removeItems = mutableListOf<RosterItem>()
                    rosterItems.forEach { item ->
                        if (item is Caregiver) {
                            if (item.id == caregiverId) {
                                removeItems.add(item)
                            }
                        }
                    }
                    removeItems.forEach {
                        rosterItems.remove(it)
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    // No rosters left: back to onboarding; otherwise fall back to "all classes" when the saved roster is gone
    private val rosterObserver = object : Observer<List<Roster>> {
        // Null data is ignored; contains relies on Roster equality to decide whether the saved
        // roster still exists.
        override fun onChanged(data: List<Roster>?) {
            if (data != null && data.isEmpty()) {
                startActivity(WelcomeToMomentActivity.createIntent(this@FamilyDetailActivity))
                finish()
            } else if (data != null && !data.contains(AppPreferences.roster)) {
                // The replacement roster is saved before the broadcast, so receivers of
                // rosterChanged read the new value.
                AppPreferences.saveRoster(Roster(-99, getString(R.string.all_classes)))
                broadcastManager.sendBroadcast(rosterChangedIntent)
            }
        }
    }

    /**
     * Positions come from the adapter and index rosterItems directly, so each cast holds only if
     * the adapter reports a click for the matching row type.
     */
    private val rosterListener = object : FamilyDetailAdapter.RosterListener {
        override fun onStudentClick(position: Int) {
            openStudentDetail(rosterItems[position] as Student)
        }

        override fun onCaregiverClick(position: Int) {
            val caregiver = rosterItems[position] as Caregiver
            openCaregiverDetail(caregiver)
        }

        // Does nothing until a family has been shown, since the add screen needs the family id.
        override fun onAddStudent() {
            family?.id?.let {
                val intent = AddStudentActivity.createIntent(this@FamilyDetailActivity, it)
                startActivity(intent)
            }
        }

        override fun onAddCaregiver() {
            family?.id?.let {
                val intent = AddCaregiverActivity.createIntent(this@FamilyDetailActivity, it)
                startActivity(intent)
            }
        }
    }

    /**
     * Attached only when showFamily finds the user is the primary caregiver.
     */
    private val toolbarListener = object : CustomToolbar.ToolbarClickListener {
        override fun onBackClick() {
            onBackPressed()
        }

        override fun onRightActionClick(v: View) {
            // Reloads with needShowMoreMenu true, so the menu opens with fresh canLeave and
            // canDelete values.
            family?.id?.let {
                loadFamily(it, true)
            }
        }
    }

    private val menuClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Dispatches on the tapped view's id and then always closes the sheet.
            when (v.id) {
                R.id.familymenu_editfamily -> {
                    openEditFamily()
                }
                R.id.familymenu_leavefamily -> {
                    confirmLeaveFamily()
                }
                R.id.familymenu_deletefamily -> {
                    confirmDeleteFamily()
                }
            }
            menuDialog?.dismiss()
        }
    }

    /**
     * Views are bound before setupRecyclerView, and the receiver is registered before any data
     * arrives; myCaregiverId is read before showFamily, which needs it for findMe.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_detail)
        ButterKnife.bind(this)
        setupRecyclerView()
        registerRosterReceiver()
        myCaregiverId = AppPreferences.me!!.id

        // A parcel is drawn at once; if an id is also present, the load below replaces it with
        // server data.
        intent.getParcelableExtra<Family>("Family")?.let {
            showFamily(it)
        }

        val familyId = intent.getIntExtra("FamilyId", -1)
        if (familyId != -1) {
            loadFamily(familyId, false)
        }

        // Logs -1 as the family id when the screen was opened with only a parcel.
        trackScreen("Family Detail", mapOf("family id" to familyId))
    }

    /**
     * Shared end point of the parcel in onCreate, the loadFamily response and the familyUpdated
     * broadcast.
     */
    private fun showFamily(family: Family) {
        this@FamilyDetailActivity.family = family
        hide(loadingView)
        val me = family.findMe(myCaregiverId)
        // Only the exact type string counts; no matching caregiver, or any other type, makes the
        // user non-primary.
        isPrimaryCaregiver = me?.type == "primary_caregiver"
        if (isPrimaryCaregiver) {
            toolbar.showRightAction()
            toolbar.setClickListener(toolbarListener)
        } else {
            toolbar.hideRightAction()
        }
        setFamilyTitle(family)
        populateRoster(family)
    }

    private fun setFamilyTitle(family: Family) {
        val title = String.format(getString(R.string.family_name), family.name)
        toolbar.setToolbarTitle(title)
    }

    // Students, then caregivers; the "add" rows only for the primary caregiver
    private fun populateRoster(family: Family) {
        // Cleared first so repeated calls rebuild rather than append duplicate rows.
        rosterItems.clear()
        rosterItems.addAll(family.students ?: emptyList())
        if (isPrimaryCaregiver) {
            rosterItems.add(AddNewStudent(getString(R.string.add_new_student)))
        }
        rosterItems.addAll(family.caregivers ?: emptyList())
        if (isPrimaryCaregiver) {
            rosterItems.add(AddNewCaregiver(getString(R.string.add_new_caregiver)))
        }
        adapter.notifyDataSetChanged()
        scrollToAddButton()
    }

    private fun showFamilyMenu() {
        // Inflates a new menu on each call and replaces the menuDialog reference.
        val layoutInflater = baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.menu_family, null)
        menuDialog = BottomSheetDialog(this)
                .apply {
                    setContentView(view)
                }
        val editFamily: View
        val leaveFamily: View
        val deleteFamily: View
        view.apply {
            editFamily = findView(this, R.id.familymenu_editfamily)
            leaveFamily = findView(this, R.id.familymenu_leavefamily)
            deleteFamily = findView(this, R.id.familymenu_deletefamily)
        }
        editFamily.setOnClickListener(menuClickListener)
        leaveFamily.setOnClickListener(menuClickListener)
        deleteFamily.setOnClickListener(menuClickListener)
        // Leave and delete show only when the family's flags are true; with no family both stay
        // hidden.
        leaveFamily.setVisible(family?.canLeave ?: false)
        deleteFamily.setVisible(family?.canDelete ?: false)
        menuDialog?.show()
    }

    // Shows the add-caregiver tutorial once, focused on the last row of the list
    private fun scrollToAddButton() {
        val tutorialType = TutorialType.ADD_NEW_CAREGIVER
        // Runs only for a primary caregiver, after the app has started more than once, and while
        // this tutorial is unseen.
        if (isPrimaryCaregiver
                && AppPreferences.appStartCount > 1
                && !AppPreferences.isTutorialSeen(tutorialType.key)) {
            val recyclerView = recyclerView
            // Scrolls to the last row and waits for a layout pass, since child positions are only
            // known after layout.
            recyclerView.scrollToPosition(rosterItems.size - 1)
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if ((recyclerView.measuredWidth > 0
                                            && recyclerView.measuredHeight > 0)) {
                                // Removed on the first layout with a nonzero size, so the tutorial
                                // is shown at most once per call.
                                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                // Adds the toolbar height to the row's top and bottom, which are
                                // relative to the RecyclerView. A row at 300 to 360 with a
                                // 56-pixel toolbar gives Rect(0, 356, width, 416).
                                val yOffset = recyclerView.context?.resources
                                        ?.getDimension(R.dimen.toolbar_height)
                                        ?.toInt() ?: 0
                                // The last attached child is taken as the add-caregiver row; with
                                // no children both edges fall back to 0.
                                val addButton = recyclerView
                                        .getChildAt(recyclerView.childCount - 1)
                                val top = addButton?.top ?: 0
                                val bottom = addButton?.bottom ?: 0
                                val focusArea = Rect(0, top + yOffset,
                                        recyclerView.width, bottom + yOffset)
                                TutorialDialog.create(tutorialType, focusArea)
                                        .show(supportFragmentManager, MainActivity.tutorialTag)
                                AppPreferences.markTutorialSeen(tutorialType.key)
                            }
                        }
                    }
            )
        }
    }

    private fun confirmDeleteFamily() {
        // After confirmation the family is deleted and, on a successful response, the screen
        // closes through onBackPressed; an unsuccessful HTTP response shows nothing, and only a
        // transport failure shows a toast.
        val title = getString(R.string.are_you_sure_to_delete_this_family)
        showAlertDialog(this, title, object : DialogListener {
            override fun onConfirm() {
                ApiClient.apiService.deleteFamily(family?.id!!)
                        .enqueue(object : Callback<Any?> {
                            override fun onResponse(call: Call<Any?>?, response: Response<Any?>) {
                                if (response.isSuccessful) {
                                    this@FamilyDetailActivity.onBackPressed()
                                }
                            }

                            override fun onFailure(call: Call<Any?>?, t: Throwable?) {
                                Toast.makeText(this@FamilyDetailActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                            }
                        })
            }
        }, null, true)
    }

    private fun openEditFamily() {
        family?.let {
            val intent = EditFamilyActivity.createIntent(this, it)
            startActivity(intent)
        }
    }

    private fun loadFamily(id: Int, needShowMoreMenu: Boolean) {
        // The call is kept in familyCall before enqueue so onStop can cancel it; both callbacks
        // dismiss the loading dialog, and an unsuccessful response or empty body leaves the
        // current display unchanged.
        showLoadingDialog()
        ApiClient.apiService.getFamily(id).also {
            familyCall = it
        }?.enqueue(object : Callback<Family?> {
            override fun onResponse(call: Call<Family?>?, response: Response<Family?>) {
                dismissLoadingDialog()
                if (response.isSuccessful) {
                    response.body()?.let {
                        showFamily(it)
                        if (needShowMoreMenu) {
                            showFamilyMenu()
                        }
                    }
                }
            }
            override fun onFailure(call: Call<Family?>?, t: Throwable?) {
                dismissLoadingDialog()
            }
        })
    }

    private fun setupRecyclerView() {
        // Decorations are added before the adapter is attached; the sticky header decoration takes
        // the adapter, which supplies its header views.
        val context = recyclerView.context
        val insetPossibility = recyclerView.resources
                .getDimension(R.dimen.keyline1)
                .toInt()
        recyclerView.addItemDecoration(DividerItemDecoration(context,
                insetPossibility))
        recyclerView.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * These actions must match the cases in rosterReceiver; an action present in only one of the
     * two is never handled.
     */
    private fun registerRosterReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("familyUpdated")
        intentFilter.addAction("caregiverDeleted")
        intentFilter.addAction("caregiverUpdated")
        intentFilter.addAction("caregiverAdded")
        intentFilter.addAction("studentDeleted")
        intentFilter.addAction("studentUpdated")
        intentFilter.addAction("studentAdded")
        broadcastManager.registerReceiver(rosterReceiver, intentFilter)
    }

    private fun confirmLeaveFamily() {
        // Leaving removes the current user's caregiver contact, found through findMe, and closes
        // the screen on success.
        val title = getString(R.string.are_you_sure_to_leave_this_family)
        showAlertDialog(this, title, object : DialogListener {
            override fun onConfirm() {
                ApiClient.apiService
                        .deleteCaregiverContact(family!!.findMe(myCaregiverId)!!.id!!)
                        .enqueue(object : Callback<Any?> {
                            override fun onResponse(call: Call<Any?>?, response: Response<Any?>) {
                                if (response.isSuccessful) {
                                    this@FamilyDetailActivity.onBackPressed()
                                }
                            }

                            override fun onFailure(call: Call<Any?>?, t: Throwable?) {
                                Toast.makeText(this@FamilyDetailActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                            }
                        })
            }
        }, null, true)
    }

    private fun openCaregiverDetail(caregiver: Caregiver) {
        // A null or 0 profileId opens CaregiverDetailActivity; any other profileId opens
        // CaregiverDialogActivity.
        val intent = if (caregiver.profileId == null || caregiver.profileId == 0) {
            CaregiverDetailActivity.createIntent(
                    this, caregiver, isPrimaryCaregiver)
        } else {
            CaregiverDialogActivity.createIntent(
                    this, caregiver, isPrimaryCaregiver)
        }
        startActivity(intent)
    }

    private fun openStudentDetail(student: Student) {
        val intent = StudentDetailActivity.createIntent(
                this, student, isPrimaryCaregiver)
        startActivity(intent)
    }

    override fun onDestroy() {
        // The receiver is removed before super.onDestroy so no broadcast reaches the destroyed
        // screen.
        broadcastManager.unregisterReceiver(rosterReceiver)
        super.onDestroy()
    }

    /**
     * Reloads only when no family is shown yet, an id was given, and the last load was cancelled
     * by onStop before answering. On the first onStart the call from onCreate is not cancelled, so
     * no second load starts.
     */
    override fun onStart() {
        super.onStart()
        val familyId = intent.getIntExtra("FamilyId", -1)
        if (family == null && familyId != -1 && familyCall?.isCanceled == true) {
            loadFamily(familyId, false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Retrofit reports a cancelled call through onFailure, which dismisses the loading dialog.
        familyCall?.cancel()
    }
}
