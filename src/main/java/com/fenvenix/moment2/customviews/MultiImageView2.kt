/*
 * A two-slot profile image view built on ProfileImageBaseView. initLayout inflates its layout,
 * binds two image views and two text views by id, and sets a horizontal layout with an orange
 * divider between children. bindUrls passes those arrays and the URL list to the base class's
 * bindProfileImages.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.BindViews
import butterknife.ButterKnife
import com.fenvenix.moment2.R

class MultiImageView2(context: Context, attrs: AttributeSet) : ProfileImageBaseView(context, attrs) {
    /**
     * The array order follows the id order, so img1 pairs with textview1 at the same index.
     */
    @BindViews(R.id.img1, R.id.img2)
    lateinit var profileImageViews: Array<ImageView>
    @BindViews(R.id.textview1, R.id.textview2)
    lateinit var textViews: Array<TextView>

    override fun initLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_multiimageview2, this, true)
        // bindUrls must not run before this binding, or reading the lateinit arrays throws.
        ButterKnife.bind(this, view)
        orientation = LinearLayout.HORIZONTAL
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.line_divider_orange)
    }

    fun bindUrls(urls: List<String>) {
        super.bindProfileImages(profileImageViews, textViews, urls)
    }
}
