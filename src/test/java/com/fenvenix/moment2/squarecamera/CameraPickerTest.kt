/*
 * Tests CameraActivity's gallery picks, photo taking and editing on a tall w400dp-h1200dp screen.
 * DeviceImages stands for the gallery: query lists one row per file in the shared files list, with
 * ids starting at 1, and openFile maps an id back to its file. JpegCamera makes takePicture
 * deliver a real 60x40 JPEG. setUp registers the provider and clears the list before each test,
 * addImages fills it, and open, galleryGrid, tap and done drive the activity and read the returned
 * uris. jpeg builds blank images of a given size and is also used by ProfileTest.
 */
package com.fenvenix.moment2.squarecamera

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.MomentApplication
import com.fenvenix.moment2.intro.waitUntil
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowCamera

/**
 * The picker's three jobs: pick from the gallery, take a photo, edit before returning.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp", shadows = [CameraPickerTest.JpegCamera::class])
class CameraPickerTest {

    /**
     * A getter, so each read fetches the current application, cast to MomentApplication.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MomentApplication

    /** The device's image store: images on disk, listed under the external images collection. */
    class DeviceImages : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE))
            // Only the external images collection gets rows. Any other uri gives an empty cursor
            // with the same two columns.
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                // Ids are the index plus one: file 0 is id 1, so id 2 is the second file.
                files.indices.forEach { cursor.addRow(arrayOf<Any>(it + 1L, "image/jpeg")) }
            }
            return cursor
        }

        /**
         * The reverse of query: a uri ending in /2 opens files[1] read-only. An id outside the
         * list throws.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
                ParcelFileDescriptor.open(files[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.MODE_READ_ONLY)

        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes are not supported: insert gives null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * A companion list because Robolectric creates the provider instance; tests reach the
             * files through the class.
             */
            val files = ArrayList<File>()
        }
    }

    /** The device camera: a shot delivers a 60x40 JPEG, where the stock shadow delivers no bytes. */
    @Implements(Camera::class)
    class JpegCamera : ShadowCamera() {
        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            // Only the jpeg callback receives data, a 60x40 image, and the Camera argument is
            // null.
            jpeg?.onPictureTaken(jpeg(60, 40), null)
        }
    }

    @Before
    fun setUp() {
        // The app starts as the system starts it, Picasso's provider included.
        StandIn.server
        // The authority "media" is MediaStore's, so queries on EXTERNAL_CONTENT_URI reach
        // DeviceImages.
        Robolectric.setupContentProvider(DeviceImages::class.java, "media")
        // On a device a decode from a file descriptor leaves its offset where it was; the shadow
        // reads on from the end, so a second decode of the same descriptor finds no image.
        ShadowBitmapFactory.setAllowInvalidImageData(true)
        // files outlives a single test, so it is emptied before each one.
        DeviceImages.files.clear()
    }

    private fun addImages(count: Int) {
        repeat(count) {
            val file = File.createTempFile("image", ".jpg")
            // Each image is a 40x20 JPEG in its own temp file.
            file.writeBytes(jpeg(40, 20))
            DeviceImages.files.add(file)
        }
    }

    private fun open(existing: ArrayList<PhotoItem>? = null, visible: Boolean = false): CameraActivity {
        val controller = Robolectric.buildActivity(CameraActivity::class.java, CameraActivity.createIntent(app, existing, true)).setup()
        // visible() attaches the window, which the tests touching the gallery grid or the screen
        // corner ask for.
        if (visible) controller.visible()
        return controller.get()
    }

    private fun galleryGrid(camera: CameraActivity, items: Int): RecyclerView {
        camera.findViewById<View>(R.id.squarecamera_imageview_gallery).performClick()
        val grid = camera.findViewById<RecyclerView>(R.id.gallery_recyclerview)
        // Waits until the adapter holds every item and the last position has a bound view holder,
        // so tap can reach any position.
        waitUntil { grid.adapter?.itemCount == items && grid.findViewHolderForAdapterPosition(items - 1) != null }
        return grid
    }

    private fun tap(grid: RecyclerView, position: Int) {
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Idling runs the work the click posted before the test's next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun done(camera: CameraActivity): ArrayList<Uri> {
        camera.findViewById<View>(R.id.squarecamera_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The first next click may only open the editor; if the activity is not finishing, a
        // second click returns the result.
        if (!camera.isFinishing) {
            camera.findViewById<View>(R.id.squarecamera_next).performClick()
        }
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // The result carries the picked uris under "uris"; the !! fails if the extra is missing.
        return shadowOf(camera).resultIntent.getParcelableArrayListExtra("uris")!!
    }

    @Test
    fun twoGalleryImagesSelectedAreReturned() {
        addImages(2)
        val camera = open(visible = true)
        val grid = galleryGrid(camera, 2)
        tap(grid, 0)
        // The editor opens on the first pick; its add tile goes back to the grid for more.
        camera.findViewById<View>(R.id.editsavephoto_multiimagelayout).findViewWithTag<View>("addPhotoview").performClick()
        tap(grid, 1)
        val uris = done(camera)
        assertEquals(2, uris.size)
        // The second image has id 2 in DeviceImages, so its content uri must be among the results.
        assertTrue(uris.contains(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2)))
    }

    @Test
    fun theGalleryStillOpensAfterTheScreenIsRecreated() {
        addImages(1)
        val controller = Robolectric.buildActivity(CameraActivity::class.java, CameraActivity.createIntent(app, null, true)).setup().visible()
        // recreate destroys the activity and builds a new one; the gallery must still open on the
        // new instance.
        controller.recreate()
        galleryGrid(controller.get(), 1)
    }

    @Test
    fun anEleventhSelectionIsRefused() {
        addImages(11)
        val camera = open(visible = true)
        val grid = galleryGrid(camera, 11)
        (0 until 11).forEach { tap(grid, it) }
        // Only ten are kept, the counter reads "10", and the photo alert shows.
        assertEquals(10, camera.selectedCount)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.sqaurecamera_textview_photoalert).visibility)
        assertEquals("10", camera.findViewById<TextView>(R.id.squarecamera_textview_count).text.toString())
    }

    @Test
    fun aTakenPhotoIsReturned() {
        // Registers camera 0 with an orientation of 90 so that the camera can open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        val camera = open()
        // The shutter reaches JpegCamera, which delivers the 60x40 shot.
        camera.findViewById<View>(R.id.capture_button_shutter).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val uris = done(camera)
        assertEquals(1, uris.size)
        val photo = BitmapFactory.decodeStream(app.contentResolver.openInputStream(uris[0]))
        // Cut to a square from the 60x40 shot.
        assertEquals(40, photo.width)
        assertEquals(40, photo.height)
    }

    @Test
    fun aRotatedPhotoComesBackRotated() {
        // A 40x20 photo is passed in as an existing item.
        val photo = BitmapFactory.decodeByteArray(jpeg(40, 20), 0, jpeg(40, 20).size)
        val camera = open(arrayListOf(BitmapPhotoItem("photo", photo)))
        camera.findViewById<View>(R.id.squarecamera_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // One rotate turns the photo by a quarter, so 40x20 comes back 20 wide and 40 high.
        camera.findViewById<View>(R.id.editsavephoto_imageview_rotate).performClick()
        val uris = done(camera)
        val saved = BitmapFactory.decodeStream(app.contentResolver.openInputStream(uris[0]))
        assertEquals(20, saved.width)
        assertEquals(40, saved.height)
    }

    @Test
    fun choosingAnotherPhotoInTheEditorKeepsTheEditorAndTheSelection() {
        // Two existing photos, named first and second; the editor's strip is looked up by those
        // names as view tags.
        val photos = listOf("first", "second").map { BitmapPhotoItem(it, BitmapFactory.decodeByteArray(jpeg(40, 20), 0, jpeg(40, 20).size)) }
        val camera = open(ArrayList<PhotoItem>(photos))
        camera.findViewById<View>(R.id.squarecamera_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        camera.findViewById<View>(R.id.editsavephoto_multiimagelayout).findViewWithTag<View>("second").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The editor's container stays visible and both selections are kept.
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.squarecamera_fragment_container).visibility)
        assertEquals(2, camera.selectedCount)
    }

    @Test
    fun theNextCornerTakesNoTapBeforeAPhotoIsChosen() {
        val camera = open(visible = true)
        val next = camera.findViewById<View>(R.id.squarecamera_next)
        shadowOf(Looper.getMainLooper()).idle()
        // The window position of next; only its y value is used.
        val corner = IntArray(2).also { next.getLocationInWindow(it) }
        val root = camera.window.decorView
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A down and an up two pixels from the right edge, at the vertical middle of next.
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, root.width - 2f, corner[1] + next.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        // next has zero width, so the tap could not land on it, and the editor container stays
        // gone.
        assertEquals(0, next.width)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.squarecamera_fragment_container).visibility)
    }

    companion object {
        fun jpeg(width: Int, height: Int): ByteArray {
            // A blank RGB image of the given size, encoded as JPEG with ImageIO; callers only use
            // its size.
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            val out = ByteArrayOutputStream()
            ImageIO.write(image, "jpg", out)
            return out.toByteArray()
        }
    }
}
