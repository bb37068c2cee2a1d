/*
 * Shows a person's avatar or, when no usable web URL is available, their capitalized initials, by
 * switching visibility between an inflated ImageView and a TextView. The constructor inflates the
 * layout and applies optional text size and color attributes to the initials view. bind accepts
 * several person-like types or a raw URL string, pulls out an avatar URL and a name, then either
 * loads the URL through Picasso with a placeholder, the given transformation and fit, or falls
 * back to initials. bindUrl makes the same choice with a caller-supplied name. setImageBitmap and
 * setImageResource show the image view directly without Picasso.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.CircleTransformation
import com.fenvenix.moment2.R
import com.fenvenix.moment2.Styleables
import com.fenvenix.moment2.ThemeColor
import com.fenvenix.moment2.datatypes.Attendee
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.Person
import com.fenvenix.moment2.datatypes.Profile
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.datatypes.Teacher
import com.fenvenix.moment2.utils.capitalizeInitials
import com.fenvenix.moment2.utils.getFullName
import com.fenvenix.moment2.utils.getDefaultTheme
import com.fenvenix.moment2.utils.mediumImageUrl
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

class ProfileImageView : FrameLayout {
    @BindView(R.id.momentimageview_imageview_profile)
    lateinit var imageView: ImageView
    @BindView(R.id.momentimageview_textview_initials)
    lateinit var initialsTextView: TextView

    /**
     * Sentinel for attributes that are absent; the constructor also passes it as the style
     * argument to init.
     */
    private val unsetValue = -1

    /**
     * Must run before any bind or set call, because the lateinit views are assigned here by
     * ButterKnife.bind.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_momentimageview, this, true))

        val typedArray = context.obtainStyledAttributes(
                attrs, Styleables.PROFILE_IMAGE_VIEW, defStyle, 0)

        try {
            // Index 2 is read as a pixel dimension and index 1 as a color; when the dimension is
            // missing, getDimension returns the -1 default checked below.
            val textSize = typedArray.getDimension(2, unsetValue.toFloat())
            val textColor = typedArray.getColor(1, unsetValue)

            if (unsetValue.toFloat() != textSize) {
                initialsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
            // The color uses hasValue rather than the sentinel because -1 as an ARGB int is opaque
            // white, which is a real color.
            if (typedArray.hasValue(1)) {
                initialsTextView.setTextColor(textColor)
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if applying a value throws.
            typedArray.recycle()
        }
    }

    /**
     * Pass in a [Person], [Roster], or a url.
     */
    fun bind(obj: Any?, transformation: CircleTransformation = getDefaultTheme()) {
        // Both stay empty for types not matched below, so such input takes the initials path with
        // an empty name.
        var imageUrl: String? = ""
        var name: String? = ""

        if (obj is String) {
            imageUrl = obj
        } else if (obj is Teacher) {
            imageUrl = obj.avatar
            name = getFullName(obj)
        } else if (obj is Student) {
            imageUrl = obj.avatar
            name = getFullName(obj)
        } else if (obj is Caregiver) {
            imageUrl = obj.avatar
            name = getFullName(obj)
        } else if (obj is Roster?) {
            imageUrl = obj?.avatar
            name = obj?.name
        } else if (obj is Me?) {
            imageUrl = obj?.avatar
            name = obj?.getFullName()
        } else if (obj is Attendee?) {
            imageUrl = obj?.avatar
            name = obj?.displayName
        } else if (obj is Profile?) {
            imageUrl = obj?.avatar
            name = obj?.getFullName()
        }
        // The URL is rewritten by mediumImageUrl before validation, so the check below applies to
        // the rewritten value.
        imageUrl = imageUrl.mediumImageUrl()

        // Only a non-empty string matching the platform web URL pattern is loaded; a String obj
        // that is not a URL shows initials built from an empty name.
        if (!TextUtils.isEmpty(imageUrl) &&
                Patterns.WEB_URL.matcher(imageUrl).matches()) {

            imageView.setVisibility(View.VISIBLE)
            initialsTextView.setVisibility(View.GONE)

            val creator = Picasso.get().load(imageUrl)
            creator.placeholder(R.drawable.ic_profile_placeholder)
            creator.transform(transformation)
            // fit defers the load until the image view is measured and scales the image to its
            // bounds.
            creator.fit()

            creator.into(imageView)
        } else {
            // Only the red theme recolors the initials; other themes keep whatever color is
            // already set, including one left from an earlier bind.
            if (ThemeColor.RED == transformation.color) {
                initialsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.coral))
            }
            initialsTextView.text = capitalizeInitials(name ?: "")
            initialsTextView.setVisibility(View.VISIBLE)
            imageView.setVisibility(View.GONE)
        }
    }

    /**
     * Makes the same image-or-initials choice as bind, but the caller supplies the name and any
     * Picasso Transformation, and the initials color is never changed.
     */
    fun bindUrl(url: String?, name: String?, transformation: Transformation) {
        if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {

            imageView.setVisibility(View.VISIBLE)
            initialsTextView.setVisibility(View.GONE)

            val creator = Picasso.get().load(url)
            creator.placeholder(R.drawable.ic_profile_placeholder)
            creator.transform(transformation)
            creator.fit()

            creator.into(imageView)
        } else {
            initialsTextView.text = capitalizeInitials(name)
            initialsTextView.setVisibility(View.VISIBLE)
            imageView.setVisibility(View.GONE)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, unsetValue)
    }

    /**
     * Shows a bitmap directly and hides the initials; no Picasso request is made.
     */
    fun setImageBitmap(bitmap: Bitmap?) {
        imageView.setVisibility(View.VISIBLE)
        initialsTextView.setVisibility(View.GONE)
        imageView.setImageBitmap(bitmap)
    }

    fun setImageResource(resId: Int) {
        imageView.setVisibility(View.VISIBLE)
        initialsTextView.setVisibility(View.GONE)
        imageView.setImageResource(resId)
    }

}
