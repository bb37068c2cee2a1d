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
     * There are four slots, ordered as listed. Each image view is paired with the text view at the
     * same index.
     */
    @BindViews(R.id.four_imageview_1, R.id.four_imageview_2, R.id.four_imageview_3, R.id.four_imageview_4)
    lateinit var profileImageViews: Array<ImageView>
    @BindViews(R.id.four_textview_1, R.id.four_textview_2, R.id.four_textview_3, R.id.four_textview_4)
    lateinit var textViews: Array<TextView>

    init {
        initLayout(context, attrs, 0)
    }

    override fun initLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // The views are inflated into this view before ButterKnife resolves the ids.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_multiimageview4, this, true)
        ButterKnife.bind(this, view)
        orientation = LinearLayout.HORIZONTAL
        // The orange divider is drawn only between adjacent slots, never at the edges.
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.line_divider_orange)
    }

    fun bindUrls(urls: List<String>) {
        super.bindProfileImages(profileImageViews, textViews, urls)
    }
}
