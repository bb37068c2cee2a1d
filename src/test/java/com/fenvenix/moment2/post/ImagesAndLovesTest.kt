package com.fenvenix.moment2.post

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.post.ImageDetailActivity
import com.fenvenix.moment2.modules.post.LovesActivity
import com.google.gson.Gson
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImagesAndLovesTest {

    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    @Test
    fun theImageViewerPagesToTheSecondImage() {
        StandIn.server
        val priya = Session.signIn("priya.patel@example.com", "parent123", rosterId = 1).get("token").asString
        val ana = Session.token("ana.rivera@maplegrove.example", "teacher123")
        val images = (1..2).map { Session.call("POST", "posts/images/", ana, """{"image":"$png"}""")!!.asJsonObject.get("id").asInt }
        val created = Session.call("POST", "v2/posts/", ana, """{"rosters":[1],"body":"Two pictures","images":$images}""")!!
            .asJsonObject.getAsJsonArray("posts")[0].asJsonObject.get("id").asInt
        val post = Gson().fromJson(Session.call("GET", "v2/posts/$created", priya), Post::class.java)

        val activity = Robolectric.buildActivity(ImageDetailActivity::class.java,
            ImageDetailActivity.createPostIntent(RuntimeEnvironment.getApplication(), post)).setup().get()
        val label = activity.findViewById<TextView>(R.id.imagedetail_textview_imageindex)
        assertEquals("1 of 2", label.text.toString())

        activity.findViewById<RecyclerView>(R.id.imagedetail_recyclerView).smoothScrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals("2 of 2", label.text.toString())
    }

    @Test
    fun theLovesListShowsWhoLoved() {
        StandIn.server
        val ana = Session.signIn("ana.rivera@maplegrove.example", "teacher123", rosterId = 1).get("token").asString
        val priya = Session.token("priya.patel@example.com", "parent123")
        val id = Session.call("POST", "v2/posts/", ana, """{"rosters":[1],"body":"Music class"}""")!!
            .asJsonObject.getAsJsonArray("posts")[0].asJsonObject.get("id").asInt
        Session.call("POST", "posts/$id/likes/", priya, "{}")

        val activity = Robolectric.buildActivity(LovesActivity::class.java,
            LovesActivity.newIntent(RuntimeEnvironment.getApplication(), id)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.loves_recyclerview)

        Session.waitUntil { list.texts().contains("Priya Patel") }
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
