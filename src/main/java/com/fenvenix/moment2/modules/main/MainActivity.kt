/*
 * Runs the app's main screen. It first loads the signed-in user, then builds five tabs and a
 * matching pager, loads the rosters, and acts on an optional "action" extra by switching tabs or
 * opening a detail screen. The current roster lives in AppPreferences.roster, and the pager
 * position decides the toolbar title and right action. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, keeps badges, toolbar status and rosters current. setupTabs
 * must run before setupViewPager, because the pager setup reads the tab views that setupTabs
 * creates.
 */
package com.fenvenix.moment2.modules.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.BindViews
import butterknife.ButterKnife
import com.google.android.material.tabs.TabLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.fenvenix.moment2.MeViewModel
import com.fenvenix.moment2.TabChangeListener
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.customviews.TabItemView
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.Notification
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.datatypes.responseclasses.UnreadPostCountResponse
import com.fenvenix.moment2.fcm.RegistrationIntentService
import com.fenvenix.moment2.modules.events.EventDetailActivity
import com.fenvenix.moment2.modules.events.EventsFragment
import com.fenvenix.moment2.modules.group.GroupSelectionBottomSheetFragment
import com.fenvenix.moment2.modules.group.InviteClassActivity
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.group.RostersViewModel
import com.fenvenix.moment2.modules.group.RosterDetailActivity
import com.fenvenix.moment2.modules.inbox.ChatDetailActivity
import com.fenvenix.moment2.modules.inbox.CreateChatActivity
import com.fenvenix.moment2.modules.inbox.InboxFragment
import com.fenvenix.moment2.modules.intro.ClassInvitationsActivity
import com.fenvenix.moment2.modules.intro.WelcomeToMomentActivity
import com.fenvenix.moment2.modules.post.PostDetailActivity
import com.fenvenix.moment2.modules.post.PostsFragment
import com.fenvenix.moment2.modules.profile.FamilyDetailActivity
import com.fenvenix.moment2.modules.profile.ProfileActivity
import com.fenvenix.moment2.modules.profile.StudentDetailActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.services.NotificationCountService
import com.fenvenix.moment2.utils.EmailClickTarget
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.AppPreferences.incrementAppStartCount
import com.fenvenix.moment2.utils.AppPreferences.isTutorialSeen
import com.fenvenix.moment2.utils.AppPreferences.markTutorialSeen
import com.fenvenix.moment2.utils.AppPreferences.savePushToken
import com.fenvenix.moment2.utils.AppPreferences.saveRoster
import com.fenvenix.moment2.utils.show
import com.fenvenix.moment2.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

/**
 * Tab positions appear as bare numbers across this class, and they follow the order in createTabs:
 * 0 posts, 1 events, 2 class details, 3 activity and 4 messages. A roster with id -99 is the
 * synthetic "all classes" entry that rostersObserver builds. The three interfaces let the group
 * sheet, the inbox fragment and the posts fragment call back into this activity.
 */
class MainActivity : BaseActivity(), GroupSelectionBottomSheetFragment.GroupSelectionListener, InboxFragment.InboxFragmentListener, PostsFragment.PostCountListener {

    /**
     * meObserver shows these views and hides loadingView once a user has loaded.
     */
    @BindViews(R.id.main_imageview_shadow, R.id.tabLayout, R.id.pager)
    lateinit var contentViews: Array<View>

    @BindView(R.id.main_progressbar_loading)
    lateinit var loadingView: View

    /**
     * These lazy lookups resolve on first use, which comes after setContentView has run in
     * onCreate.
     */
    private val toolbar by lazy { findViewById<CustomToolbar>(ViewIds.toolbar) }
    private val pager by lazy { findViewById<ViewPager>(R.id.pager) }
    private val tabLayout by lazy { findViewById<TabLayout>(R.id.tabLayout) }
    private val activity_main by lazy { findViewById<View>(R.id.activity_main) }
    /**
     * Holds one view per tab, at the same index as its tab and pager page. setupTabs fills it, so
     * it stays empty until a user has loaded.
     */
    private val childViews by lazy { ArrayList<TabItemView>(5) }
    /**
     * A single sheet instance is reused, and onTitleClick checks isVisible so the same instance is
     * not shown twice.
     */
    private val groupSheet by lazy { GroupSelectionBottomSheetFragment.newInstance() }
    private val broadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    /**
     * selectRoster sends this on each call. This activity's own receiver also listens for
     * "rosterChanged" and refreshes the title when it arrives.
     */
    private val rosterChangedIntent by lazy { Intent("rosterChanged") }
    private val postsReselectedIntent by lazy { Intent("postsReselectedAction") }
    /**
     * Holds the last list delivered to rostersObserver. Posts-tab analytics read it, and it is
     * null until the first delivery.
     */
    private var rosters: List<Roster>? = null

