/*
 * Sealed parent of the parcelable photo kinds, such as GalleryItem and BitmapPhotoItem.
 */
package com.fenvenix.moment2.squarecamera

import android.os.Parcelable

sealed class PhotoItem : Parcelable
