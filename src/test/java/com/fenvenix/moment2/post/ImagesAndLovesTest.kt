/*
 * Tests of the image viewer and the loves list. Each test uploads images and posts through
 * Session.call, reads the post back as the app user and maps it with Gson onto the app's Post,
 * then opens ImageDetailActivity or LovesActivity from it. Robolectric only records the services a
 * tap starts, so the tests build and start those services by hand. Results are checked on the
 * server and on screen with Session.waitUntil.
 */
package com.fenvenix.moment2.post

import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.post.ImageDetailActivity
import com.fenvenix.moment2.modules.post.ImageDetailPagerAdapter
import com.fenvenix.moment2.modules.post.LovesActivity
import com.fenvenix.moment2.services.LikeService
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

    /**
     * Base64 image data sent as the image field of every upload in this class.
     */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    @Test
    fun theImageViewerPagesToTheSecondImage() {
        StandIn.server
        val priya = Session.signIn("priya.patel@example.com", "parent123", rosterId = 1).get("token").asString
        val ana = Session.token("ana.rivera@maplegrove.example", "teacher123")
        val older = Session.call("POST", "posts/images/", ana, """{"image":"$png"}""")!!.asJsonObject.get("id").asInt
        // An older post with one image is created first, so the viewer has a neighbouring post to
        // page in.
        Session.call("POST", "v2/posts/", ana, """{"rosters":[1],"body":"An older picture","images":[$older]}""")
        val images = (1..2).map { Session.call("POST", "posts/images/", ana, """{"image":"$png"}""")!!.asJsonObject.get("id").asInt }
        // $images prints the Kotlin list as a JSON array; ids 12 and 13 give [12, 13]. The new
        // post's id is read from the first entry of the returned posts array.
        val created = Session.call("POST", "v2/posts/", ana, """{"rosters":[1],"body":"Two pictures","images":$images}""")!!
            .asJsonObject.getAsJsonArray("posts")[0].asJsonObject.get("id").asInt
        // Fetched as the signed-in parent and mapped by Gson onto the app's Post, which
        // createPostIntent takes.
        val post = Gson().fromJson(Session.call("GET", "v2/posts/$created", priya), Post::class.java)

        val activity = Robolectric.buildActivity(ImageDetailActivity::class.java,
            ImageDetailActivity.createPostIntent(RuntimeEnvironment.getApplication(), post)).setup().get()
        val label = activity.findViewById<TextView>(R.id.imagedetail_textview_imageindex)
        assertEquals("1 of 2", label.text.toString())

        activity.findViewById<RecyclerView>(R.id.imagedetail_recyclerView).smoothScrollToPosition(1)
        // Idling two seconds of looper time lets the smooth scroll finish and the page change
        // update the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals("2 of 2", label.text.toString())
        // The posts before and after it are paged in; the opened post's images stay once each.
        val pages = (activity.findViewById<RecyclerView>(R.id.imagedetail_recyclerView).adapter as ImageDetailPagerAdapter).images
        // Three or more pages means at least one image beyond the post's own two has been paged
        // in.
        Session.waitUntil { pages.size >= 3 }
        // Each image URL of the opened post must appear exactly once, so paging in neighbours must
        // not add it again.
        post.images!!.forEach { image -> assertEquals(1, pages.count { it == image.image }) }
    }

    @Test
    fun savingAnImageWritesItOnceStorageIsGranted() {
        StandIn.server
        val priya = Session.signIn("priya.patel@example.com", "parent123", rosterId = 1).get("token").asString
        val image = Session.call("POST", "posts/images/", priya, """{"image":"$png"}""")!!.asJsonObject
        val created = Session.call("POST", "v2/posts/", priya, """{"rosters":[1],"body":"Keep this one","images":[${image.get("id")}]}""")!!
            .asJsonObject.getAsJsonArray("posts")[0].asJsonObject.get("id").asInt
        val post = Gson().fromJson(Session.call("GET", "v2/posts/$created", priya), Post::class.java)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ImageDetailActivity::class.java, ImageDetailActivity.createPostIntent(app, post)).setup().get()

        // onSwap with the image URL asks for storage permission; Robolectric records the request
        // rather than showing a dialog.
        activity.onSwap(image.get("image").asString)
        val asked = shadowOf(activity).lastRequestedPermission
        // The permissions are granted in the shadow application before the result callback is
        // delivered by hand, so a permission check made during the callback agrees with the
        // granted result.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // The save counts as done once the shadow content resolver has recorded an insert into the
        // external images collection.
        Session.waitUntil { shadowOf(app.contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI } }
    }

    @Test
    fun loveThenUnloveOnTheFirstImageReachesTheServer() {
        StandIn.server
        val priya = Session.signIn("priya.patel@example.com", "parent123", rosterId = 1).get("token").asString
        val image = Session.call("POST", "posts/images/", priya, """{"image":"$png"}""")!!.asJsonObject
        val created = Session.call("POST", "v2/posts/", priya, """{"rosters":[1],"body":"Love this","images":[${image.get("id")}]}""")!!
            .asJsonObject.getAsJsonArray("posts")[0].asJsonObject.get("id").asInt
        val post = Gson().fromJson(Session.call("GET", "v2/posts/$created", priya), Post::class.java)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ImageDetailActivity::class.java, ImageDetailActivity.createPostIntent(app, post)).setup().get()
        val likes = { Session.call("GET", "v2/posts/$created", priya)!!.asJsonObject.get("like_count").asInt }

        // The first tap loves the post, so 1 is expected; the second unloves it, back to 0.
        for (expected in listOf(1, 0)) {
            activity.findViewById<View>(R.id.imagedetail_layout_love).performClick()
            // nextStartedService pops the intent of the service the tap started, and that service
            // is created and started with it (flags 0, start id 1), as the system would.
            val started = shadowOf(app).nextStartedService
            Robolectric.buildService(LikeService::class.java, started).create().startCommand(0, 1)
            // The next tap goes by the state the screen shows, which the service's broadcast sets.
            val shown = activity.resources.getQuantityString(R.plurals.love_count, expected, expected)
            Session.waitUntil { likes() == expected && activity.findViewById<TextView>(R.id.imagedetail_textview_likecount).text.toString() == shown }
        }
    }

    @Test
    fun theLovesListShowsWhoLoved() {
        StandIn.server
        val ana = Session.signIn("ana.rivera@maplegrove.example", "teacher123", rosterId = 1).get("token").asString
        val priya = Session.token("priya.patel@example.com", "parent123")
        val id = Session.call("POST", "v2/posts/", ana, """{"rosters":[1],"body":"Music class"}""")!!
            .asJsonObject.getAsJsonArray("posts")[0].asJsonObject.get("id").asInt
        // The parent loves the post through the API, with an empty JSON body, before the list is
        // opened.
        Session.call("POST", "posts/$id/likes/", priya, "{}")

        val activity = Robolectric.buildActivity(LovesActivity::class.java,
            LovesActivity.newIntent(RuntimeEnvironment.getApplication(), id)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.loves_recyclerview)

        // The list shows the loving parent's full name once its request has answered.
        Session.waitUntil { list.texts().contains("Priya Patel") }
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
