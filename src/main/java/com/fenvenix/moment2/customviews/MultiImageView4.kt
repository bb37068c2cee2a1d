/*
 * A four-slot version of the profile image view. initLayout inflates layout_multiimageview4, binds
 * four image views and four text views by id, lays them out horizontally and puts an orange
 * divider between each pair. bindUrls passes the bound arrays and the URL list to the base class's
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

class MultiImageView4(context: Context, attrs: AttributeSet) : ProfileImageBaseView(context, attrs) {
    /**
     * Index i of profileImageViews and index i of textViews refer to the same slot.
     */
    @BindViews(R.id.img1, R.id.img2, R.id.img3, R.id.img4)
    lateinit var profileImageViews: Array<ImageView>
    @BindViews(R.id.textview1, R.id.textview2, R.id.textview3, R.id.textview4)
    lateinit var textViews: Array<TextView>

    override fun initLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_multiimageview4, this, true)
        // Binding fills the lateinit arrays, and bindUrls reads them.
        ButterKnife.bind(this, view)
        orientation = LinearLayout.HORIZONTAL
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.line_divider_orange)
    }

    fun bindUrls(urls: List<String>) {
        super.bindProfileImages(profileImageViews, textViews, urls)
    }
}
