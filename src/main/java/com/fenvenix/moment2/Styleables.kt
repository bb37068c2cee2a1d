/*
 * Exposes five custom views' R.styleable arrays as JVM static fields through @JvmField, so Java
 * reads them as plain static arrays.
 */
package com.fenvenix.moment2

/**
 * The custom views' attribute arrays (res/values/attrs.xml), read by index.
 */
object Styleables {
    @JvmField val CustomToolbar: IntArray = R.styleable.CustomToolbar
    @JvmField val CustomButton: IntArray = R.styleable.CustomButton
    @JvmField val MessageBoxView: IntArray = R.styleable.MessageBoxView
    @JvmField val PROFILE_IMAGE_VIEW: IntArray = R.styleable.ProfileImageView
    @JvmField val MAX_HEIGHT_SCROLL_VIEW: IntArray = R.styleable.MaxHeightScrollView
}
