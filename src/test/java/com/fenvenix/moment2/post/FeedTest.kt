/*
 * Tests of the post feed. Two tests seed posts on the server as the teacher account, attach
 * PostsFragment to a bare AppCompatActivity and poll the list's visible text with
 * Session.waitUntil. The third drives PostAdapter directly, with a listener that counts page
 * requests and no server at all. RostersRepository().loadUnreadPostCount() is called by hand to
 * request the unread count that the feed reacts to.
 */
package com.fenvenix.moment2.post

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.datatypes.PostItem
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.post.PostAdapter
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.post.PostsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedTest {

    @Test
    fun aPostTheServerHoldsShowsInTheFeed() {
        StandIn.server
        Session.signIn("priya.patel@example.com", "parent123", rosterId = 1)
        val ana = Session.token("ana.rivera@maplegrove.example", "teacher123")
        Session.call("POST", "v2/posts/", ana, """{"rosters":[1],"subject":"Garden day","body":"Bring boots"}""")

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = PostsFragment.newInstance()
        // commitNow adds the fragment synchronously, so requireView() below already has a view
        // instead of throwing.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.post_recyclerview)

        Session.waitUntil { list.texts().contains("Garden day") }
        assertTrue(list.texts().contains("Bring boots"))
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.post_textview_nopost).visibility)
    }

    @Test
    fun newPostsAreOfferedInARowOnScreenThatLoadsThemOnce() {
        StandIn.server
        Session.signIn("priya.patel@example.com", "parent123", rosterId = 1)
        val ana = Session.token("ana.rivera@maplegrove.example", "teacher123")
        (1..6).forEach { Session.call("POST", "v2/posts/", ana, """{"rosters":[1],"subject":"Rainy day $it","body":"Bring boots"}""") }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = PostsFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.post_recyclerview)
        Session.waitUntil { list.texts().contains("Rainy day 6") }
        // Six posts overflow the list, so it can scroll down; the later check that the row shows
        // without a drag relies on the list still being at its top.
        assertTrue(list.canScrollVertically(1))

        Session.call("POST", "v2/posts/", ana, """{"rosters":[1],"subject":"Snow day"}""")
        // Asks for unread counts only after the new post exists on the server, which is what makes
        // the feed offer its new-posts row.
        RostersRepository().loadUnreadPostCount()
        // The list was at its top, so the row shows without a drag.
        Session.waitUntil { list.texts().contains("See new posts") }
        // The row sits at adapter position 0; !! fails the test if that position has no laid-out
        // view holder.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.loadmoreposts_textview).performClick()
        Session.waitUntil { list.texts().contains("Snow day") }
        assertFalse(list.texts().contains("See new posts"))

        // Loading the class's new posts read them, so asking again brings no row back.
        var answered = false
        // Registered only now, so answered reflects the second unread-count request and not the
        // first.
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { answered = true }
        }, IntentFilter("actionGetUnreadCount"))
        // The row count before the second request; an unchanged count afterwards shows that no
        // new-posts row was added back.
        val rows = list.adapter!!.itemCount
        RostersRepository().loadUnreadPostCount()
        Session.waitUntil { answered }
        assertEquals(rows, list.adapter!!.itemCount)
    }

    @Test
    fun asksForTheNextPageOnceFiveRowsBeforeTheEnd() {
        // Only onRefresh is counted and every other callback does nothing, so the counter sees
        // page requests alone.
        var requests = 0
        val listener = object : PostAdapter.PostActionListener {
            override fun onRefresh() { requests++ }
            override fun onPostStatusChanged(userHasLiked: Boolean, id: Int, likeCount: Int) {}
            override fun onPostClick(post: Post) {}
            override fun onCommentClick(post: Post) {}
            override fun onLoadMore(position: Int) {}
            override fun onLikeClick(position: Int) {}
            override fun onVideoClick(videoUrl: String) {}
            override fun onProfileClick(id: Int) {}
            override fun onLoadNewPostsClick(position: Int) {}
            override fun onPostMenuClick(post: Post) {}
            override fun onUrlClick(url: String) {}
            override fun onLinkClick(text: String) {}
            override fun onImageClick(position: Int) {}
        }
        val context = RuntimeEnvironment.getApplication()
        // Builds ten posts with ids from to from + 9; page(10) gives ids 10 to 19.
        fun page(from: Int) = (from until from + 10).map {
            Post(id = it, subject = "Post $it", urlDetails = null, commentsResponseClass = null, roster = null, video = null)
        }
        val adapter = PostAdapter(context, ArrayList<PostItem>(), listener)
        adapter.appendPosts(page(0), false)
        val parent = android.widget.FrameLayout(context)

        // Binding every row of a ten-row list passes the point five rows before the end once;
        // binding all ten again in the next loop must not ask a second time.
        for (position in 0 until 10) adapter.bindViewHolder(adapter.createViewHolder(parent, 1), position)
        for (position in 0 until 10) adapter.bindViewHolder(adapter.createViewHolder(parent, 1), position)
        assertEquals(1, requests)

        // Appending a second page lets the adapter ask again: binding rows 10 to 19 of the twenty
        // raises the count to exactly two.
        adapter.appendPosts(page(10), false)
        for (position in 10 until 20) adapter.bindViewHolder(adapter.createViewHolder(parent, 1), position)
        assertEquals(2, requests)
    }

    /**
     * Collects the texts of visible TextViews under a view; only a TextView's own visibility is
     * checked, not that of its parents.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
