/*
 * Gallery entry with an image Uri plus selected and edited flags, parcelled as the Uri followed by
 * two ints where nonzero means true.
 */
package com.fenvenix.moment2.squarecamera

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Data-class equality compares the path and both flags, so removing an item from a list matches
 * only when the flags agree too.
 */
data class GalleryItem(
    val path: Uri,
    var isSelected: Boolean = false,
    var isEdited: Boolean = false
) : PhotoItem(), Parcelable {

    /**
     * Alias that returns path.
     */
    val imageUri: Uri
        get() = path

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(path, flags)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isEdited) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GalleryItem> {
        override fun createFromParcel(parcel: Parcel): GalleryItem {
            return GalleryItem(
                path = parcel.readParcelable<Uri>(GalleryItem::class.java.classLoader)!!,
                isSelected = parcel.readInt() != 0,
                isEdited = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<GalleryItem?> {
            return arrayOfNulls(size)
        }
    }


}
