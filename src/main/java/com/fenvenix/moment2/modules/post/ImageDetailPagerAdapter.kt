/*
 * Backs a pager that shows one post image per page, loaded from the URL at that index. Each image
 * view gets its click and long-click listeners once, when the holder is created. The listeners
 * read adapterPosition when the event fires, so a recycled holder reports the page it shows now.
 * Events go to the ImageDetailListener, which gets the URL on a long press and the index on a tap.
 */
package com.fenvenix.moment2.modules.post

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.utils.loadPostImage

class ImageDetailPagerAdapter(val images: List<String?>, val listener: ImageDetailListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindImage(holder as ViewHolder, images[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image_detail, parent, false))

        holder.postImageView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // The position is NO_POSITION while the item is being removed or laid out, so
                // events in that window are dropped.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onImageLongClick(images[holder.adapterPosition])
                }
                // Returning true consumes the long press, so the tap listener is not also called
                // for the same touch.
                return true
            }
        })

        holder.postImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onImageClick(holder.adapterPosition)
                }
            }
        })

        return holder
    }

    private fun bindImage(holder: ViewHolder, url: String?) {
        // A null URL is passed as an empty string, because loadPostImage takes a non-null value.
        holder.postImageView.loadPostImage(url ?: "")
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val postImageView: ImageView = itemView.findViewById(R.id.imagedetail_imageview_postimage)
    }

    interface ImageDetailListener {

        fun onImageLongClick(url: String?)

        fun onImageClick(position: Int)
    }
}
