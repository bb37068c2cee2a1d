/*
 * Wraps an id string and a Bitmap as a parcelable photo item that is written as the id and then
 * the bitmap.
 */
package com.fenvenix.moment2.squarecamera

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class BitmapPhotoItem(val id: String, val bitmap: Bitmap)
    : PhotoItem(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        bitmap.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BitmapPhotoItem> {
        override fun createFromParcel(parcel: Parcel): BitmapPhotoItem {
            // The read order must match writeToParcel, with the id first and then the bitmap.
            return BitmapPhotoItem(parcel.readString()!!, Bitmap.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<BitmapPhotoItem?> {
            return arrayOfNulls(size)
        }
    }

}
