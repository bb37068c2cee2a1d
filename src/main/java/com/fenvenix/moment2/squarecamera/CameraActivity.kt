/*
 * Hosts a square-camera flow in which a pager offers a capture page and a gallery page, and picks
 * from either page go into one shared photo list. Capture and gallery callbacks add or remove
 * items, refresh the count and done labels, and may open an edit fragment in an overlay container
 * above the pager. The toolbar switches between capture mode and edit mode, and back press closes
 * the overlay before it leaves the screen. Done in the editor returns the chosen gallery URIs as
 * the activity result, and createIntent must supply the extras that onCreate reads.
 */
package com.fenvenix.moment2.squarecamera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.squarecamera.CaptureFragment.SelectionListener
import com.fenvenix.moment2.squarecamera.EditSavePhotoFragment.PhotoEditListener
import com.fenvenix.moment2.squarecamera.GalleryFragment.GalleryListener
import com.fenvenix.moment2.utils.ViewPagerListener
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show
import java.util.ArrayList

class CameraActivity : BaseActivity(), SelectionListener, PhotoEditListener, GalleryListener, View.OnClickListener,
    ViewPagerListener {

    companion object {
        /**
         * Builds the launch intent; the two extra keys must match the ones onCreate reads, and a
         * null list is read back as no existing photos.
         */
        fun createIntent(context: Context, existing: ArrayList<PhotoItem>?, isMultiPhotoEnabled: Boolean): Intent {
            return Intent(context, CameraActivity::class.java).apply {
                putExtra("existingPhotos", existing)
                putExtra("multiPhotoEnabled", isMultiPhotoEnabled)
            }
        }
    }

    private val nextLabel by lazy { resources.getString(R.string.square_camera_next) }
    private val doneLabel by lazy { resources.getString(R.string.square_camera_done) }

    private val fragmentContainer by lazy { findViewById<FrameLayout>(R.id.squarecamera_fragment_container) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.squarecamera_fragments_viewpager) }
    private val nextButton by lazy { findViewById<View>(R.id.squarecamera_next) }
    private val doneTextView by lazy { findViewById<TextView>(R.id.squarecamera_textview_done) }
    private val countTextView by lazy { findViewById<TextView>(R.id.squarecamera_textview_count) }
    private val backButton by lazy { findViewById<View>(R.id.squarecameratoolbar_frame_back) }
    private val captureButton by lazy { findViewById<AppCompatImageView>(R.id.squarecamera_imageview_capture) }
    private val galleryButton by lazy { findViewById<AppCompatImageView>(R.id.squarecamera_imageview_gallery) }
    private val editView by lazy { findViewById<View>(R.id.squarecamera_textview_edit) }
    private val photoAlertView by lazy { findViewById<View>(R.id.sqaurecamera_textview_photoalert) }
    /**
     * Shared selection list; in single-photo mode every add clears it first, so it holds exactly
     * one item after each add.
     */
    private var photos = ArrayList<PhotoItem>()
    private val broadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    private val deleteAllIntent by lazy { Intent("deleteAll") }

    // Pager positions of the capture and gallery tabs
    private var currentPage = 0
    private val galleryPage = 1
    private var currentFragment: Fragment? = null
    /**
     * Stays true until the first captured photo opens the editor; gallery selection reads it but
     * does not clear it.
     */
    private var firstPhotoPending = true
    private var multiPhotoEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.squarecamera_activity_camera)

        setupToolbar("Select Photo")
        // Seeds the list with photos passed by the caller; the same list is also handed to the
        // gallery page below.
        val existingPhotos = intent.getParcelableArrayListExtra<PhotoItem>("existingPhotos")
        if (null != existingPhotos) {
            photos.addAll(existingPhotos)
        }

        multiPhotoEnabled = intent.getBooleanExtra("multiPhotoEnabled", false)

        nextButton.setOnClickListener(this)
        captureButton.setOnClickListener(this)
        galleryButton.setOnClickListener(this)
        backButton.setOnClickListener {
            onBackPressed()
        }

        // Every start builds the pager, attaches the page listener and selects the capture tab.
        // After recreation the adapter finds the fragments the fragment manager restored.
        viewPager.adapter = FragmentListPagerAdapter(
            supportFragmentManager,
            listOf(
                CaptureFragment(),
                GalleryFragment.newInstance(existingPhotos, multiPhotoEnabled)
            )
        )

        viewPager.addOnPageChangeListener(this)
        selectPage(currentPage)
    }

    override fun onResume() {
        super.onResume()

        // Refreshes the labels on each resume so they match the list after returning to this
        // screen.
        updateCount(photos.size)
    }

    override fun onPageSelected(position: Int) {
        selectPage(position)
    }

    /**
     * The overlay counts as open whenever the container is not GONE, so INVISIBLE also counts as
     * open.
     */
    private val isEditVisible: Boolean
        get() = fragmentContainer.visibility != View.GONE

    val selectedCount: Int
        get() = photos.size

    /**
     * The first captured photo switches to edit mode because setToolbarMode gets the negation of
     * firstPhotoPending; with multi-photo on, later photos keep the capture toolbar and join the
     * list without reopening the editor. In single mode the list is cleared first, so each capture
     * replaces the previous one and reopens the editor.
     */
    override fun onPhotoAdded(photoInfo: BitmapPhotoItem) {
        doneTextView.visibility = View.VISIBLE

        if (!multiPhotoEnabled) {
            photos.clear()
        }
        photos.add(photoInfo)
        updateCount(photos.size)
        setToolbarMode(!firstPhotoPending)

        if (firstPhotoPending || !multiPhotoEnabled) {
            showEditFragment()
            firstPhotoPending = false
        }
    }

    override fun onItemSelected(galleryItem: GalleryItem) {
        if (!multiPhotoEnabled) {
            photos.clear()
        }
        photos.add(galleryItem)
        updateCount(selectedCount)
        // The editor opens for every pick in single mode, or in multi mode only while the
        // first-photo flag is set and exactly one item is selected, such as the first pick from an
        // empty list.
        if (!multiPhotoEnabled || firstPhotoPending && photos.size == 1) {
            setToolbarMode(false)
            showEditFragment()
        }
    }

    override fun onItemRemoved(galleryItem: GalleryItem) {
        photos.remove(galleryItem)
        updateCount(selectedCount)
        // Removing down to exactly one item while the flag is set opens the editor for that
        // remaining item, for example going from two selected to one.
        if (firstPhotoPending && photos.size == 1) {
            setToolbarMode(false)
            showEditFragment()
        }
    }

    override fun onPhotoAlertShown() {
        showPhotoAlert()
    }

    /**
     * Removes every list entry whose URI string or id equals photoId, then shows the size the
     * caller passes rather than the list's own size.
     */
    override fun onPhotoIdChanged(photoId: String, size: Int) {
        val filteredPhotos = photos.filter {
            when (it) {
                is GalleryItem -> it.imageUri.toString() == photoId
                is BitmapPhotoItem -> it.id == photoId
            } == true
        }
        for (photo in filteredPhotos) {
            photos.remove(photo)
        }

        updateCount(size)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onLimitReached() {
        showPhotoAlert()
    }

    override fun onPhotoEdited(position: Int, photoInfo: BitmapPhotoItem) {
        // position must be a valid index of photos; otherwise the assignment throws
        // IndexOutOfBoundsException.
        photos[position] = photoInfo
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
    }

    override fun onBackPressed() {
        // The back stack is popped first so the editor transaction added by showEditFragment is
        // reversed. If the overlay was open, it is then hidden and the capture toolbar returns,
        // and in single mode the list is emptied and a local deleteAll broadcast is sent, so the
        // activity stays open.
        supportFragmentManager.popBackStackImmediate()
        if (isEditVisible) {
            fragmentContainer.hide()
            updateCount(photos.size)
            setToolbarMode(true)
            if (!multiPhotoEnabled) {
                clearAndBroadcastDeleteAll()
            }
            return
        }
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        if (view == nextButton) {
            onDoneClicked()
            return
        }
        if (view == galleryButton) {
            selectPage(galleryPage)
            return
        }
        if (view == captureButton) {
            // currentPage is never changed in this class, so this always returns to page 0, the
            // capture page.
            selectPage(currentPage)
            return
        }
    }

    private fun showEditFragment() {
        setToolbarMode(false)
        // Each call builds a new editor from the current list and replaces whatever the container
        // holds, adding the transaction to the back stack so back press can pop it.
        currentFragment = EditSavePhotoFragment.newInstance(photos, multiPhotoEnabled)
        fragmentContainer.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.squarecamera_fragment_container,
                currentFragment!!,
                "EditSavePhotoFragment"
            )
            addToBackStack(null)
            commit()
        }
    }

    private fun clearAndBroadcastDeleteAll() {
        photos.clear()
        broadcastManager.sendBroadcast(deleteAllIntent)
    }

    private fun onDoneClicked() {
        // With the editor showing, done ends the activity; otherwise it opens the editor for the
        // current list.
        if (fragmentContainer.visibility == View.VISIBLE) {
            if (currentFragment !is EditSavePhotoFragment) {
                return
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra(
                "uris",
                ArrayList((currentFragment as EditSavePhotoFragment).getPhotos2().mapNotNull {
                    when (it) {
                        is GalleryItem -> it.imageUri
                        is BitmapPhotoItem -> null
                        else -> null
                    }
                })
            )
            // When the activity is embedded under a parent activity, the result is set on the
            // parent instead.
            if (null == parent) {
                setResult(Activity.RESULT_OK, intent)
            } else {
                parent.setResult(Activity.RESULT_OK, intent)
            }
            finish()
            return
        }
        showEditFragment()
    }

    private fun selectPage(position: Int) {
        // Marks the matching toolbar icon as selected and moves the pager; a page change then
        // calls this again through onPageSelected with the same position, which changes nothing
        // further.
        captureButton.isSelected = currentPage == position
        galleryButton.isSelected = galleryPage == position
        viewPager.currentItem = position
    }

    /**
     * true shows the capture and gallery icons with the next label; false hides them and shows the
     * edit view with the done label.
     */
    private fun setToolbarMode(isCapture: Boolean) {
        captureButton.visibility = if (isCapture) View.VISIBLE else View.GONE
        galleryButton.visibility = if (isCapture) View.VISIBLE else View.GONE
        editView.visibility = if (isCapture) View.GONE else View.VISIBLE
        doneTextView.text = if (isCapture) nextLabel else doneLabel
    }

    private fun showPhotoAlert() {
        // Only a hidden alert is shown, for 3000 ms; calls made while it is visible do not extend
        // that time.
        if (photoAlertView.visibility == View.GONE) {
            photoAlertView.show()
            photoAlertView.postDelayed({ photoAlertView.hide() }, 3000)
        }
    }

    private fun updateCount(size: Int) {
        countTextView.text = size.toString()
        // The count appears only for two or more items and done for one or more, so a size of 1
        // shows done without a count.
        countTextView.visibility = if (size > 1) View.VISIBLE else View.GONE
        doneTextView.visibility = if (size > 0) View.VISIBLE else View.GONE
    }
}
