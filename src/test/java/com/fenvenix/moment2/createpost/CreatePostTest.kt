/*
 * End-to-end tests of composing a post. Each builds CreatePostActivity, fills its fields and taps
 * post, then runs the services the activity started and polls the roster feed on the server until
 * the post appears. The cases cover a text post that a PostsFragment feed shows, two photos
 * returned from the camera screen, a video picked from a content provider, the class chosen in the
 * roster picker, and the post button's enabled state. token is set by each test's sign-in and read
 * by postsOf.
 */
package com.fenvenix.moment2.createpost

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.createpost.CreatePostActivity
import com.fenvenix.moment2.modules.createpost.CreatePostRosterSelectionActivity
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.post.PostDetailActivity
import com.fenvenix.moment2.modules.post.PostsFragment
import com.fenvenix.moment2.utils.DatabaseHolder
import com.google.gson.JsonObject
import java.util.concurrent.Executors
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.time.Duration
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreatePostTest {

    /**
     * A getter, so every use asks RuntimeEnvironment for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Must be set by the test's sign-in before any postsOf call.
     */
    private lateinit var token: String

    @Before
    fun server() {
        // Makes sure the server is running and the app's client points at it before any screen is
        // built.
        StandIn.server
    }

    /**
     * Builds the compose screen from its own createIntent and takes it through setup to resumed.
     */
    private fun compose(): CreatePostActivity =
        Robolectric.buildActivity(CreatePostActivity::class.java, CreatePostActivity.createIntent(app)).setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun runStartedServices(until: () -> Boolean) {
        Session.waitUntil {
            val intent = shadowOf(app).nextStartedService
            if (intent != null) {
                val service = Class.forName(intent.component!!.className) as Class<Service>
                Robolectric.buildService(service, intent).create().startCommand(0, 1)
            }
            until()
        }
    }

    /**
     * Lists roster rosterId's posts from the server with the signed-in token.
     */
    private fun postsOf(rosterId: Int): List<JsonObject> =
        Session.call("GET", "v2/rosters/$rosterId/posts/?include_max_item=false&include_blog_posts=true", token)!!
            .asJsonObject.getAsJsonArray("results").map { it.asJsonObject }

    /**
     * The post's subject, or null when it is missing or JSON null.
     */
    private fun JsonObject.subject() = get("subject")?.takeUnless { it.isJsonNull }?.asString

    @Test
    fun aTextPostReachesTheServerAndTheFeed() {
        // Signs in with roster 1, the roster whose posts are checked later.
        token = Session.signIn("ana.rivera@maplegrove.example", "teacher123", rosterId = 1).get("token").asString
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val feed = PostsFragment.newInstance()
        // The feed is attached before posting and must show the new subject later without being
        // rebuilt.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()

        val activity = compose()
        activity.findViewById<EditText>(ViewIds.subjectEditText).setText("Pajama day")
        activity.findViewById<EditText>(ViewIds.descriptionEditText).setText("Wear your pajamas on Monday")
        activity.findViewById<View>(ViewIds.postButton).performClick()

        // Runs the started services until the server lists a post with this subject.
        runStartedServices { postsOf(1).any { it.subject() == "Pajama day" } }
        val list = feed.requireView().findViewById<RecyclerView>(R.id.post_recyclerview)
        Session.waitUntil { list.texts().contains("Pajama day") }
    }

    @Test
    fun aPostWithTwoPhotosReachesTheServerWithBothImages() {
        token = Session.signIn("ana.rivera@maplegrove.example", "teacher123", rosterId = 1).get("token").asString
        // Two solid-colour 8x8 PNGs in the cache folder, returned as file URIs.
        val photos = listOf(Color.RED, Color.BLUE).mapIndexed { i, colour ->
            val file = File(app.cacheDir, "photo$i.png")
            file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(file)
        }
        // Counts the server's stored images first, so only the ones this post adds are compared.
        val imagesBefore = StandIn.server.list("postImages").size()
        // Granted beforehand, so the tap below starts the camera screen for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = compose()
        activity.findViewById<View>(ViewIds.pictureImageView).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        // Answers that request with both photo URIs under "uris".
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("uris", ArrayList(photos)))
        activity.findViewById<EditText>(ViewIds.subjectEditText).setText("Garden photos")
        activity.findViewById<View>(ViewIds.postButton).performClick()

        runStartedServices { postsOf(1).any { it.subject() == "Garden photos" } }
        val images = postsOf(1).first { it.subject() == "Garden photos" }.getAsJsonArray("images")
        // The images uploaded after the count must equal, in any order, the ids of the images
        // attached to the new post.
        val uploaded = StandIn.server.list("postImages").drop(imagesBefore).map { it.asJsonObject.get("id").asInt }
        assertEquals(uploaded.sorted(), images.map { it.asJsonObject.get("id").asInt }.sorted())
    }

    @Test
    @Config(shadows = [StreamImageDecoder::class])
    fun aPostWithAVideoReachesTheServerAfterTheUpload() {
        token = Session.signIn("ana.rivera@maplegrove.example", "teacher123", rosterId = 1).get("token").asString
        // 2048 bytes, later checked against the size the server recorded for the upload.
        File(app.cacheDir, "clip.mp4").writeBytes(ByteArray(2048) { it.toByte() })
        File(app.cacheDir, "clip.png").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = compose()
        activity.findViewById<View>(ViewIds.videoLayout).performClick()
        // Chooses the gallery option in the dialog the video tap opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_picker_layout_gallery).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals("video/*", pick.intent.type)
        // Returns a picked video as its content URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/video/1")))
        activity.findViewById<EditText>(ViewIds.subjectEditText).setText("Our play")
        activity.findViewById<View>(ViewIds.postButton).performClick()

        runStartedServices { postsOf(1).any { it.subject() == "Our play" } }
        val video = postsOf(1).first { it.subject() == "Our play" }.getAsJsonObject("video")
        val record = StandIn.server.list("videos").map { it.asJsonObject }.first { it.get("id").asInt == video.get("id").asInt }
        // The video record's s3_key leads to the stored upload, whose size must be the 2048 bytes
        // written.
        val upload = StandIn.server.list("uploads").map { it.asJsonObject }.first { it.get("key").asString == record.get("s3_key").asString }
        assertEquals(2048, upload.get("size").asInt)
        // The player gets a playlist of the upload; the detail shows the video by its thumbnail.
        val playlist = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(video.get("playlist").asString).build()).execute().body!!.string()
        // #EXTM3U opens an HLS playlist, and the playlist must name the uploaded key.
        assertTrue(playlist.startsWith("#EXTM3U") && playlist.contains(record.get("s3_key").asString))
        val detail = Robolectric.buildActivity(PostDetailActivity::class.java,
            PostDetailActivity.createIdIntent(app, postsOf(1).first { it.subject() == "Our play" }.get("id").asInt)).setup().get()
        // Waits until the detail screen shows its video layout.
        Session.waitUntil { detail.findViewById<View>(R.id.homepost_layout_video).visibility == View.VISIBLE }
    }

    /** The gallery as a picked video's provider answers: its type, its file and a thumbnail. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "video/mp4"
        /**
         * Every query, whatever the URI or columns, gives one row whose DATA column holds the
         * cached clip's path.
         */
        override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(File(context!!.cacheDir, "clip.mp4").path)) }
        /**
         * Thumbnail requests get the cached PNG opened read-only; length -1 means up to the end of
         * the file.
         */
        override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?) =
            AssetFileDescriptor(ParcelFileDescriptor.open(File(context!!.cacheDir, "clip.png"), ParcelFileDescriptor.MODE_READ_ONLY), 0, -1)
        /**
         * Writes are refused: insert gives no URI, and update and delete touch no rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /** Robolectric's image decoder reads no file descriptors; the gallery's thumbnail is read as a stream. */
    @Implements(ImageDecoder::class, isInAndroidSdk = false)
    class StreamImageDecoder : ShadowImageDecoder() {
        companion object {
            /**
             * From SDK 31 up, decoders made from a file descriptor are built instead from a stream
             * over that descriptor with a 16384-byte buffer.
             */
            @JvmStatic @Implementation(minSdk = 31)
            fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, src: ImageDecoder.Source): ImageDecoder =
                ImageDecoder_nCreateInputStream(FileInputStream(fd), ByteArray(16384), src)
        }
    }

    @Test
    fun theClassChosenInThePickerIsThePostsClass() {
        // Signed in without a roster, since the class is chosen in the picker.
        token = Session.signIn("ana.rivera@maplegrove.example", "teacher123").get("token").asString
        // The main screen has filled the class cache by the time a post is composed.
        val rosters = RostersRepository().loadRosters(true, false)
        Session.waitUntil { rosters.value != null && Executors.newSingleThreadExecutor().submit<Boolean> { DatabaseHolder.database.rosterDao().getAll().isNotEmpty() }.get() }
        val activity = compose()
        activity.findViewById<View>(ViewIds.rosterLayout).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult

        // The picker is built from the very intent the compose screen asked for.
        val picker = Robolectric.buildActivity(CreatePostRosterSelectionActivity::class.java, request.intent).setup().get()
        val classes = picker.findViewById<RecyclerView>(R.id.rosterselection_recyclerview)
        Session.waitUntil { classes.texts().contains("Sunflowers") }
        // Runs a second of posted main-thread work so the list is settled before row 0 is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Row 0 is taken to be the class named Sunflowers.
        classes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(picker.findViewById<View>(R.id.rosterfilter_done).texts().contains("Done"))
        picker.findViewById<View>(R.id.rosterfilter_done).performClick()
        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Delivered as the system does; Robolectric's receiveResult loses the request once the picker is built from it.
        Activity::class.java.getDeclaredMethod("dispatchActivityResult", String::class.java, Int::class.java, Int::class.java, Intent::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(activity, null, request.requestCode, result.resultCode, result.resultIntent, "ACTIVITY_RESULT")

        // The compose screen now names the chosen class.
        assertEquals("Sunflowers", activity.findViewById<TextView>(ViewIds.rosterNameTextView).text.toString())
        activity.findViewById<EditText>(ViewIds.subjectEditText).setText("Sunflowers only")
        activity.findViewById<View>(ViewIds.postButton).performClick()
        // The post must reach roster 1's feed on the server.
        runStartedServices { postsOf(1).any { it.subject() == "Sunflowers only" } }
    }

    @Test
    fun anEmptyPostCannotBeSent() {
        token = Session.signIn("ana.rivera@maplegrove.example", "teacher123", rosterId = 1).get("token").asString
        val activity = compose()
        val post = activity.findViewById<View>(ViewIds.postButton)
        // The button follows the subject field: disabled while it is empty, enabled once it has
        // text and disabled again when it is cleared.
        assertFalse(post.isEnabled)

        activity.findViewById<EditText>(ViewIds.subjectEditText).setText("Snack list")
        assertTrue(post.isEnabled)
        activity.findViewById<EditText>(ViewIds.subjectEditText).setText("")
        assertFalse(post.isEnabled)
    }

    /**
     * Hidden TextViews are dropped, but hidden groups are still walked and blank texts are kept.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
