/*
 * Loads a post image with Picasso from its 600x600 resized URL, rounds the corners by the
 * post_image_radius dimension, shows gray until loaded, and fits it to the view.
 */
package com.fenvenix.moment2.utils

import android.widget.ImageView
import com.fenvenix.moment2.R
import com.squareup.picasso.Picasso

fun ImageView.loadPostImage(url: String) {
    Picasso.get()
        .load(url.largeImageUrl())
        .apply {
            transform(RoundedCornersTransformation(context.resources.getDimension(R.dimen.post_image_radius)))
            placeholder(R.color.gray)
            fit()
        }
        .into(this)
}
