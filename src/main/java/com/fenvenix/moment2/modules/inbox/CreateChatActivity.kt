/*
 * Lets the user pick chat recipients and send the first message that creates a chat. On creation,
 * the rosters LiveData is observed; each roster emission reloads every recipient page by page into
 * allMembers, then a class filter fills filteredMembers, which backs the adapter, and
 * displayedMembers, which is the base for name search. Selection state lives in the adapter and is
 * mirrored in the recipients view through selectMember and deselectMember. The toolbar's right
 * action switches the screen from picking to composing, and focusing the recipients field switches
 * it back. Sending posts a create-chat request and, on success, opens the new chat and finishes.
 */
package com.fenvenix.moment2.modules.inbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.customviews.MessageBoxView
import com.fenvenix.moment2.customviews.RecipientsView
import com.fenvenix.moment2.customviews.SelectedClassesView
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.Chat
import com.fenvenix.moment2.datatypes.MessageRaw
import com.fenvenix.moment2.datatypes.MomentUser
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.Teacher
import com.fenvenix.moment2.datatypes.requestclasses.CreateChatRequest
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.group.RostersViewModel
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.squarecamera.BitmapEncoder
import com.fenvenix.moment2.utils.getFullName
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateChatActivity : BaseActivity() {

    private var groupViewModel: RostersViewModel? = null

    private val loadingView: View by lazy {
        findViewById(R.id.create_chat_progressbar_loading)
    }

    @BindView(R.id.create_chat_recyclerview) lateinit var recyclerView: RecyclerView

    private var teacherCall: Call<PaginatedResponse<Teacher>>? = null
    private var chatCall: Call<Chat>? = null
    /**
     * Every recipient gathered across all fetched pages; the class filter always starts again from
     * this list.
     */
    private val allMembers = ArrayList<MomentUser>()
    /**
     * Members whose common rosters match the class filter; the adapter is built on this list, so
     * positions it reports index into it.
     */
    private val filteredMembers = ArrayList<MomentUser>()

    /**
     * Copy of filteredMembers used as the base list for the name search in the recipients field.
     */
    private val displayedMembers = ArrayList<MomentUser>()
    /**
     * Members passed in through EXTRA_MEMBERS, selected again by restoreSelection once recipients
     * have loaded.
     */
    private var initialMembers: ArrayList<MomentUser>? = null

    private val messageBox: MessageBoxView by lazy {
        findViewById(R.id.create_chat_messagebox)
    }

    private val toolbar: CustomToolbar by lazy {
        findViewById(R.id.customToolbar)
    }

    private val selectAllView: TextView by lazy {
        findViewById(R.id.createchat_textview_selectall)
    }

    private val recipientsView: RecipientsView by lazy {
        findViewById(R.id.createchat_recipientsview)
    }

    private val selectAllText: String by lazy {
        getString(R.string.select_all)
    }

    private val clearAllText: String by lazy {
        getString(R.string.clear_all)
    }

    /**
     * True while at least one listed member is unselected, in which case the label offers "select
     * all"; false means every listed member is selected and the label offers "clear all".
     */
    private var allSelected = true
    private val recipientAdapter: RecipientAdapter by lazy {
        RecipientAdapter(filteredMembers, recipientAdapterListener)
    }

    @BindView(R.id.createchat_textview_contactcount)
    lateinit var contactCountTextView: TextView

    @BindView(R.id.createchat_layout_selectall)
    lateinit var selectedAllLayout: View

    @BindView(R.id.createchat_selectedclasses)
    lateinit var selectedClassesView: SelectedClassesView

    /**
     * Roster ids returned by RosterFilterActivity, kept so the filter can be rebuilt when rosters
     * or recipients reload.
     */
    private var selectedRosterIds: ArrayList<Int>? = null

    private var rosters = ArrayList<Roster>()

    /**
     * Starts a fresh paginated load; only this entry point clears allMembers, so later pages
     * append to it.
     */
    private fun fetchAllTeachers() {
        allMembers.clear()
        loadingView.visibility = View.VISIBLE
        teacherCall = ApiClient.apiService.getChatRecipients()
        teacherCall?.enqueue(teacherCallback)
    }

    /**
     * Follows a page URL from the previous response's next field, reusing the same callback so
     * pages keep chaining.
     */
    private fun fetchTeacherPage(pageURL: String) {
        loadingView.visibility = View.VISIBLE
        teacherCall = ApiClient.apiService.getTeachersByUrl(pageURL)
        teacherCall?.enqueue(teacherCallback)
    }

    override fun onImagesPicked(imageUris: ArrayList<Uri>) {
        super.onImagesPicked(imageUris)

        // Only the first picked image is attached to the message.
        if (imageUris.isNotEmpty())
            messageBox.setImage(imageUris[0])
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code used when the roster filter screen is opened (the camera shares
        // it, so only a result with "rosterIds" counts). The returned ids are mapped to roster
        // names, and every matched roster must have a non-null name.
        if (resultCode == RESULT_OK && 999 == requestCode && data?.hasExtra("rosterIds") == true) {
            selectedRosterIds = data?.getIntegerArrayListExtra("rosterIds")
            selectedRosterIds?.let { rosterIds ->
                val idSet = rosterIds.toSet()
                val rosterNames = rosters.filter { idSet.contains(it.id) }.map { it.name!! }
                applyClassFilter(rosterNames as ArrayList<String>)
            }
        }
    }

    override fun onBackPressed() {
        hideKeyboard(messageBox)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cancelling the in-flight calls keeps the page chain from requesting further pages and
        // keeps a late chat response from opening a detail screen after this activity is gone.
        teacherCall?.cancel()
        chatCall?.cancel()
        super.onDestroy()
    }

    /**
     * Caregivers are identified by profileId when it is set, and everyone else by id; a caregiver
     * with id 7 and profileId 42 yields 42. Matching and sending both depend on this id.
     */
    private fun getRecipientId(moment2: MomentUser): Int {
        return (moment2 as? Caregiver)?.profileId ?: moment2.id!!
    }

    private fun deselectMember(moment2: MomentUser, position: Int) {
        recipientsView.removeRecipient(moment2)
        recipientAdapter.deselectRecipientAt(moment2, position)
    }

    /**
     * Local broadcast so in-process receivers of CHAT_NEW_MESSAGE learn that a chat was created.
     */
    private fun broadcastNewChatMessage() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intent = Intent(NotificationType.CHAT_NEW_MESSAGE.key)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Scans the given list: finding one unselected member sets allSelected to true. With three
     * members and all selected, it stays false and the label reads "clear all".
     */
    private fun updateSelectAllText(momentUserList: List<MomentUser>) {
        allSelected = false
        for (user in momentUserList) {
            if (!recipientAdapter.isSelected(user)) {
                allSelected = true
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selectAllView.text = Html.fromHtml(if (allSelected) selectAllText else clearAllText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("deprecation")
            selectAllView.text = Html.fromHtml(if (allSelected) selectAllText else clearAllText)
        }
    }


    /**
     * With 0 selected, the plain title shows and the compose action is hidden. With 3 selected,
     * the plural string is formatted with 3 and the action appears.
     */
    private fun updateToolbarTitle() {
        val count = recipientAdapter.getSelectedRecipients().count()
        val titleText = if (count == 0) getString(R.string.select_recipients) else String.format(
            getString(R.string.select_recipients_plural, count), count
        )

        toolbar.setToolbarTitle(titleText)
        if (count == 0) {
            toolbar.hideRightAction()
        } else {
            toolbar.showRightAction()
        }
    }

    /**
     * Handles the class chips: editing opens the roster filter with request code 999, answered in
     * onActivityResult. Clearing drops the ids and shows members of every roster.
     */
    private val classSelectionListener = object : SelectedClassesView.SelectedClassesListener{
        override fun onSelectionChanged(selectedClasses: ArrayList<String>?) {
            hideKeyboard(selectedClassesView)
            this@CreateChatActivity.startActivityForResult(RosterFilterActivity.createIntent(this@CreateChatActivity, selectedRosterIds), 999)
        }

        override fun onSelectionCleared() {
            selectedClassesView.setSelectedClasses(null)
            selectedRosterIds?.clear()
            applyClassFilter(null)
        }
    }

    /**
     * When some member is unselected, only the unselected members are selected, so selected ones
     * are not added to the recipients view twice. Otherwise every listed member is deselected.
     */
    private fun selectAll() {
        for (i in filteredMembers.indices) {
            val cg = filteredMembers[i]
            if (allSelected && !recipientAdapter.isSelected(cg)) {
                selectMember(cg, i)
            } else if (!allSelected) {
                deselectMember(cg, i)
            }
        }
        updateSelectAllText(filteredMembers)
        updateToolbarTitle()
    }

    /**
     * Matches launch members to loaded ones by recipient id, so a member missing from
     * filteredMembers is silently skipped.
     */
    private fun restoreSelection() {
        initialMembers?.let { members ->
            for ((i, m) in members.withIndex()) {
                val member = filteredMembers.firstOrNull { getRecipientId(it) == getRecipientId(m) }
                member?.let {
                    selectMember(it, i)
                    toolbar.showRightAction()
                }
            }
        }

        updateToolbarTitle()
    }

    /**
     * Keeps the recipients view and the adapter in step; both must be updated together.
     */
    private fun selectMember(
        moment2: MomentUser,
        position: Int
    ) {
        recipientsView.addRecipient(moment2)
        recipientAdapter.selectRecipient(moment2, position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_chat)
        trackScreen("Create Message")
        ButterKnife.bind(this)

        // The roster observer drives the first recipient fetch, so nothing loads until rosters
        // arrive.
        groupViewModel = ViewModelProviders.of(this).get(RostersViewModel::class.java)
        groupViewModel?.setRostersRepository(RostersRepository())
        groupViewModel?.getRosters(false)?.observe(this, rosterObserver)
        selectedClassesView.setListener(classSelectionListener)

        selectAllView.setOnClickListener { selectAll() }

        recipientsView.setListener(recipientsListener)

        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = recipientAdapter

        // Read after the observer is registered, but used only once the recipient pages finish
        // loading.
        initialMembers = intent.getParcelableArrayListExtra(EXTRA_MEMBERS)

        toolbar.setClickListener(toolbarListener)
        messageBox.setMessageBoxListener(messageBoxListener)
    }

    /**
     * Recipient ids come from getRecipientId. When an image is attached, it is decoded through the
     * content resolver on this thread and encoded with BitmapEncoder; otherwise the image field
     * stays null.
     */
    private fun sendCreateChatRequest() {
        val recipientIds: ArrayList<Int> = ArrayList()
        for (recipient in recipientAdapter.getSelectedRecipients()) {
            recipientIds.add(getRecipientId(recipient))
        }
        var bitmapEncoded: String? = null

        if (messageBox.uri != null) {
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, messageBox.uri)
            bitmapEncoded = BitmapEncoder.encode(bitmap)
        }

        val messageRaw = MessageRaw(messageBox.message, bitmapEncoded)
        val data = CreateChatRequest(recipientIds, messageRaw)
        chatCall = ApiClient.apiService.createChat(data)
        chatCall?.enqueue(chatCallback)
        // The loading dialog is dismissed in both chatCallback branches.
        showLoadingDialog()
    }

    /**
     * A null or empty list means every known roster name. A member is kept when its common roster
     * names contain any selected name, so with ["Blue"] a teacher in ["Red","Blue"] is kept and a
     * caregiver in ["Red"] is not. Members of other types, or with null rosters, are dropped.
     */
    private fun applyClassFilter(checkedClasses: ArrayList<String>?) {
        val selectedRosters =
            if (checkedClasses == null || checkedClasses.size == 0) {
                selectedClassesView.setSelectedClasses(null)
                rosters.map { it.name }
            } else {
                selectedClassesView.setSelectedClasses(checkedClasses)
                checkedClasses
            }

        // Both lists are rebuilt from allMembers, so earlier filters do not compound.
        filteredMembers.clear()
        displayedMembers.clear()

        for (momentUser in allMembers) {
            val commonRosters = when (momentUser) {
                is Caregiver -> momentUser.commonRosterNames
                is Teacher -> momentUser.commonRosterNames
                else -> null
            }
            if (commonRosters != null) {
                for (selectedRoster in selectedRosters) {
                    if (commonRosters.contains(selectedRoster)) {
                        filteredMembers.add(momentUser)
                        break
                    }
                }
            }
        }

        displayedMembers.addAll(filteredMembers)
        recipientAdapter.notifyDataSetChanged()
        updateSelectAllText(filteredMembers)
        contactCountTextView.text = String.format(getString(R.string.filtered_class_contact_count), filteredMembers.size)
        // Re-applies the text already typed in the recipients field, so a class change keeps the
        // current name search.
        recipientAdapter.updateRecipients(filterMembersByName(displayedMembers, recipientsView.getText().lowercase().trim()))
    }

    // Keeps the members whose display name contains the lower-cased, trimmed query
    private fun filterMembersByName(members: List<MomentUser>, query: String): List<MomentUser> {
        val searchText = query.lowercase().trim()
        val matchingMembers = ArrayList<MomentUser>()
        for (member in members) {
            if (getFullName(member).lowercase().contains(searchText)) {
                matchingMembers.add(member)
            }
        }
        return matchingMembers
    }

    /**
     * Each emission replaces the roster list, rebuilds the class filter if ids were chosen, and
     * restarts the full recipient fetch.
     */
    private val rosterObserver = object : Observer<List<Roster>> {
        override fun onChanged(rosters: List<Roster>?) {
            this@CreateChatActivity.rosters = rosters as ArrayList<Roster>
            selectedRosterIds?.let {
                val idSet = it.toSet()
                val rosterNames = this@CreateChatActivity.rosters.filter { roster -> idSet.contains(roster.id) }.map { roster -> roster.name!! }
                applyClassFilter(rosterNames as ArrayList<String>)
            }
            updateToolbarTitle()
            fetchAllTeachers()
        }

    }

    //region Listeners

    private val messageBoxListener: MessageBoxView.MessageBoxListener = object : MessageBoxView.MessageBoxListener {
        override fun onSendRequested() {
            sendCreateChatRequest()
        }

        override fun onCommentOpened() {}
        override fun onPhotoPickRequested() {
            hideKeyboard(messageBox)
            showPhotoChooser(false, null)
        }
    }

    private val toolbarListener: CustomToolbar.ToolbarClickListener = object : CustomToolbar.ToolbarClickListener {
        override fun onBackClick() {
            onBackPressed()
        }

        // Switches to compose mode: the list and filters are hidden and the message box is shown.
        override fun onRightActionClick(v: View) {
            toolbar.setRightActionVisible(false)
            hideKeyboard(recipientsView)
            toolbar.setToolbarTitle(R.string.create_message)
            recyclerView.visibility = View.GONE
            selectedAllLayout.visibility = View.GONE
            selectedClassesView.visibility = View.GONE
            messageBox.visibility = View.VISIBLE
            messageBox.show()
        }
    }

    /**
     * On success the new chat is announced, opened, and this screen finished, so Back does not
     * return to it. An unsuccessful response only closes the dialog and leaves the user here.
     */
    private val chatCallback = object : Callback<Chat> {
        override fun onResponse(call: Call<Chat>, response: Response<Chat>) {
            dismissLoadingDialog()
            if (response.isSuccessful) {
                broadcastNewChatMessage()
                val chatId = response.body()?.id
                startActivity(ChatDetailActivity.createIntent(this@CreateChatActivity, chatId!!, false))
                finish()
            }
        }

        override fun onFailure(call: Call<Chat>, t: Throwable) {
            dismissLoadingDialog()
        }
    }

    /**
     * Appends each page to allMembers and requests the next URL until next is empty. Only after
     * the last page are the class filter and the preselected members applied.
     */
    private val teacherCallback = object : Callback<PaginatedResponse<Teacher>> {
        override fun onResponse(call: Call<PaginatedResponse<Teacher>>, response: Response<PaginatedResponse<Teacher>>) {
            loadingView.visibility = View.GONE
            if (response.isSuccessful) {
                val next = response.body()?.next
                for (teacher in response.body()?.results!!) {
                    allMembers.add(teacher)
                }
                if (!TextUtils.isEmpty(next)) fetchTeacherPage(next!!) else {
                    filteredMembers.addAll(allMembers)
                    displayedMembers.addAll(allMembers)
                    val idSet = selectedRosterIds.orEmpty().toSet()
                    // With no chosen ids this passes an empty list, which applyClassFilter treats
                    // as all rosters.
                    applyClassFilter(ArrayList(rosters.filter { idSet.contains(it.id) }.map { it.name!! }))
                    recipientAdapter.notifyDataSetChanged()
                    restoreSelection()
                }
            }
        }

        override fun onFailure(call: Call<PaginatedResponse<Teacher>>, t: Throwable) {
            loadingView.visibility = View.GONE
        }
    }

    private val recipientsListener: RecipientsView.Listener = object : RecipientsView.Listener {
        override fun onRecipientRemoved(member: MomentUser) {
            recipientsView.removeRecipient(member)
            recipientAdapter.deselectRecipient(member)
            updateToolbarTitle()
        }

        // Searches only displayedMembers, so results stay inside the current class filter.
        override fun onSearchTextChanged(text: String) {
            val filteredList = filterMembersByName(displayedMembers, text)
            recipientAdapter.updateRecipients(filteredList)
        }

        // Regaining focus returns from compose mode to picking recipients, undoing
        // onRightActionClick.
        override fun onFocusChanged(hasFocus: Boolean) {
            if (hasFocus) {
                toggleKeyboard()
                selectedAllLayout.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
                selectedClassesView.visibility = View.VISIBLE
                messageBox.visibility = View.GONE
                recyclerView.scrollToPosition(0)
                updateToolbarTitle()
                toolbar.setRightActionVisible(true)
            }
        }

        override fun onInputTapped() {
            toggleKeyboard()
        }
    }

    private val recipientAdapterListener = object : RecipientAdapter.RecipientListener {
        // The position indexes filteredMembers. The index passed on to select or deselect is
        // instead the last allMembers entry with the same id, which stays 0 when none matches.
        override fun onIndexSelected(position: Int) {
            val momentUser = filteredMembers[position]
            // Elvis binds tighter than the comparison, so this holds only when a class filter has
            // at least one id.
            if (selectedRosterIds?.size ?: 0 > 0) {
                recipientAdapter.notifyItemChanged(position)
            }

            var pos = 0
            allMembers.forEachIndexed { i, moment2 ->
                if (moment2.id == momentUser.id) {
                    pos = i
                }
            }
            if (recipientAdapter.isSelected(momentUser)) {
                deselectMember(momentUser, pos)
            } else {
                selectMember(momentUser, pos)
            }
            updateSelectAllText(filteredMembers)
            updateToolbarTitle()
        }
    }

    //endregion

    companion object Launcher {
        private const val EXTRA_MEMBERS = "members"

        fun createIntent(context: Context): Intent {
            return Intent(context, CreateChatActivity::class.java)
        }

        /**
         * The given members are preselected once the recipient list has loaded.
         */
        fun createIntentWithMembers(context: Context, chatMembers: ArrayList<MomentUser>): Intent {
            val createChatIntent = Intent(context, CreateChatActivity::class.java)
            createChatIntent.putParcelableArrayListExtra(EXTRA_MEMBERS, chatMembers)
            return createChatIntent
        }
    }
}
