/*
 * Base for views that show up to four profile pictures, each either loaded from a URL into an
 * image or replaced by text in a paired TextView.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Patterns
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.fenvenix.moment2.utils.capitalizeInitials
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show
import com.squareup.picasso.Picasso

import kotlin.math.min

abstract class ProfileImageBaseView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * initLayout runs from the base constructor, before any subclass property initializers, so
     * implementations cannot rely on their own initialized fields.
     */
    init {
        initLayout(context, attrs)
    }

    abstract fun initLayout(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)

    private fun bindImageOrText(imageView: ImageView, textView: TextView, url: String) {
        // Only a non-empty string matching the web URL pattern is loaded into the image; anything
        // else, an empty string included, goes through capitalizeInitials into the text view.
        if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
            show(imageView)
            hide(textView)

            val requestCreator = Picasso.get().load(url)
            requestCreator.fit()
            requestCreator.into(imageView)
        } else {
            hide(imageView)
            show(textView)
            textView.text = capitalizeInitials(url)
        }
    }

    fun bindProfileImages(profileImageViews: Array<ImageView>, textViews: Array<TextView>, urls: List<String>) {
        // At most four URLs are bound, so with six only the first four fill slots 0 to 3; both
        // arrays need at least that many entries, and unused slots are left untouched.
        urls.take(min(urls.size, MAX_PERMITTED_COUNT)).forEachIndexed { index, url ->
            val imageView: ImageView = profileImageViews[index]
            val textView: TextView = textViews[index]
            bindImageOrText(imageView, textView, url)
        }
    }

    companion object {
        internal const val MAX_PERMITTED_COUNT = 4
    }
}
