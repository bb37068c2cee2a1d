/*
 * Shows the device's MediaStore images in a three-column grid and tracks which of them the user
 * selects. onCreate posts one task that queries external and then internal images into
 * galleryItems. Each load sets an observed flag, and the adapter is refreshed once both flags are
 * true. Taps reach itemListener, which keeps selectedItems and each item's isSelected flag in step
 * and reports to the host's GalleryListener. A local broadcast receiver, registered in onAttach
 * and removed in onDetach, clears selections when photos are deleted elsewhere.
 */
package com.fenvenix.moment2.squarecamera

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenvenix.moment2.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GalleryFragment : Fragment() {

    private val spanCount = 3

    /**
     * galleryItems is the same list the adapter displays, so any change to it needs a notify call
     * on galleryAdapter.
     */
    private val selectedItems = ArrayList<GalleryItem>()
    private val galleryItems = ArrayList<GalleryItem>()

    /**
     * The no-argument Handler binds to the looper of the thread that first touches it, here the
     * thread running onCreate.
     */
    private val handler: Handler by lazy { Handler() }

    private val loaderManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(context!!)
    }

    /**
     * This reads context, so the first access must come after the fragment is attached.
     */
    private val galleryAdapter: GalleryAdapter by lazy {
        val thumbnailSize =
            context!!.resources.getDimension(R.dimen.size_gallery_item).toInt()

        GalleryAdapter(thumbnailSize, galleryItems, itemListener)
    }

    private val deletionReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "itemDeleted" -> {
                    // The extra is compared against each item's Uri rendered as a string.
                    val photoPath = intent.getStringExtra("photo_id")

                    // Filtering first builds a separate list, so removing from selectedItems does
                    // not change the list being iterated.
                    selectedItems.filter {
                        it.path.toString() == photoPath
                    }.forEach { selectedItems.remove(it) }

                    galleryItems.filter {
                        it.path.toString() == photoPath
                    }.forEach {
                        it.isSelected = false
                    }

                    galleryAdapter.notifyDataSetChanged()
                }
                "deleteAll" -> {
                    // Flags are reset only when something is selected, but selectedItems is
                    // cleared in every case.
                    if (selectedItems.size > 0)
                        galleryItems.filter { it.isSelected }.forEach { it.isSelected = false }
                    selectedItems.clear()
                    galleryAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private val itemListener = object : GalleryAdapter.GalleryItemListener {
        override fun onItemSelected(idx: Int, galleryItem: GalleryItem) {
            with (selectedItems) {
                // The cap counts selections held by the activity, which must be a CameraActivity.
                // At 10 or more, nothing is selected and the limit is reported instead.
                if ((activity as CameraActivity).selectedCount < 10) {
                    // In single-photo mode the earlier picks are unmarked and reported as removed
                    // first. For example, with A selected, tapping B calls onItemRemoved(A) and
                    // then onItemSelected(B).
                    if (!multiPhotoEnabled) {
                        forEach { removed ->
                            galleryItems.filter { it.path == removed.path }
                                .forEach { it.isSelected = false }
                            listener.onItemRemoved(removed)
                        }
                        clear()
                        galleryAdapter.notifyDataSetChanged()
                    }
                    galleryItems[idx].isSelected = true
                    galleryAdapter.notifyItemChanged(idx)
                    add(galleryItem)
                    listener.onItemSelected(galleryItem)
                }
                else {
                    listener.onLimitReached()
                }
            }
        }

        override fun onItemDeselected(idx: Int, galleryItem: GalleryItem) {
            galleryItems[idx].isSelected = false
            galleryAdapter.notifyItemChanged(idx)
            selectedItems.remove(galleryItem)
            listener.onItemRemoved(galleryItem)
        }
    }

    /**
     * Every assignment runs notifyIfLoaded through the delegate's afterChange.
     */
    private var internalImagesLoaded by InternalImagesProperty(false)
    private var externalImagesLoaded by ExternalImagesProperty(false)

    private val imageType = "image"

    private lateinit var listener: GalleryListener

    private var multiPhotoEnabled: Boolean = false
    private var existingPhotos: ArrayList<PhotoItem>? = null

    override fun onAttach(context: Context) {
        try {
            // A host that is not a GalleryListener is tolerated here, but listener then stays
            // uninitialized.
            listener = context as GalleryListener
        } catch (e: ClassCastException) { }
        registerDeletionReceiver()
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments must have been set, as newInstance does.
        multiPhotoEnabled = arguments!!.getBoolean(ARG_MULTI_PHOTO_ENABLED)
        existingPhotos = arguments!!.getParcelableArrayList(ARG_EXISTING_PHOTOS)

        // Posting defers the queries until after onCreate returns. Because external images are
        // loaded first, they come before internal ones in galleryItems.
        handler.post(object : Runnable {
            override fun run() {
                loadExternalImages()
                loadInternalImages()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_gallery, container, false)
        with (view.findViewById<RecyclerView>(R.id.gallery_recyclerview)) {
            // This is usually where the lazy adapter is first created.
            adapter = galleryAdapter
            layoutManager = GridLayoutManager(context, spanCount)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the registration in onAttach, so the receiver lives only while the fragment
        // is attached.
        loaderManager.unregisterReceiver(deletionReceiver)
    }

    /**
     * Appends a GalleryItem to galleryItems for each matching row, newest first by DATE_ADDED. It
     * also returns the rows' paths.
     */
    private fun queryImages(uri: Uri): ArrayList<String> {
        val pathList = ArrayList<String>()
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE)

        activity?.contentResolver?.query(
            uri, projection,  null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {

            while(it.moveToNext()) {
                // A null MIME type makes the safe call yield null, which is not equal to true, so
                // that row is skipped.
                if(it.getString(it.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
                        ?.contains(imageType) == true) {

                    // Builds the item's content Uri by appending the row's _ID to the queried base
                    // Uri.
                    val imageUri = ContentUris.withAppendedId(uri,
                        it.getLong(it.getColumnIndex(MediaStore.Images.Media._ID)))
                    // An image that matches a photo passed in through the arguments starts out
                    // selected.
                    val containsExistingPhoto = containsExistingPhoto(imageUri)
                    galleryItems.add(GalleryItem(imageUri, containsExistingPhoto))

                    pathList.add(imageUri.path ?: "")
                }
            }
            it.close()
        }

        return pathList
    }

    private fun loadInternalImages(): ArrayList<String> {
        val internalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI
        val pathList = queryImages(internalUri)
        internalImagesLoaded = true

        return pathList
    }

    private fun loadExternalImages(): ArrayList<String> {
        val externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val pathList = queryImages(externalUri)
        externalImagesLoaded = true

        return pathList
    }

    /**
     * Only GalleryItem entries are compared, by Uri equality. Other photo items never match, and a
     * null list gives false.
     */
    private fun containsExistingPhoto(uri: Uri): Boolean {
        return existingPhotos?.any {
            if (it is GalleryItem) it.path == uri else false
        } ?: false
    }

    /**
     * The first load to finish fails this check, so only the second one triggers the refresh.
     */
    private fun notifyIfLoaded() {
        if(externalImagesLoaded && internalImagesLoaded) {
            galleryAdapter.notifyDataSetChanged()
        }
    }

    private fun registerDeletionReceiver() {
        IntentFilter().also {
            it.addAction("itemDeleted")
            it.addAction("deleteAll")
            loaderManager.registerReceiver(deletionReceiver, it)
        }
    }

    /**
     * This class and ExternalImagesProperty behave identically. Each calls notifyIfLoaded after
     * every assignment, even when the value does not change.
     */
    private inner class InternalImagesProperty(init: Boolean)
        : ObservableProperty<Boolean>(init) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean
        ) {
            notifyIfLoaded()
        }
    }

    private inner class ExternalImagesProperty(init: Boolean)
        : ObservableProperty<Boolean>(init) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean
        ) {
            notifyIfLoaded()
        }
    }

    /**
     * The attached context is expected to implement this interface to receive selection events.
     */
    interface GalleryListener {
        fun onLimitReached()
        fun onItemSelected(galleryItem: GalleryItem)
        fun onItemRemoved(galleryItem: GalleryItem)
    }

    companion object {

        private val ARG_MULTI_PHOTO_ENABLED = "multiPhotoEnabled"

        private val ARG_EXISTING_PHOTOS = "existingPhotos"

        /**
         * The arguments stored here are read back in onCreate. A null existingPhotos means no
         * image starts out selected.
         */
        fun newInstance(
            existingPhotos: ArrayList<PhotoItem>?,
            multiPhotoEnabled: Boolean
        ): Fragment = GalleryFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_MULTI_PHOTO_ENABLED, multiPhotoEnabled)
                putParcelableArrayList(ARG_EXISTING_PHOTOS, existingPhotos)
            }
        }

    }
}
