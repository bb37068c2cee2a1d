/*
 * Drives the inbox screens against StandIn.server with a signed-in parent and a second account
 * whose token is kept in ana. Setup signs both in. thread() posts a thread from the second account
 * to the parent and any extra user ids, and threadIds() lists the parent's thread ids in server
 * order. The tests cover the inbox list with swipe deletion, sending and receiving in a chat,
 * creating a chat from the recipient picker, view holder reuse, the class filter and the members
 * screen. The recipient tests first call fillRosterCache so the picker finds the classes in the
 * local database.
 */
package com.fenvenix.moment2.inbox

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.customviews.MessageBoxView
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.inbox.ChatDetailActivity
import com.fenvenix.moment2.modules.inbox.ChatMembersActivity
import com.fenvenix.moment2.modules.inbox.CreateChatActivity
import com.fenvenix.moment2.modules.inbox.InboxFragment
import com.fenvenix.moment2.modules.inbox.RosterFilterActivity
import com.fenvenix.moment2.utils.DatabaseHolder
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InboxTest {

    /** Hosts the inbox as the main screen does. */
    class Host : AppCompatActivity(), InboxFragment.InboxFragmentListener {
        /**
         * The callback is left empty; the tests check the inbox's own views instead.
         */
        override fun onInboxStateChanged() {}
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Token of the signed-in parent, used for server calls made as that user.
     */
    private lateinit var priya: String
    /**
     * User id of the same parent, placed first in each member list that thread() builds.
     */
    private lateinit var priyaId: String
    /**
     * Token of the second account; what it posts reaches the parent from another member.
     */
    private lateinit var ana: String

    @Before
    fun signIn() {
        StandIn.server
        val me = Session.signIn("priya.patel@example.com", "parent123", rosterId = 1)
        // The sign-in reply is a JSON object carrying both the token and the user id.
        priya = me.get("token").asString
        priyaId = me.get("id").asString
        ana = Session.token("ana.rivera@maplegrove.example", "teacher123")
    }

    /** Ana writes to Priya and the [others] (user ids); the same members always share one thread. */
    private fun thread(text: String, vararg others: Int): String =
        Session.call("POST", "v2/chat/threads/", ana, """{"members":${listOf(priyaId.toInt()) + others.toList()},"message":{"body":"$text"}}""")!!
            .asJsonObject.get("id").asString

    /** What the main screen does first: Priya's two classes (Arjun is in Sunflowers, Ana's, and Little Oaks, Ben's) reach the class cache. */
    private fun fillRosterCache() {
        // The returned value fills in asynchronously, so it is polled below rather than read once.
        val rosters = RostersRepository().loadRosters(true, false)
        // Both the live value and the database must hold two classes. The DAO is queried on a
        // separate single-thread executor and blocked on with get(), so the read runs off the
        // polling thread; a new executor is created on every poll.
        Session.waitUntil { rosters.value?.size == 2 && Executors.newSingleThreadExecutor().submit<Boolean> { DatabaseHolder.database.rosterDao().getAll().size == 2 }.get() }
    }

    /**
     * The results array keeps the server's order, which the swipe test compares position by
     * position.
     */
    private fun threadIds() = Session.call("GET", "v2/chat/threads/", priya)!!
        .asJsonObject.getAsJsonArray("results").map { it.asJsonObject.get("id").asString }

    @Test
    fun theInboxListsTheThreadsAndASwipedOneIsDeletedOnTheServer() {
        // Different extra members make these two distinct threads, since the same members always
        // share one.
        thread("Nap times", 3)
        thread("Lunch menu", 2)
        val expected = threadIds()
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val inbox = InboxFragment.create()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, inbox).commitNow()
        val list = inbox.requireView().findViewById<RecyclerView>(ViewIds.inboxMessagesRecyclerView)
        Session.waitUntil { list.texts().containsAll(listOf("Nap times", "Lunch menu")) }
        // The adapter must show exactly as many rows as the server lists threads.
        assertEquals(expected.size, list.adapter!!.itemCount)

        // attachToRecyclerView adds an ItemTouchHelper as an item decoration, so the swipe handler
        // is found among the list's decorations.
        val swipe = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
        // mCallback is a private ItemTouchHelper field, read by reflection so the swipe can be
        // fired directly without touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(swipe) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)

        // The server must then list every thread except the first, in the same order, and the
        // adapter must have one row fewer.
        Session.waitUntil { threadIds() == expected.drop(1) }
        assertEquals(expected.size - 1, list.adapter!!.itemCount)
    }

    @Test
    fun aTypedMessageReachesTheServerAndAnotherMembersMessageArrivesOverTheSocket() {
        val id = thread("Hello Priya")
        val activity = Robolectric.buildActivity(ChatDetailActivity::class.java,
            ChatDetailActivity.createIntent(app, id, false)).setup().get()
        val messages = activity.findViewById<RecyclerView>(ViewIds.chatDetailRecyclerView)
        // Waiting for the first message confirms the thread has loaded before anything is typed.
        Session.waitUntil { messages.texts().contains("Hello Priya") }

        val box = activity.findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView)
        box.findViewById<EditText>(R.id.messagebox_edittext_comment).setText("Thanks Ana")
        // sendMessage is called on the box directly rather than through a click.
        box.sendMessage()
        // The reply must be both on the server, as read by the other member, and in the on-screen
        // list.
        Session.waitUntil {
            Session.call("GET", "v2/chat/threads/$id/messages/", ana)!!.asJsonObject.getAsJsonArray("results")
                .any { it.asJsonObject.get("body").asString == "Thanks Ana" } && messages.texts().contains("Thanks Ana")
        }

        // This message is posted only to the server, as the other member; the test does nothing on
        // the screen, so the list has to receive it by itself.
        Session.call("POST", "v2/chat/threads/$id/messages/", ana, """{"body":"See you tomorrow"}""")
        Session.waitUntil { messages.texts().contains("See you tomorrow") }
    }

    @Test
    fun aNewMessageToAChosenTeacherCreatesTheThread() {
        // fillRosterCache runs first so the classes are already in the local database when the
        // picker opens.
        fillRosterCache()
        val activity = Robolectric.buildActivity(CreateChatActivity::class.java, CreateChatActivity.createIntent(app)).setup().get()
        val recipients = activity.findViewById<RecyclerView>(R.id.create_chat_recyclerview)
        Session.waitUntil { recipients.texts().contains("Ana") }
        // Only child views that are already laid out are searched, so the row must be on screen.
        val row = (0 until recipients.childCount).map { recipients.getChildAt(it) }.first { it.texts().contains("Ana") }
        row.performClick()
        // Picking a recipient must add a Next label to the toolbar.
        assertTrue(activity.findViewById<View>(R.id.customToolbar).texts().contains("Next"))

        val box = activity.findViewById<MessageBoxView>(R.id.create_chat_messagebox)
        box.findViewById<EditText>(R.id.messagebox_edittext_comment).setText("Can we talk about Arjun?")
        box.sendMessage()

        // Priya and Ana may share a thread already: the same members always share one.
        Session.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, started.component?.className)
        val thread = started.getStringExtra("threadId")
        // The thread id travels in the threadId extra and must be one the server lists for the
        // parent, whether it is new or reused.
        assertTrue(thread in threadIds())
        assertTrue(Session.call("GET", "v2/chat/threads/$thread/messages/", ana)!!.asJsonObject.getAsJsonArray("results")
            .any { it.asJsonObject.get("body").asString == "Can we talk about Arjun?" })
    }

    @Test
    fun aReusedRecipientRowShowsOnlyItsOwnStudents() {
        fillRosterCache()
        val activity = Robolectric.buildActivity(CreateChatActivity::class.java, CreateChatActivity.createIntent(app)).setup().get()
        val recipients = activity.findViewById<RecyclerView>(R.id.create_chat_recyclerview)
        // The match includes the leading space and dash exactly as the row renders the student.
        Session.waitUntil { recipients.texts().containsAll(listOf("Ana", " - Mia Lee")) }
        val rows = (0 until recipients.childCount).map { recipients.getChildAt(it) }
        val parent = recipients.getChildAdapterPosition(rows.first { it.texts().contains(" - Mia Lee") })
        val teacher = recipients.getChildAdapterPosition(rows.first { it.texts().contains("Ana") })
        val adapter = recipients.adapter!!
        // One holder is created for the parent row's view type and bound twice, first to the
        // parent row and then to the teacher row, as a recycled holder would be.
        val holder = adapter.createViewHolder(recipients, adapter.getItemViewType(parent))

        adapter.bindViewHolder(holder, parent)
        adapter.bindViewHolder(holder, teacher)

        // texts() here skips TextViews that are not VISIBLE, so a leftover student label that was
        // hidden on rebinding passes, while a visible one fails.
        assertFalse(holder.itemView.texts().any { it.contains("Mia Lee") })
    }

    @Test
    fun theClassFilterNarrowsTheRecipients() {
        fillRosterCache()
        val activity = Robolectric.buildActivity(CreateChatActivity::class.java, CreateChatActivity.createIntent(app)).setup().get()
        val recipients = activity.findViewById<RecyclerView>(R.id.create_chat_recyclerview)
        Session.waitUntil { recipients.texts().containsAll(listOf("Ana", "Ben")) }

        activity.findViewById<View>(R.id.createchat_selectedclasses).performClick()
        // The class selector is started for a result; the request is taken from the shadow so its
        // intent and request code can be reused.
        val request = shadowOf(activity).nextStartedActivityForResult
        // Robolectric does not launch started activities, so the filter screen is built from the
        // request's intent.
        val filter = Robolectric.buildActivity(RosterFilterActivity::class.java, request.intent).setup().get()
        val classes = filter.findViewById<RecyclerView>(R.id.rosterfilter_recyclerview)
        Session.waitUntil { classes.texts().contains("Little Oaks") }
        (0 until classes.childCount).map { classes.getChildAt(it) }.first { it.texts().contains("Little Oaks") }.performClick()
        // Back press is how the filter returns its choice; its shadow then holds the result code
        // and data.
        filter.onBackPressed()
        val result = shadowOf(filter)
        // dispatchActivityResult is a non-public Activity method, invoked by reflection with a
        // null who and the reason ACTIVITY_RESULT, so the result reaches the picker the way the
        // framework would deliver it.
        Activity::class.java.getDeclaredMethod("dispatchActivityResult", String::class.java, Int::class.java, Int::class.java, Intent::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(activity, null, request.requestCode, result.resultCode, result.resultIntent, "ACTIVITY_RESULT")

        Session.waitUntil { recipients.texts().contains("Ben") }
        // With only Little Oaks chosen, the other class's teacher must drop out of the list.
        assertFalse(recipients.texts().contains("Ana"))
    }

    @Test
    fun theMembersScreenListsTheThreadsMembers() {
        // Two extra members besides the parent give the members screen several entries to list.
        val id = thread("Class photo", 2, 3)
        val activity = Robolectric.buildActivity(ChatMembersActivity::class.java, ChatMembersActivity.newIntent(app, id)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.chatMembersRecyclerView)

        Session.waitUntil { list.texts().contains("Ana Rivera") }
    }

    /**
     * Only VISIBLE TextViews are kept; a ViewGroup's own visibility is not checked, so a visible
     * TextView inside a hidden group is still collected.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
