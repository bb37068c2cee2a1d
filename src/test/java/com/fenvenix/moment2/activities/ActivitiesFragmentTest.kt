/*
 * Tests ActivitiesFragment against the server. Each test signs in, creates a post through Session
 * and has a second account act on it so that notifications exist. It then adds the fragment to a
 * plain AppCompatActivity and polls with Session.waitUntil until the list reflects them. One test
 * removes a row and checks both the adapter count and the server; the other clicks the first row
 * and checks the intent it starts.
 */
package com.fenvenix.moment2.activities

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.activities.ActivitiesFragment
import com.fenvenix.moment2.utils.EmailClickTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivitiesFragmentTest {

    /**
     * The notification ids the server returns for this query, in its order; the tests treat these
     * as what the fragment should list.
     */
    private fun notificationIds(token: String) =
        Session.call("GET", "v2/notifications/?type_group=8&exclude=manual-membership-invitation", token)!!
            .asJsonObject.getAsJsonArray("results").map { it.asJsonObject.get("id").asInt }

    @Test
    fun listsTheNotificationsAndRemovingOneDeletesItOnTheServer() {
        StandIn.server
        val me = Session.signIn("priya.patel@example.com", "parent123")
        val token = me.get("token").asString
        val ana = Session.token("ana.rivera@maplegrove.example", "teacher123")
        // The new post's id is read from the first entry of the reply's posts array.
        val post = Session.call("POST", "v2/posts/", token, """{"rosters":[1],"body":"Our garden day"}""")!!
            .asJsonObject.getAsJsonArray("posts")[0].asJsonObject.get("id").asInt
        // A like and a comment from the second account give the signed-in user entries to list.
        Session.call("POST", "posts/$post/likes/", ana, "{}")
        Session.call("POST", "posts/$post/comments/", ana, """{"body":"Lovely!"}""")
        val expected = notificationIds(token)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ActivitiesFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.inbox_recyclerview_activities)
        // Waits until the adapter holds as many rows as the server listed; by then the progress
        // bar must be gone.
        Session.waitUntil { list.adapter?.itemCount == expected.size }
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.inbox_activities_progressbar).visibility)

        // Row 0 is taken to be expected[0]. The adapter count drops at once, while the delete
        // reaches the server later, hence the wait below.
        fragment.removeActivity(0)

        assertEquals(expected.size - 1, list.adapter?.itemCount)
        Session.waitUntil { !notificationIds(token).contains(expected[0]) }
        assertFalse(notificationIds(token).contains(expected[0]))
    }

    @Test
    fun aLoveRowOpensTheLovedPost() {
        StandIn.server
        val token = Session.signIn("priya.patel@example.com", "parent123").get("token").asString
        val sam = Session.token("sam.lee@example.com", "parent123")
        val post = Session.call("POST", "v2/posts/", token, """{"rosters":[1],"body":"Sunflower seeds"}""")!!
            .asJsonObject.getAsJsonArray("posts")[0].asJsonObject.get("id").asInt
        Session.call("POST", "posts/$post/likes/", sam, "{}")

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ActivitiesFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.inbox_recyclerview_activities)
        // Waits until row 0 is bound, which is taken to be the like on the new post.
        Session.waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The started intent names the post detail target by its path and carries the post id.
        assertEquals(EmailClickTarget.POST_DETAIL.path, opened.getStringExtra("action"))
        assertEquals(post, opened.getIntExtra("postId", -1))
    }
}
