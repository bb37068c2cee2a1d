/*
 * Shows a grid of GalleryItem thumbnails and reports taps. Each image is loaded with Picasso,
 * resized to a thumbnailSize square and center-cropped, and an overlay view is shown when the
 * item's isSelected flag is true. A tap is sent to GalleryItemListener as a select or a deselect,
 * depending on the flag at that moment. The adapter never changes isSelected itself, so the
 * overlay only changes once the listener updates the item and the row is bound again.
 */
package com.fenvenix.moment2.squarecamera

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.squareup.picasso.Picasso

/**
 * Adapter for the recycler view in the gallery fragment
 */
class GalleryAdapter(private val thumbnailSize: Int, private val galleryItems: ArrayList<GalleryItem>, private val listener: GalleryItemListener) : RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>() {



    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        val galleryItem = galleryItems[position]
        val sourceUri: Uri = galleryItem.imageUri
        val isSelected = galleryItem.isSelected
        val requestCreator = Picasso.get().load(sourceUri)
        requestCreator.resize(thumbnailSize, thumbnailSize)
        requestCreator.centerCrop()
        requestCreator.into(holder.imageView)
        // INVISIBLE rather than GONE keeps the overlay's space in the layout.
        holder.selectedImageView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
        // The click listener is attached once per holder, and the fields below are set here before
        // any bind uses them.
        var viewHolder = GalleryViewHolder(view)
        viewHolder.apply {
            selectedImageView = view.findViewById(R.id.galleryfragment_view_selected);
            imageView = view.findViewById(R.id.galleryfragment_imageview_item);

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is read at tap time because a recycled holder may now show
                    // another item; NO_POSITION taps, such as on a row being removed, are ignored.
                    val index = viewHolder.adapterPosition
                    if (index != RecyclerView.NO_POSITION) {
                        val galleryItem = galleryItems[index]
                        if (galleryItem.isSelected) {
                            listener.onItemDeselected(index, galleryItem)
                        } else {
                            listener.onItemSelected(index, galleryItem)
                        }
                    }
                }
            })
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return galleryItems.size
    }

    class GalleryViewHolder : RecyclerView.ViewHolder {

        constructor(itemView: View) : super(itemView) {
        }

        lateinit var imageView: ImageView
        lateinit var selectedImageView: View

    }

    /**
     * index is the adapter position of the item that was tapped.
     */
    interface GalleryItemListener {
        fun onItemSelected(index: Int, galleryImage: GalleryItem)
        fun onItemDeselected(index: Int, galleryItem: GalleryItem)
    }
}
