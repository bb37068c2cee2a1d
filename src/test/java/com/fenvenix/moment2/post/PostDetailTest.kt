/*
 * Tests of PostDetailActivity against the server. @Before signs the parent account in as the app
 * user with roster 1 and keeps a token for the teacher account. Each test creates a post with
 * newPost, opens the detail screen and acts on it, then runs the services the screen started
 * through runStartedServices so that their requests reach the server. Every result is polled on
 * both the screen and the server with Session.waitUntil.
 */
package com.fenvenix.moment2.post

import android.app.Service
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.customviews.MessageBoxView
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.post.PostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PostDetailTest {

    private lateinit var priya: String
    private lateinit var ana: String

    @Before
    fun signIn() {
        StandIn.server
        priya = Session.signIn("priya.patel@example.com", "parent123", rosterId = 1).get("token").asString
        ana = Session.token("ana.rivera@maplegrove.example", "teacher123")
    }

    /**
     * The body is placed into the JSON unescaped, so it must hold no quote or backslash; the id is
     * taken from the first entry of the returned posts array.
     */
    private fun newPost(token: String, body: String) =
        Session.call("POST", "v2/posts/", token, """{"rosters":[1],"body":"$body"}""")!!
            .asJsonObject.getAsJsonArray("posts")[0].asJsonObject.get("id").asInt

    /**
     * Returns only once the loading spinner is gone, the point at which the tests treat the post
     * as shown.
     */
    private fun open(postId: Int): PostDetailActivity {
        val activity = Robolectric.buildActivity(PostDetailActivity::class.java,
            PostDetailActivity.createIdIntent(RuntimeEnvironment.getApplication(), postId)).setup().get()
        Session.waitUntil { activity.findViewById<View>(R.id.postdetail_progressbar_loading).visibility == View.GONE }
        return activity
    }

    /** Runs the services the screen started, as the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun runStartedServices() {
        // Drains Robolectric's queue of started services. nextStartedService removes each intent
        // it returns, so the loop ends when the queue is empty, and a service started while
        // another runs is picked up in the same call.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: return
            // The class is looked up by name from the explicit component; an intent without one
            // fails here.
            val service = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(service, intent).create().startCommand(0, 1)
        }
    }

    private fun post(id: Int) = Session.call("GET", "v2/posts/$id", priya)!!.asJsonObject

    @Test
    fun aCommentTypedInTheDetailReachesTheServerAndShows() {
        val id = newPost(ana, "Picnic on Friday")
        val activity = open(id)

        val box = activity.findViewById<MessageBoxView>(R.id.postdetail_messagebox)
        box.findViewById<EditText>(R.id.messagebox_edittext_comment).setText("We will bring fruit")
        box.sendMessage()
        // Runs after sendMessage, so any service that sendMessage started sends its request before
        // the waits below.
        runStartedServices()

        val comments = activity.findViewById<ViewGroup>(R.id.postdetail_layout_comments)
        Session.waitUntil { comments.texts().contains("We will bring fruit") }
        val onServer = Session.call("GET", "posts/$id/comments/", priya)!!.asJsonObject.getAsJsonArray("results")
        // The new comment is expected first in the results, since the post had no comments before.
        assertEquals("We will bring fruit", onServer[0].asJsonObject.get("body").asString)
    }

    @Test
    fun loveThenUnloveChangesTheCount() {
        val id = newPost(ana, "Art show")
        val activity = open(id)
        val count = activity.findViewById<TextView>(R.id.social_textview_likecount)

        activity.findViewById<View>(R.id.social_layout_loved).performClick()
        runStartedServices()
        // The second tap comes only after the screen shows the love, so that it is taken as an
        // unlove.
        Session.waitUntil { count.text.toString() == "1 love" && post(id).get("like_count").asInt == 1 }

        activity.findViewById<View>(R.id.social_layout_loved).performClick()
        runStartedServices()
        Session.waitUntil { count.text.toString() == "0 loves" && post(id).get("like_count").asInt == 0 }
    }

    @Test
    fun theLoveLinkLovesThePostOnceItHasLoaded() {
        val id = newPost(ana, "Sports day")
        val activity = Robolectric.buildActivity(PostDetailActivity::class.java,
            PostDetailActivity.createLoveIntent(RuntimeEnvironment.getApplication(), id)).setup().get()
        val count = activity.findViewById<TextView>(R.id.social_textview_likecount)

        // The love is sent only after the post has loaded, so its service may not exist at the
        // first poll; draining inside the condition runs it whenever it appears.
        Session.waitUntil {
            runStartedServices()
            count.text.toString() == "1 love" && post(id).get("like_count").asInt == 1
        }
    }

    @Test
    fun deletingAPostRemovesItFromTheServer() {
        val id = newPost(priya, "Lost mitten")
        val activity = open(id)
        // The post was created by the signed-in parent, so the first menu action below acts on the
        // user's own post.
        assertEquals("Lost mitten", activity.findViewById<TextView>(R.id.postdetail_textview_body).text.toString())

        activity.findViewById<View>(R.id.postdetail_imageview_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.menu_layout_textview_action).performClick()
        runStartedServices()

        Session.waitUntil { activity.isFinishing }
        // Reads roster 1's feed as the parent and collects the ids of its results.
        val feed = Session.call("GET", "v2/rosters/1/posts/?include_max_item=false&include_blog_posts=true", priya)!!
            .asJsonObject.getAsJsonArray("results").map { it.asJsonObject.get("id").asInt }
        assertTrue(id !in feed)
    }

    @Test
    fun reportingAnotherUsersPostReachesTheServer() {
        val id = newPost(ana, "Field trip forms")
        val activity = open(id)

        activity.findViewById<View>(R.id.postdetail_imageview_more).performClick()
        // For another user's post, the same first menu action files a report instead.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.menu_layout_textview_action).performClick()
        runStartedServices()

        Session.waitUntil {
            // Polls the server's stored reports until one targets this post with kind "post".
            StandIn.server.list("reports").any { it.asJsonObject.get("target").asInt == id && it.asJsonObject.get("kind").asString == "post" }
        }
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
