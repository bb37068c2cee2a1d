/*
 * Lets the user crop, rotate and switch between one or more photos before saving them. Photos
 * arrive as fragment arguments and are handed to a MultiImageLayout, which reports selection,
 * change and add clicks back through multiImageListener. The selected photo becomes originalBitmap
 * and is shown in a SquarePhotoView. Each pan or zoom of that view calls onMatrixChanged, which
 * maps the visible area back onto originalBitmap and pushes the cropped bitmap into the layout at
 * photoIndex. rootView must exist before any view property or broadcastManager is read, so
 * onCreateView has to run before the rest.
 */
package com.fenvenix.moment2.squarecamera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.github.chrisbanes.photoview.OnMatrixChangedListener
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseFragment
import com.fenvenix.moment2.customviews.MultiImageLayout
import com.fenvenix.moment2.utils.decodeSampledBitmapFromPath
import kotlin.math.absoluteValue

/**
 * Fragment for cropping or selecting multiple photos
 */
internal class EditSavePhotoFragment : BaseFragment(), OnMatrixChangedListener {

    companion object Factory {

        /**
         * The "photos" and "multiPhotoEnabled" keys set here are the ones onViewCreated reads
         * back.
         */
        fun newInstance(photos: ArrayList<PhotoItem>, multiPhotoEnabled: Boolean): Fragment = EditSavePhotoFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("photos", photos)
                putBoolean("multiPhotoEnabled", multiPhotoEnabled)
            }
        }
    }

    /**
     * Set in onAttach from the host context, so the host must implement PhotoEditListener.
     */
    private var listener: PhotoEditListener? = null
    /**
     * Position in multiImageLayout of the photo being edited; crops and rotations are written back
     * to this slot.
     */
    private var photoIndex: Int = 0
    /**
     * Every crop is measured against this bitmap, so it must be set through setOriginalBitmap
     * before the first matrix change arrives.
     */
    private lateinit var originalBitmap: Bitmap
    private lateinit var rootView: View

    // Looked up in the current rootView on each use, so a recreated view is the one edited.
    private val photoImageView: SquarePhotoView
        get() = rootView.findViewById<SquarePhotoView>(R.id.editsavephoto_squareimageview)
    private val multiImageLayout: MultiImageLayout
        get() = rootView.findViewById<MultiImageLayout>(R.id.editsavephoto_multiimagelayout)
    private val rotateView: View
        get() = rootView.findViewById<View>(R.id.editsavephoto_imageview_rotate)
    /**
     * Lazy on rootView.context, so reading it before onCreateView fails on the uninitialized
     * rootView.
     */
    private val broadcastManager: LocalBroadcastManager by lazy {LocalBroadcastManager.getInstance(rootView.context)}
    /**
     * One intent reused for every send; each putExtra overwrites the previous "photo_id".
     */
    private val deletedIntent: Intent by lazy {Intent("itemDeleted")}
    private val bitmapOptions: BitmapFactory.Options by lazy {BitmapFactory.Options()}

    private fun cropPhoto() {
        val visibleRect = computeCropRect()
        val x = visibleRect.left.toInt()
        val y = visibleRect.top.toInt()
        val width = (visibleRect.width()).toInt()
        val height = (visibleRect.height()).toInt()

        // Skips an empty crop or one that reaches past the bitmap's right or bottom edge, where
        // createBitmap would throw.
        if (width == 0 || height == 0 || x + width > originalBitmap.width || y + height > originalBitmap.height) {
            return
        }

        val bitmap = Bitmap.createBitmap(originalBitmap, x, y, width, height, null, false)
        if (bitmap != null) {
            multiImageLayout.setPhotoBitmap(photoIndex, bitmap)
        }
    }

    /**
     * Maps the currently visible display rect into coordinates of the original bitmap
     */
    private fun computeCropRect(): RectF {
        // Worked case: with a 1200x800 bitmap in a 600x600 view, the bitmap is wider, so the ratio
        // is 800/600 ≈ 1.333. At scale 1 originalToScaledRatio is 0.75, and a display rect at left
        // -150, top 0 maps to left 200, top 0, right 1000, bottom 800, an 800x800 square.
        val visibleRect = photoImageView.attacher.displayRect
        val scale = photoImageView.attacher.scale
        val bitmapToViewRatio: Float
        if (originalBitmap.width / originalBitmap.height.toFloat() < photoImageView.width / photoImageView.height.toFloat()) {
            bitmapToViewRatio = originalBitmap.width.toFloat()/photoImageView.width
        } else {
            bitmapToViewRatio = originalBitmap.height.toFloat()/photoImageView.height
        }
        val originalToScaledRatio = 1.toFloat()/(bitmapToViewRatio/scale)
        visibleRect.apply {
            // right and bottom are computed from the left and top just assigned, not from the
            // display rect's own edges.
            left = (-left/originalToScaledRatio)
            top = (-top/originalToScaledRatio)
            right = (left + photoImageView.width/originalToScaledRatio)
            bottom = (top + photoImageView.height/originalToScaledRatio)
            // A negative edge is clamped to 0 by shrinking the crop rather than shifting it, so
            // the crop loses that many pixels.
            if (top < 0) {
                bottom -= top.absoluteValue
                top = 0F
            }
            if (left < 0) {
                right -= left.absoluteValue
                left = 0F
            }
        }
        return visibleRect
    }

    private fun rotatePhoto() {
        // Rotates whatever bitmap is displayed, which may already be cropped, and throws if the
        // drawable is not a BitmapDrawable.
        val drawable = photoImageView.drawable as BitmapDrawable
        val bmap = BitmapEncoder.rotate(90, drawable.bitmap)
        // Replacing originalBitmap makes later crops map against the rotated image.
        originalBitmap = bmap
        photoImageView.setImageBitmap(bmap)
        val photoBytes = BitmapEncoder.toByteArray(bmap)
        listener?.onPhotoEdited(photoIndex, BitmapPhotoItem(photoBytes.toString(), bmap))
        multiImageLayout.setPhotoBitmap(photoIndex, bmap)
    }

    private fun setOriginalBitmap(bitmap: Bitmap) {
        this.originalBitmap = bitmap
        photoImageView.setImageBitmap(bitmap)
        // Registers this fragment so every pan or zoom of the new bitmap runs onMatrixChanged.
        photoImageView.setOnMatrixChangeListener(this)
    }

    private val multiImageListener = object : MultiImageLayout.Listener {

        override fun onPhotoChanged(newOldPhotosIndex: Int, previousPhotoIndex: Int, bitmap: Bitmap?, photoId: String) {
            listener!!.onPhotoIdChanged(photoId, newOldPhotosIndex)
            // Index 0 closes the screen; otherwise the photo at previousPhotoIndex is shown, and
            // bitmap must then be non-null.
            if (newOldPhotosIndex == 0) {
                activity!!.onBackPressed()
            } else {
                onPhotoSelected(previousPhotoIndex, bitmap!!)
            }
            // The "itemDeleted" broadcast carries the photo id and is sent in both branches.
            deletedIntent.putExtra("photo_id", photoId)
            broadcastManager.sendBroadcast(deletedIntent)
        }

        override fun onPhotoSelected(photoIndex: Int, bitmap: Bitmap) {
            this@EditSavePhotoFragment.photoIndex = photoIndex
            setOriginalBitmap(bitmap)
        }

        override fun onAddPhotoClicked() {
            activity!!.onBackPressed()
        }
    }

    /**
     * Reads through rootView, so it only works once the view has been created.
     */
    fun getPhotos2(): ArrayList<PhotoItem> {
        return multiImageLayout.getPhotos()
    }

    interface PhotoEditListener {
        fun onPhotoEdited(photoIndex: Int, photoItem: BitmapPhotoItem)
        fun onPhotoIdChanged(photoId: String, photoIndex: Int)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle("Edit Photo")
        var photos : ArrayList<PhotoItem>? = null
        if (arguments != null) {
            photos = arguments!!.getParcelableArrayList("photos")
        }
        // The layout's listener is set before setPhotos, so any callback raised while the photos
        // load reaches this fragment.
        if (photos != null) {
            multiImageLayout.setListener(multiImageListener)
            multiImageLayout.setPhotos(photos!!, arguments!!.getBoolean("multiPhotoEnabled"))
            // Removing the list means a later onViewCreated with the same arguments finds no
            // photos and skips this setup.
            arguments?.remove("photos")
            if (photos!!.size > 0) {
                val photoItem = photos!![0]
                // Only the first photo is shown at start; a BitmapPhotoItem is used as is, a
                // GalleryItem is decoded from its imageUri with 600, 600 passed to
                // decodeSampledBitmapFromPath, and any other type shows nothing.
                when (photoItem) {
                    is BitmapPhotoItem -> setOriginalBitmap(photoItem.bitmap)
                    is GalleryItem -> setOriginalBitmap(context!!.decodeSampledBitmapFromPath(photoItem.imageUri, 600, 600))
                }
            }
        }
    }

    override fun onMatrixChanged(rect: RectF) {
        if (originalBitmap != null) {
            cropPhoto()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as PhotoEditListener
        } catch (e: ClassCastException) {
            // Rethrown with the host class's simple name so the failing host can be identified.
            throw ClassCastException(context.javaClass.simpleName)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be assigned before rotateView is read, because the view lookups depend on
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_edit_save_photo, container, false)
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        // Each tap rotates the current photo by another 90 degrees.
        rotateView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rotatePhoto()
            }
        })
        return rootView
    }
}
