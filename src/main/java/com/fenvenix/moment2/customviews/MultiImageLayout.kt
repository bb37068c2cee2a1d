/*
 * A horizontally scrolling strip of photo thumbnails that ends with an add-photo tile, filled
 * through setPhotos. Each thumbnail view's tag holds its photo id, and photoEntries lists the
 * thumbnails in the same order as they sit in rootLayout; selectedIndex is a position in that
 * list. Thumbnail clicks and delete-button clicks turn the tag back into an index with
 * indexOfTagInstance, update the selection and tell the Listener. getPhotos turns the entries back
 * into PhotoItems, saving any bitmap that exists only in memory or was edited. init adds the add
 * tile first, which addPhotoView depends on when it inserts before the last child.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenvenix.moment2.R
import com.fenvenix.moment2.squarecamera.BitmapEncoder
import com.fenvenix.moment2.squarecamera.BitmapPhotoItem
import com.fenvenix.moment2.squarecamera.GalleryItem
import com.fenvenix.moment2.squarecamera.PhotoItem
import com.fenvenix.moment2.squarecamera.PhotoPreview
import com.fenvenix.moment2.utils.decodeSampledBitmapFromPath

/**
 * The AttributeSet is non-null, so this view is meant to be built from XML; init inflates the
 * layout and adds the add tile exactly once.
 */
class MultiImageLayout(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs) {
    /**
     * onPhotoSelected fires from setPhotos and from each thumbnail click; onPhotoChanged fires
     * after a delete.
     */
    interface Listener {
        fun onAddPhotoClicked()
        fun onPhotoSelected(currentIdx: Int, photo: Bitmap)
        fun onPhotoChanged(previousIdx: Int, currentIdx: Int, photo: Bitmap?, photoId: String)
    }