    /**
     * The ViewModel is scoped to this activity, and its repository is attached the first time the
     * property is read.
     */
    private val groupViewModel by lazy {
        ViewModelProviders.of(this).get(RostersViewModel::class.java).apply {
            setRostersRepository(RostersRepository())
        }
    }
    private val meViewModel by lazy { MeViewModel() }
    /**
     * Set only in onCreate. onNewIntent reloads rosters but leaves this value as it is.
     */
    private var action: String? = null
    /**
     * The "actionGetUnreadCount" broadcast sets this value, and onPostCountChanged lowers it.
     */
    private var unreadPostCount: Int = 0
    private var rosterCount: Int = 0
    /**
     * Once true, later roster deliveries in the same activity instance skip the tutorial choice.
     */
    private var tipChosen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        // The token fetch and receiver registration happen before the user loads, so both are
        // active while the loading view is still shown.
        fetchFcmToken()
        registerReceiver()
        toolbar.setClickListener(toolbarClickListener)
        toolbar.setToolbarTitleClickListener(toolbarTitleListener)
        // Read before the user request starts, because meObserver, setupViewPager and
        // rostersObserver all branch on it.
        action = intent.getStringExtra("action")

        // The observer is tied to this activity's lifecycle, so deliveries stop once the activity
        // is destroyed.
        meViewModel.loadMe().observe(this, meObserver)
    }

    /**
     * Observer Me root request
     */
    private val meObserver = Observer<Me?> { me ->
        if (me != null) {
            contentViews.forEach { it.show() }
            loadingView.hide()
            // Must come before setupViewPager, which sets the selected state on the tab views
            // created here.
            setupTabs()
            setupViewPager()
            // Posting defers the network roster load to a later main-thread message, after the
            // tabs and pager are in place. rostersObserver then calls selectRoster and touches the
            // toolbar and pager.
            Handler().post {
                groupViewModel.getRosters(fromNetwork = true)
                    ?.observe(this, rostersObserver)
            }
            // Runs before the rosters arrive, so detail screens open on top of this one while
            // rosters are still loading.
            handleStartAction()
            NotificationCountService.enqueue(this)
        } else {
            // A null user shows the logged-out dialog, and no tabs or pager are built.
            showLoggedOutDialog()
        }
    }

    override fun onDestroy() {
        // Unregisters before super so the receiver stops before teardown. This pairs with
        // registerReceiver in onCreate.
        broadcastManager.unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent's extras are not read. Only the rosters reload, which runs
        // rostersObserver again and so selectRoster and the tip check.
        groupViewModel.getRosters()
            ?.observe(this, rostersObserver)
    }

    /**
     * Refresh notification count, unread post count and notifications of the signed-in user
     */
    override fun onResume() {
        // Runs on every return to this screen. fetchNotifications can finish the activity if
        // invitations are pending.
        super.onResume()
        NotificationCountService.enqueue(this)
        // Skipped when no user is cached, so a first launch relies on meObserver for the count
        // job.
        AppPreferences.me?.let {
            groupViewModel.getUnreadPostCount()
            fetchNotifications()
            identifyUser(it)
        }
    }

    override fun onInviteClicked() {
        startActivity(InviteClassActivity.newIntent(this))
    }

    override fun onInboxStateChanged() {
        toolbar.showTickAndRestore()
    }

    /**
     * For example, with 5 unread and postCount 2 the count becomes 3 and the badge stays. When it
     * reaches 0 or below, the badge hides.
     */
    override fun onPostCountChanged(postCount: Int) {
        // Update current unread post count locally
        unreadPostCount -= postCount
        updatePostsBadge()
    }

    override fun onRosterSelected(roster: Roster, position: Int) {
        selectRoster(roster)
    }

    /**
     * Saves the roster as current. Tabs 3 and 4 keep their fixed titles, so only the other tabs
     * show the roster name. On tab 1, the plus action depends on whether the user can manage the
     * roster. The broadcast reaches fragments and also this activity's receiver.
     */
    fun selectRoster(roster: Roster) {
        saveRoster(roster)
        if (4 != pager.currentItem && 3 != pager.currentItem)
            toolbar.setToolbarTitle(roster.name)
        if (1 == pager.currentItem) {
            updateToolbarActions()
        }
        broadcastManager.sendBroadcast(rosterChangedIntent)
    }

    /**
     * Tabs 3 and 4 ignore the roster. On other tabs a null roster gives an empty title, which
     * setupViewPager relies on only for tabs 3 and 4.
     */
    private fun updateToolbarTitle(roster: Roster?) {
        var tabName = roster?.name ?: ""
        when (pager.currentItem) {
            3 -> {
                tabName = getString(R.string.activity)
            }
            4 -> {
                tabName = getString(R.string.messages)
            }
        }
        toolbar.setToolbarTitle(tabName)
    }

    /**
     * An empty list sends the user to the welcome screen and finishes this activity. A null list
     * is not treated as empty and falls through to the later branches.
     */
    private val rostersObserver = Observer<List<Roster>> { rosters ->
        this.rosters = rosters
        if (rosters != null && rosters.isEmpty()) {
            startActivity(WelcomeToMomentActivity.createIntent(this))
            finish()
        } else if (EmailClickTarget.VIEW_ALL_CLASSES_POSTS.path == action || EmailClickTarget.SCHOOLS_POSTS.path == action) {
            // Email links to all-class or school posts select the synthetic all-classes roster
            // with id -99 instead of the saved one.
            selectRoster(Roster(-99, getString(R.string.all_classes)))
        } else {
            selectRoster(AppPreferences.roster)
        }
        // A null list counts as 0, which rules out the switch-class tip.
        rosterCount = rosters?.size ?: 0
        showClassSwitchTip()
    }

    /**
     * The request is asynchronous, and paginatedCallback handles the result.
     */
    private fun fetchNotifications() {
        val apiService = ApiClient.apiService
        apiService.getManualInvitations().enqueue(paginatedCallback)
    }

    private val paginatedCallback = object : Callback<PaginatedResponse<Notification>> {
        override fun onResponse(call: Call<PaginatedResponse<Notification>>, response: Response<PaginatedResponse<Notification>>?) {
            // Keeps only notifications that carry a manual membership. A null response or body
            // gives null, so nothing happens.
            val invites = response?.body()?.results?.filter { it.data?.manualMembership != null }
            if (invites != null && invites.isNotEmpty()) {
                // Any pending invitation replaces the main screen with the invitations screen, and
                // this activity finishes.
                startActivity(ClassInvitationsActivity.createDefaultIntent(this@MainActivity, invites as ArrayList<Notification>))
                finish()
            }
        }

        // Failures are ignored, and the main screen stays as it is.
        override fun onFailure(call: Call<PaginatedResponse<Notification>>, t: Throwable) {
        }
    }

    /**
     * Init tabs
     */
    private fun setupTabs() {
        // Adds tabs in createTabs order, so each tab's index matches its slot in childViews and
        // its pager page.
        for (item in createTabs()) {
            val tab = TabItemView(this, item)
            childViews.add(tab)
            tabLayout.addTab(tabLayout.newTab().setCustomView(tab))
        }
        // The listener is attached after the tabs exist, so adding them does not run the tab
        // selection logic.
        tabLayout.addOnTabSelectedListener(tabListener)
    }

    /**
     * Init viewpager
     */
    private fun setupViewPager() {
        pager.adapter = MainPagerAdapter(supportFragmentManager)
        // With five pages and a limit of 5, every page stays alive once it has been created.
        pager.offscreenPageLimit = 5
        // Swiping the pager selects the matching tab, which then runs tabListener.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Basic view state init
        childViews.forEachIndexed { index, view ->
            view.setState(index == pager.currentItem)
        }
        // A null action, meaning no extra, matches none of these branches, and the pager stays on
        // its default page.
        if (action == "") {
            pager.currentItem = 0
        } else if (action == EmailClickTarget.VIEW_CALENDAR.path
            || action == EmailClickTarget.EVENT_DETAIL.path
        ) {
            // The switch waits 1000 ms. For VIEW_CALENDAR, handleStartAction has already set page
            // 1 at once. For EVENT_DETAIL, the events tab ends up behind the opened detail screen.
            Handler().postDelayed({
                pager.currentItem = 1
            }, 1000)
        } else if (action == EmailClickTarget.MESSAGE_DETAIL.path) {
            Handler().postDelayed({
                // A null roster is enough here because tab 4 always uses the fixed messages title.
                pager.currentItem = 4
                updateToolbarTitle(null)
            }, 1000)
        } else if (action == EmailClickTarget.VIEW_ACTIVITIES.path) {
            Handler().postDelayed({
                // Tab 3 uses the fixed activity title, so the roster is not needed.
                pager.currentItem = 3
                updateToolbarTitle(null)
            }, 1000)
        }
    }

    /**
     * Create tabs data list
     */
    private fun createTabs(): List<TabItem> {
        // The string array needs at least five entries, read in tab order.
        val titles = resources.getStringArray(R.array.tabs)
        val list = ArrayList<TabItem>(5)
        list.add(TabItem(titles[0], R.drawable.ic_posts_blue))
        list.add(TabItem(titles[1], R.drawable.ic_events_gray))
        list.add(TabItem(titles[2], R.drawable.ic_details_gray))
        list.add(TabItem(titles[3], R.drawable.ic_tab_activity, true))
        list.add(TabItem(titles[4], R.drawable.ic_tab_chat_white))
        return list
    }

    /**
     * Tab selection listener
     */
    private val tabListener = object: TabChangeListener {
        // Reselecting the posts tab sends postsReselectedIntent. Reselecting other tabs sends
        // nothing.
        override fun onTabReselected(tab: TabLayout.Tab) {
            super.onTabReselected(tab)
            if (tab.position == 0) {
                broadcastManager.sendBroadcast(postsReselectedIntent)
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            super.onTabSelected(tab)
            // The title opens the class switcher sheet, so it is clickable only on tabs 0 to 2,
            // where the roster matters.
            toolbar.setTitleClickable(4 !=
                    tab.position && 3 != tab.position)
            when (tab.position) {
                0 -> {
                    toolbar.hideRightAction()
                    // For all classes, the saved roster's school slug is reported. Otherwise the
                    // distinct slugs of all loaded rosters are reported, or null before rosters
                    // arrive.
                    if (AppPreferences.roster.id == -99) {
                        trackScreen("Posts", mapOf("school_slug" to AppPreferences.roster.school?.slug))
                    } else {
                        trackScreen("Posts", mapOf("school_slug" to rosters?.map { it.school?.slug }?.let { it.distinct() }))
                    }
                }
                1 -> {
                    trackScreen("Events")
                    // Shows the plus action only when updateToolbarActions finds a manageable
                    // roster.
                    updateToolbarActions()
                }
                2 -> {
                    toolbar.hideRightAction()
                    val rosterId = AppPreferences.roster.id
                    if (rosterId == -99) {
                        trackScreen("All Classes Detail")
                    } else {
                        trackScreen(
                            "Class Detail", mapOf("class id" to rosterId)
                        )
                    }
                }
                3 -> {
                    trackScreen("Activities")
                    // Opening the activity tab checks for invitations again, which may finish this
                    // activity.
                    fetchNotifications()
                    toolbar.hideRightAction()
                }
                4 -> {
                    trackScreen("Messages")
                    toolbar.showRightAction()
                    toolbar.setRightActionIcon(R.drawable.ic_create_message)
                }
            }
            // Jumps straight to the page without smooth scrolling. This must run before
            // updateToolbarTitle, which reads pager.currentItem.
            pager.setCurrentItem(tab.position, false)
            updateToolbarTitle(AppPreferences.roster)

            // Toggle selected state of tab views
            childViews.forEachIndexed { index, view ->
                view.setState(index == tab.position)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            super.onTabUnselected(tab)
        }
    }

    /**
     * Dispatches on the broadcast action. Roster additions reload rosters, and the long list of
     * notification kinds only re-enqueues the count job. The named app actions update badges, the
     * toolbar status or the user. Any other action is ignored.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.action?.let {
                if (it == NotificationType.ADDED_TO_ROSTER.key) {
                    refreshRosters()
                } else if (it == NotificationType.ADDED_AS_SCHOOL_ADMIN.key
                    || it == NotificationType.ADDED_AS_ROSTER_ADMIN.key
                    || it == NotificationType.POSTED_AN_IMPORTANT_POST.key
                    || it == NotificationType.POSTED_A_PRIVATE_POST_FOR_YOU.key
                    || it == NotificationType.CHAT_NEW_MESSAGE.key
                    || it == NotificationType.MANUAL_MEMBERSHIP_INVITATION.key
                    || it == NotificationType.NEW_SCHEDULED_PAYMENT.key
                    || it == NotificationType.PAYMENT_SUCCESSFUL.key
                    || it == NotificationType.REFUND_SUCCESSFUL.key
                    || it == NotificationType.PAYMENT_FAILED.key
                    || it == NotificationType.PAYMENT_CANCELLED_BY_ADMIN.key
                    || it == NotificationType.PAYMENT_METHOD_DOES_NOT_EXISTS.key
                    || it == NotificationType.PENDING_QUESTIONS_AND_WAIVERS.key
                    || it == NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_STARTED.key
                    || it == NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_ABOUT_TO_END.key
                    || it == NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_END.key
                    || it == NotificationType.SCHOOL_SUBSCRIPTION_PAYMENT_FAILED.key
                    || it == NotificationType.ROSTER_INSTALLMENT_PLAN_UPDATED.key
                    || it == NotificationType.LIKED_YOUR_POST.key
                    || it == NotificationType.COMMENTED_ON_YOUR_POST.key
                    || it == NotificationType.MOMENT_EVENT_CREATED.key
                    || it == NotificationType.MOMENT_EVENT_UPDATED.key
                    || it == NotificationType.MOMENT_EVENT_REMINDER.key
                    || it == NotificationType.MOMENT_EVENT_CANCELLED.key) {
                    NotificationCountService.enqueue(this@MainActivity)
                } else if (it == "actionGetNotificationCount") {
                    // The counts arrive as extras and go straight to the tab badges.
                    updateNotificationCounts(intent)
                } else if (it == "authError") {
                    showLoggedOutDialog()
                }else if (it == "actionGetUnreadCount") {
                    // Replaces the local unread count with the value from the broadcast.
                    updateUnreadPostCount(intent)
                } else if (it == "rosterChanged") {
                    // Shows the newly saved roster's name, or the fixed title on tabs 3 and 4.
                    updateToolbarTitle(AppPreferences.roster)
                } else if (it == "com.fenvenix.momentapp.modules.createpost.action.CreatePost") {
                    // 0 posting, 1 posted (tick), -1 failed (cross)
                    when (intent.getIntExtra("createPostStatus", 0)) {
                        0 -> toolbar.showLoading(R.string.publishing)
                        1 -> toolbar.hideLoadingState()
                        else -> toolbar.showFailed()
                    }
                } else if (it == "actionUploadVideo") {
                    // Only the status "Error" shows the failed state. Any other status, or no
                    // status at all, shows the publishing spinner.
                    if ("Error" == intent.getStringExtra("videoUploadStatus")) toolbar.showFailed() else toolbar.showLoading(R.string.publishing)
                } else if (it == "getMe") {
                    // Passes the cached user, which may be null.
                    identifyUser(AppPreferences.me)
                }
            }
        }
    }

    /**
     * The filter must list each action the receiver should handle. LocalBroadcastManager delivers
     * only broadcasts sent within this app process.
     */
    private fun registerReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction("com.fenvenix.momentapp.modules.createpost.action.CreatePost")
            addAction("getMe")
            addAction(NotificationType.ADDED_TO_ROSTER.key)
            addAction(NotificationType.POSTED_AN_IMPORTANT_POST.key)
            addAction(NotificationType.POSTED_A_PRIVATE_POST_FOR_YOU.key)
            addAction(NotificationType.MANUAL_MEMBERSHIP_INVITATION.key)
            addAction(NotificationType.CHAT_NEW_MESSAGE.key)
            addAction(NotificationType.ADDED_AS_ROSTER_ADMIN.key)
            addAction(NotificationType.ADDED_AS_SCHOOL_ADMIN.key)
            addAction(NotificationType.NEW_SCHEDULED_PAYMENT.key)
            addAction(NotificationType.PAYMENT_CANCELLED_BY_ADMIN.key)
            addAction(NotificationType.PAYMENT_FAILED.key)
            addAction(NotificationType.PAYMENT_SUCCESSFUL.key)
            addAction(NotificationType.REFUND_SUCCESSFUL.key)
            addAction(NotificationType.PAYMENT_METHOD_DOES_NOT_EXISTS.key)
            addAction(NotificationType.PENDING_QUESTIONS_AND_WAIVERS.key)
            addAction("actionGetUnreadCount")
            addAction("authError")
            addAction("actionGetNotificationCount")
            addAction("actionUploadVideo")
            addAction("rosterChanged")
            addAction(NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_STARTED.key)
            addAction(NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_ABOUT_TO_END.key)
            addAction(NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_END.key)
            addAction(NotificationType.SCHOOL_SUBSCRIPTION_PAYMENT_FAILED.key)
            addAction(NotificationType.ROSTER_INSTALLMENT_PLAN_UPDATED.key)
            addAction(NotificationType.LIKED_YOUR_POST.key)
            addAction(NotificationType.COMMENTED_ON_YOUR_POST.key)
            addAction(NotificationType.MOMENT_EVENT_CREATED.key)
            addAction(NotificationType.MOMENT_EVENT_UPDATED.key)
            addAction(NotificationType.MOMENT_EVENT_REMINDER.key)
            addAction(NotificationType.MOMENT_EVENT_CANCELLED.key)
        }
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter)
    }

    private fun updateNotificationCounts(intent: Intent) {
        // Missing extras default to 0.
        val messageCount = intent.getIntExtra("messageCount", 0)
        val activityCount = intent.getIntExtra("activityCount", 0)

        // Index 4 is the messages tab and index 3 is the activity tab.
        if (childViews.size > 4) {
            childViews[4].setNotificationCount(messageCount)
        }
        if (childViews.size >= 3) {
            childViews[3].setNotificationCount(activityCount)
        }
    }

    private fun updateUnreadPostCount(intent: Intent) {
        // The extra is required, and the !! throws if a broadcast arrives without it. component1
        // is the response's first declared property.
        intent.getParcelableExtra<UnreadPostCountResponse>("unreadPostResponse")!!.run {
            unreadPostCount = component1()
        }
        updatePostsBadge()
    }

    private fun updatePostsBadge() {
        // The badge shows only for a positive count, so 0 or a negative count hides it.
        childViews[0].setNewPostBadgeVisible(unreadPostCount > 0)
    }

    private fun refreshRosters() {
        // Shows a spinner while rosters reload. A null or empty result shows the failed state. A
        // success clears the spinner and reselects the saved roster, which saves it again, updates
        // the title and broadcasts.
        toolbar.showLoading(R.string.updating_class_info)
        groupViewModel.getRosters()
            ?.observe(this, Observer {
                if (it.isNullOrEmpty()) {
                    toolbar.showFailed()
                } else {
                    toolbar.hideLoadingState()
                    selectRoster(AppPreferences.roster)
                }
            })
    }

    private fun fetchFcmToken() {
        // With no saved token, the token is fetched asynchronously, saved, and then used for
        // registration. With a saved token, registration starts at once.
        if (AppPreferences.pushToken.isBlank()) {
            // Passing the activity ties the listener to this activity.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this) {
                val token = it.token
                savePushToken(token)
                startFcmService()
            }
        } else {
            startService(RegistrationIntentService.createIntent(this))
        }
    }

    private fun updateToolbarActions() {
        val roster = AppPreferences.roster
        // The plus action appears only for a specific roster the user can manage. A null
        // permission counts as no.
        if (roster.id != -99 && roster.canAuthenticatedUserManage == true) {
            toolbar.showRightAction()
            toolbar.setRightActionIcon(R.drawable.ic_plus)
        } else {
            toolbar.hideRightAction()
        }
    }

    private val toolbarTitleListener = object : CustomToolbar.ToolbarTitleClickListener {
        override fun onTitleClick() {
            if (!groupSheet.isVisible) {
                groupSheet.show(supportFragmentManager, groupSheet.tag)
            }
        }
    }

    private val toolbarClickListener = object : CustomToolbar.ToolbarClickListener {
        override fun onRightActionClick(view: View) {
            super.onRightActionClick(view)
            // On tab 4 the action composes a chat, and on tab 1 it creates an event. If the
            // adapter or fragment is not the expected type, the click does nothing.
            if (4 == tabLayout.selectedTabPosition) {
                startActivity(CreateChatActivity.createIntent(this@MainActivity))
            } else if (1 == tabLayout.selectedTabPosition) {
                val adapter = (pager.adapter as? MainPagerAdapter) ?: return
                val fragment = adapter.getRegisteredFragment(pager.currentItem)
                val eventsFragment = (fragment as? EventsFragment) ?: return
                eventsFragment.openNewEvent()
            }
        }

        override fun onBackClick() {
            // Opens the user's own profile, and does nothing when no user is cached.
            AppPreferences.me?.let { startActivity(ProfileActivity.createIntent(this@MainActivity, it.id)) }
        }
    }

    private fun startFcmService() {
        // Registration starts only while the activity is at least started. Otherwise the token is
        // still saved, and a later fetchFcmToken finds it non-blank and starts the service
        // directly.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            startService(RegistrationIntentService.createIntent(this))
        }
    }

    /**
     * Maps the launch action to a screen or tab. Missing numeric ids default to -1 and are passed
     * on unchanged.
     */
    private fun handleStartAction() {
        if (action == EmailClickTarget.EVENT_DETAIL.path) {
            startActivity(EventDetailActivity.newIntent(this, intent.getStringExtra(
                "occurrenceId")))
        } else if (action == EmailClickTarget.VIEW_CALENDAR.path) {
            pager.currentItem = 1
        } else if (action == EmailClickTarget.MESSAGE_DETAIL.path) {
            val chatThreadId = intent.getStringExtra("chatThreadId")
            startActivity(ChatDetailActivity.createIntent(this, chatThreadId, false))
        } else if (action == EmailClickTarget.POST_DETAIL.path) {
            startActivity(PostDetailActivity.createIdIntent(this, intent.getIntExtra(
                "postId", -1)))
        } else if (action == EmailClickTarget.STUDENT_DETAIL.path) {
            startActivity(StudentDetailActivity.createIntent(
                this,
                studentId = intent.getIntExtra("studentId", -1)
            ))
        } else if (action == EmailClickTarget.LOVE_POST.path) {
            startActivity(PostDetailActivity.createLoveIntent(this, intent.getIntExtra(
                "postId", -1)))
        } else if (action == NotificationType.ADDED_TO_ROSTER.key) {
            startActivity(RosterDetailActivity.createIntent(this, intent.getIntExtra("rosterId", -1), null))
        } else if (action == NotificationType.ADDED_TO_FAMILY.key) {
            startActivity(
                FamilyDetailActivity.createIdIntent(this, intent.getIntExtra(
                    "familyId", -1))
            )
        } else if (action == NotificationType.PENDING_QUESTIONS_AND_WAIVERS.key) {
            // Pending questions and waivers open the activity tab.
            pager.currentItem = 3
        }
    }

    private fun showClassSwitchTip() {
        // The count goes up on every rosters delivery, including reloads from onNewIntent. The
        // first delivery ever shows no tip, and one start shows at most one.
        incrementAppStartCount()
        // For example, on the first delivery ever the count becomes 1 and the method returns.
        // Later, with rosterCount 3 and the top switch tip unseen, SWITCH_CLASS_TOP is chosen. If
        // that tip was seen, the caregiver tip is chosen if unseen, and if both were seen nothing
        // is shown.
        if (AppPreferences.appStartCount <= 1 || tipChosen) {
            return
        }
        var tutorialType: TutorialType? = null
        if (rosterCount > 1 && !isTutorialSeen(TutorialType.SWITCH_CLASS_TOP.key)) {
            tutorialType = TutorialType.SWITCH_CLASS_TOP
        } else if (!isTutorialSeen(TutorialType.ADD_CAREGIVER.key)) {
            tutorialType = TutorialType.ADD_CAREGIVER
        }
        if (tutorialType == null) {
            return
        }
        // Settled when chosen: the rosters arrive twice per start (cache, then network).
        tipChosen = true
        // The tip is marked seen before it is displayed, so it counts as seen even if the layout
        // callback never fires.
        markTutorialSeen(tutorialType.key)
        val view = toolbar
        // Waits for a layout pass that gives the toolbar a non-zero size, so the highlight
        // rectangle has real bounds.
        view.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    // Listeners can be invoked multiple times, remove after first invocation
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val drawingRect = Rect()
                    // getDrawingRect gives bounds in the toolbar's own coordinates, not its
                    // position on screen.
                    toolbar.getDrawingRect(drawingRect)
                    TutorialDialog.create(tutorialType, drawingRect)
                        .show(supportFragmentManager, TAG)
                }
            }
        })
    }

    // Show tip for clicking the class switcher
    fun showClassSwitcher() {
        // A public entry point for other code. Unlike showClassSwitchTip, it does not raise the
        // start count.
        if (AppPreferences.appStartCount <= 1) {
            return
        } else if (!isTutorialSeen(TutorialType.SWITCH_CLASS_BOTTOM.key)) {
            val peekHeight = resources.getDimension(R.dimen.peek_height).toInt()
            val width = activity_main.width
            val height = activity_main.height
            // Highlights a strip of peek height along the bottom of the root view. For example,
            // with a height of 2000 and a peek of 300, the rectangle is (0, 1700, width, 2000).
            val drawingRect = Rect(0, height - peekHeight, width, height)
            TutorialDialog
                .create(TutorialType.SWITCH_CLASS_BOTTOM, drawingRect)
                .show(supportFragmentManager, TAG)
            // Here the tip is marked seen only after show has been called.
            markTutorialSeen(TutorialType.SWITCH_CLASS_BOTTOM.key)
        }
    }

    companion object {
        fun newIntent(context: Context): Intent = baseIntent(context)

        /**
         * NEW_TASK together with CLEAR_TASK clears the existing task, so this activity starts
         * fresh as its root and onCreate reads the new action.
         */
        private fun baseIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            return intent
        }

        /**
         * Adds a raw action string, which handleStartAction and setupViewPager compare against
         * known paths and keys.
         */
        fun actionIntent(context: Context, action: String): Intent {
            val intent = baseIntent(context)
            intent.putExtra("action", action)
            return intent
        }

        fun loveIntent(context: Context, postId: Int): Intent {
            val intent = baseIntent(context)
            intent.putExtra("action", EmailClickTarget.LOVE_POST.path)
            intent.putExtra("postId", postId)
            return intent
        }

        fun messageIntent(context: Context, chatThreadId: String?): Intent {
            val intent =
                baseIntent(
                    context
                )
            // A null id gives a plain intent with no action, so the main screen opens with no
            // routing.
            if (chatThreadId != null) {
                intent.putExtra("action", EmailClickTarget.MESSAGE_DETAIL.path)
                intent.putExtra("chatThreadId", chatThreadId)
            }
            return intent
        }

        fun eventIntent(context: Context, occurrenceId: String?): Intent {
            val intent =
                baseIntent(
                    context
                )
            if (occurrenceId != null) {
                intent.putExtra("action", EmailClickTarget.EVENT_DETAIL.path)
                intent.putExtra("occurrenceId", occurrenceId)
            }
            return intent
        }

        fun calendarIntent(context: Context): Intent {
            val intent =
                baseIntent(context)
            intent.putExtra("action", EmailClickTarget.VIEW_CALENDAR.path)
            return intent
        }

        fun familyIntent(context: Context, familyId: Int?): Intent {
            val intent = baseIntent(context)
            if (familyId != null) {
                // Reuses the ADDED_TO_FAMILY notification key as the action, and handleStartAction
                // opens the family detail screen for it.
                intent.putExtra("action", NotificationType.ADDED_TO_FAMILY.key)
                intent.putExtra("familyId", familyId)
            }
            return intent
        }

        fun activitiesIntent(context: Context): Intent {
            val intent = baseIntent(context)
            intent.putExtra("action", EmailClickTarget.VIEW_ACTIVITIES.path)
            return intent
        }

        fun postIntent(context: Context, postId: Int?): Intent {
            val intent = baseIntent(context)
            if (postId != null) {
                intent.putExtra("action", EmailClickTarget.POST_DETAIL.path)
                intent.putExtra("postId", postId)
            }
            return intent
        }

        fun rosterIntent(context: Context, rosterId: Int?): Intent {
            val intent = baseIntent(context)
            if (rosterId != null) {
                // Reuses the ADDED_TO_ROSTER key, which handleStartAction maps to the roster
                // detail screen.
                intent.putExtra("action", NotificationType.ADDED_TO_ROSTER.key)
                intent.putExtra("rosterId", rosterId)
            }
            return intent
        }

        fun studentIntent(context: Context, studentId: Int?): Intent {
            val intent = baseIntent(context)
            if (studentId != null) {
                intent.putExtra("action", EmailClickTarget.STUDENT_DETAIL.path)
                intent.putExtra("studentId", studentId)
            }
            return intent
        }

        /**
         * Used as the fragment tag for the tutorial dialogs.
         */
        val TAG = MainActivity::class.java.simpleName
        val tutorialTag = TAG

        init {
            // Runs once, when the companion object is first loaded. It lets AppCompat inflate
            // vector drawables from resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        fun getTag(): String {
            return TAG;
        }

    }
}
