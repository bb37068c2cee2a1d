/*
 * Robolectric tests of MainActivity against StandIn.server. Each test sets up server state with
 * Session.call as other accounts and signs the app user in with Session.signIn, which stores the
 * token, the profile and the chosen roster in AppPreferences. It then builds the activity and
 * polls through Session.waitUntil, which idles the main looper in 20 ms slices until a condition
 * holds or fails after ten seconds. The assertions compare tabs, badges, started activities and
 * shown dialogs with what the server holds.
 */
package com.fenvenix.moment2.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.modules.intro.ClassInvitationsActivity
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.modules.main.TutorialDialog
import com.fenvenix.moment2.modules.main.TutorialType
import com.fenvenix.moment2.modules.post.PostAdapter
import com.fenvenix.moment2.profile.ProfileHost
import com.fenvenix.moment2.services.NotificationCountService
import com.fenvenix.moment2.utils.AppPreferences
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Runs before each test. StandIn.server is evaluated only for its side effects, and a push
     * token is saved so every launch finds one in AppPreferences.
     */
    @Before
    fun pushTokenKnown() {
        StandIn.server
        AppPreferences.savePushToken("test-device-token")
    }

    /**
     * setup() takes the activity through create, start and resume. Five tabs is the point these
     * tests treat as a built screen; a screen that never reaches it fails the test after
     * Session.waitUntil's ten seconds.
     */
    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        Session.waitUntil { activity.findViewById<TabLayout>(R.id.tabLayout).tabCount == 5 }
        return activity
    }

    /**
     * Flattens a view tree into the texts of its TextViews. Only each TextView's own visibility is
     * checked, so text under a hidden parent still counts.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString()).filter { visibility == View.VISIBLE }
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun opensOnThePostsTabWithTheStoredClass() {
        Session.signIn("priya.patel@example.com", "parent123", rosterId = 1)

        val activity = launch()

        val title = activity.findViewById<TextView>(ViewIds.titleTextView)
        Session.waitUntil { title.text.toString() == "Sunflowers" }
        assertEquals(0, activity.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tabLayout).visibility)
    }

    @Test
    fun messagesBadgeShowsTheCountTheServerHolds() {
        val me = Session.signIn("priya.patel@example.com", "parent123", rosterId = 1)
        val ana = Session.token("ana.rivera@maplegrove.example", "teacher123")
        // me.get("id") is a JsonElement, so a numeric id prints bare: an id of 7 gives
        // "members":[7].
        Session.call("POST", "v2/chat/threads/", ana, """{"members":[${me.get("id")}],"message":{"body":"Hello Priya"}}""")
        // The expected badge is read from the server rather than fixed, so it stays right whatever
        // unread messages the account already had.
        val count = Session.call("GET", "notifications/unread-counts/", me.get("token").asString)!!
            .asJsonObject.get("unread_message_count").asInt

        val activity = launch()
        // The system runs the badge job MainActivity enqueued; Robolectric's JobScheduler only records it.
        val job = Robolectric.buildService(NotificationCountService::class.java).create().get()
        // getDeclaredMethod finds onHandleWork only because NotificationCountService declares it
        // itself, and isAccessible lets the test call it whatever its visibility.
        NotificationCountService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(job, Intent("actionGetNotificationCount"))

        val messagesTab = activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(4)!!.customView!!
        Session.waitUntil { messagesTab.texts().contains(count.toString()) }
    }

    @Test
    fun aFirstStartOffersNoNewPostsForThePostsItShows() {
        // A parent who has never opened a feed joins Priya's family, so two classes of posts.
        val me = ProfileHost.newParent()
        val priya = Session.token("priya.patel@example.com", "parent123")
        Session.call("POST", "families/contacts/", priya, """{"family":2,"first_name":"Noor","email":"${me.get("email").asString}"}""")
        var answered = false
        // Registered before launch so the unread-count broadcast of the first start cannot be
        // missed; answered is only ever set, never reset.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { answered = true }
        }, IntentFilter("actionGetUnreadCount"))

        val activity = launch()
        val feed = activity.findViewById<RecyclerView>(R.id.post_recyclerview)
        // Waits for both the unread-count answer and at least one feed row, so the assertions
        // below see the state after the count arrived; a missing adapter counts as zero rows.
        Session.waitUntil { answered && (feed.adapter?.itemCount ?: 0) > 0 }
        val postsTab = activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.customView!!
        assertEquals(View.GONE, postsTab.findViewById<View>(R.id.tab_textview_newpost).visibility)
        assertTrue((0 until feed.adapter!!.itemCount).none { feed.adapter!!.getItemViewType(it) == PostAdapter.ViewType.LOAD_NEW_POSTS.code })
    }

    @Test
    fun activitiesLinkOpensTheActivityTab() {
        Session.signIn("priya.patel@example.com", "parent123", rosterId = 1)

        val activity = Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.activitiesIntent(RuntimeEnvironment.getApplication())).setup().get()

        val pager = activity.findViewById<ViewPager>(R.id.pager)
        // The two waits run in order: the pager must reach item 3 first, then the title must read
        // Activity, each within its own ten seconds.
        Session.waitUntil { pager.currentItem == 3 }
        Session.waitUntil { activity.findViewById<TextView>(ViewIds.titleTextView).text.toString() == "Activity" }
    }

    @Test
    fun pendingClassInvitationTakesOverTheScreen() {
        Session.signIn("sam.lee@example.com", "parent123", rosterId = 1)

        val activity = launch()

        Session.waitUntil { activity.isFinishing }
        // nextStartedActivity pops the oldest activity start Robolectric recorded; an intent
        // without a component gives null, which fails the assertEquals.
        assertEquals(ClassInvitationsActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theClassSwitchTipShowsOnlyOnce() {
        // Priya has two classes; the tip comes with a later start, not the very first.
        Session.signIn("priya.patel@example.com", "parent123", rosterId = 1)
        val starts = (1..3).map { launch().also { start ->
            Session.waitUntil { start.findViewById<TextView>(ViewIds.titleTextView).text.toString() == "Sunflowers" }
        } }
        // Twenty 50 ms idles advance the main looper clock by one second in total, letting delayed
        // main-thread work run before the fragments are read.
        repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }

        val perStart = starts.map { start -> start.supportFragmentManager.fragments.filterIsInstance<TutorialDialog>().map { it.arguments?.getString("type") } }
        assertTrue(perStart.all { it.size <= 1 })
        val tips = perStart.flatten()
        // Counting first guarantees tips is not empty, so first() below cannot throw; the switch
        // tip must also be the first tip across all starts, in launch order.
        assertEquals(1, tips.count { it == TutorialType.SWITCH_CLASS_TOP.name })
        assertEquals(TutorialType.SWITCH_CLASS_TOP.name, tips.first())
    }
}