    /**
     * Lazy so the lookup runs only after init has inflated layout_multiimage into this view.
     */
    internal val rootLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.main_layout)
    }

    private val options: BitmapFactory.Options by lazy {
        BitmapFactory.Options()
    }

    /**
     * One instance of each listener is shared by every thumbnail; they tell views apart by tag.
     */
    private val deleteClickListener: ImageRemoveClickListener = ImageRemoveClickListener(this)
    private val photoClickListener: ImageSelectClickListener = ImageSelectClickListener(this)

    /**
     * Written only by setPhotos, so the add tile stays hidden until photos are set with permission
     * to add.
     */
    private var canAddPhotos : Boolean = false
    /**
     * Starts at 0, so setPhotos reports the first photo as selected.
     */
    internal var selectedIndex : Int = 0
    internal var listener : Listener? = null

    /**
     * Entry i matches child i of rootLayout, because addPhotoView adds to both in step and the
     * delete listener removes from both.
     */
    internal var photoEntries : MutableList<PhotoPreview> = mutableListOf()

    init {
        init(context)
    }

    /**
     * The delete button carries the same id as its thumbnail, so the remove listener can find the
     * matching entry.
     */
    private fun bindDeleteButton(photo : View, id: String) {
        val deleteButton = photo.findViewById<View>(R.id.photo_imageview_delete)
        deleteButton.tag = id
        deleteButton.setOnClickListener(deleteClickListener)
    }

    /**
     * A null bitmap gives null; otherwise the bitmap is written through BitmapEncoder.savePicture
     * and returned as a GalleryItem flagged as edited.
     */
    private fun createPhotoItem(photo: Bitmap?): GalleryItem? {
        if (photo == null) {
            return null
        }
        val uri = BitmapEncoder.savePicture(context, photo)
        return GalleryItem(uri, true)
    }

    /**
     * Returns the last matching index, or -1 if none: for tags [a, b, a], "a" gives 2.
     */
    internal fun indexOfTagInstance(photoId: String) : Int {
        return photoEntries.foldIndexed(-1,
            { index, acc, entry ->
                if (entry.view.tag == photoId) index else acc
            })
    }

    /**
     * The index must be in range, and the ImageView must hold a BitmapDrawable.
     */
    internal fun getDisplayedBitmap(index: Int): Bitmap {
        val imageView = photoEntries[index].view.findViewById<ImageView>(R.id.photo_imageview)
        val bitmapDrawable = imageView.drawable as BitmapDrawable
        return bitmapDrawable.bitmap
    }

    /**
     * The when has no else, so PhotoItem must be sealed with just these two subtypes.
     */
    private fun getPhotoId(p : PhotoItem) : String {
        return when(p) {
            is BitmapPhotoItem -> p.id
            is GalleryItem -> p.path.toString()
        }
    }

    private fun addPhotoView(photo: PhotoItem, id: String): View {
        // Inflated without a parent; it is attached by the addView call below.
        val newView = View.inflate(context, R.layout.item_photo, null)
        newView.tag = id
        photoEntries.add(PhotoPreview(newView, photo))
        newView.setOnClickListener(photoClickListener)
        // Insert before the trailing add-photo view
        rootLayout.addView(newView, rootLayout.childCount - 1)
        return newView
    }

    /**
     * The add tile's tag must match the string that updateAddButtonVisibility looks up.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_multiimage, this, true)
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        setBackgroundResource(R.color.lighter_blue)

        val addPhotoView = View.inflate(context, R.layout.item_photo_add, null)
        addPhotoView.tag = "addPhotoview"
        addPhotoView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onAddPhotoClicked()
            }
        })
        rootLayout.addView(addPhotoView)
    }

    internal fun updateAddButtonVisibility() {
        val addView = rootLayout.findViewWithTag<View>("addPhotoview")
        // The tile is shown only while fewer than 10 photos are present and adding is allowed.
        addView.visibility = if (photoEntries.size < 10 && this.canAddPhotos) VISIBLE else GONE
    }

    private fun bindPhoto(view : View, photoItem : PhotoItem) {
        // Gallery images are decoded sampled against 600×600, while in-memory bitmaps are shown as
        // they are.
        val bitmap = when(photoItem) {
            is BitmapPhotoItem -> photoItem.bitmap
            is GalleryItem -> view.context.decodeSampledBitmapFromPath(photoItem.path, 600, 600)
        }
        val imageView = view.findViewById<ImageView>(R.id.photo_imageview)
        imageView.setImageBitmap(bitmap)
    }

    /**
     * Only the entry at selectedIndex ends up selected; all the others are cleared.
     */
    internal fun updateSelectedState() {
        photoEntries.forEachIndexed() { index, preview ->
            preview.view.isSelected = selectedIndex == index
        }
    }

    fun getPhotos() : ArrayList<PhotoItem> {
        val resultPhotos = ArrayList<PhotoItem>()

        photoEntries.forEach { preview ->
            val imageView = preview.view.findViewById<ImageView>(R.id.photo_imageview);
            val photoItem = preview.photoItem

            // In-memory photos and edited gallery photos are saved again from what the thumbnail
            // now shows; unedited gallery photos keep their original path.
            val needAddPhotoItem = photoItem is BitmapPhotoItem
                || (photoItem is GalleryItem && photoItem.isEdited)

            if (needAddPhotoItem) {
                val drawable = (imageView.drawable as BitmapDrawable).bitmap
                createPhotoItem(drawable)?.let { resultPhotos.add(it) }
            } else if (photoItem is GalleryItem) {
                resultPhotos.add(photoItem)
            }
        }

        return resultPhotos
    }

    /**
     * An index past the end is ignored.
     */
    fun setPhotoBitmap(index: Int, bitmap: Bitmap) {
        if (photoEntries.size <= index) {
            return
        }

        val imageView = photoEntries[index].view.findViewById<ImageView>(R.id.photo_imageview);
        imageView.setImageBitmap(bitmap)

        (photoEntries[index].photoItem as? GalleryItem)?.let {
            it.isEdited = true
        }
    }

    fun setListener(listener : Listener) {
        this.listener = listener
    }

    /**
     * Appends to the current entries without clearing them, and then needs an entry at
     * selectedIndex, because getDisplayedBitmap indexes photoEntries.
     */
    fun setPhotos(photoItems : ArrayList<PhotoItem>, canAddPhotos : Boolean) {
        this.canAddPhotos = canAddPhotos

        photoItems.forEach { photo ->
            val photoId = getPhotoId(photo)
            val newView = addPhotoView(photo, photoId)
            bindDeleteButton(newView, photoId)
            bindPhoto(newView, photo)
        }
        updateAddButtonVisibility()
        listener?.onPhotoSelected(selectedIndex, getDisplayedBitmap(selectedIndex));
        updateSelectedState()
    }

    /**
     * The container is nullable, so a null container makes a click do nothing.
     */
    private class ImageRemoveClickListener(private val container: MultiImageLayout?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val tag = v?.tag as String?

            container?.photoEntries?.let {
                // The tag must be a non-null String, or the !! throws.
                val idx = container.indexOfTagInstance(tag!!)
                container.rootLayout.removeView(it[idx].view)
                it.removeAt(idx)
                // Removing the selected photo moves the selection back one, clamped to 0. For
                // example, deleting selected index 0 keeps index 0, which now points at the old
                // second photo. If no photos remain, nothing is clicked.
                if (idx == container.selectedIndex) {
                    container.selectedIndex =
                        (container.selectedIndex - 1).coerceAtLeast(0)
                    container.photoEntries.getOrNull(container.selectedIndex)?.view?.callOnClick()
                    // We don't update the state here because the clicklistener handles that
                } else if (idx < container.selectedIndex) {
                    // A photo before the selection was removed, so the selection shifts left:
                    // selected 3, delete 1, now 2.
                    container.selectedIndex -= 1 // move over all others
                    // Need to update since we're not reselecting
                    container.updateSelectedState()
                } else {
                    // A photo after the selection was removed, so the index stays the same.
                    container.updateSelectedState()
                }

                container.updateAddButtonVisibility()
                // The listener hears of the removal with the photos left (0 closes the editor).
                container.listener?.onPhotoChanged(it.size, container.selectedIndex,
                    if (it.isEmpty()) null else container.getDisplayedBitmap(container.selectedIndex), tag)
            }
        }
    }

    private class ImageSelectClickListener(private val container: MultiImageLayout) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The tapped view's tag gives its position in photoEntries.
            container.selectedIndex = container.indexOfTagInstance(v?.tag as String)
            container.updateSelectedState()
            container.listener?.onPhotoSelected(container.selectedIndex, container.getDisplayedBitmap(container.selectedIndex))
        }
    }
}
