/*
 * A three-slot version of the same view, built on ProfileImageBaseView. initLayout inflates
 * layout_multiimageview3, binds three image views and three text views in id order, and adds
 * orange dividers between children. bindUrls hands the arrays and the URLs to bindProfileImages.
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

class MultiImageView3(context: Context, attrs: AttributeSet) : ProfileImageBaseView(context, attrs) {
  @BindViews(R.id.img1, R.id.img2, R.id.img3)
  lateinit var profileImageViews: Array<ImageView>
  @BindViews(R.id.textview1, R.id.textview2, R.id.textview3)
  lateinit var textViews: Array<TextView>

  override fun initLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_multiimageview3, this, true)
    // The lateinit arrays are only filled here, so bindUrls depends on this running first.
    ButterKnife.bind(this, view)
    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
    dividerDrawable = ContextCompat.getDrawable(context, R.drawable.line_divider_orange)
  }

  fun bindUrls(urls: List<String>) {
    super.bindProfileImages(profileImageViews, textViews, urls)
  }
}
