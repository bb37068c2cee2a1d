/*
 * Hand-written Parcelable for a nullable id and image string, where writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

data class PostImage(
    val id: Int?,
    val image: String?
) : Parcelable {
    /**
     * readValue gives null when a null id was written, and the safe cast keeps it null instead of
     * throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostImage> {
        override fun createFromParcel(parcel: Parcel): PostImage {
            return PostImage(parcel)
        }

        override fun newArray(size: Int): Array<PostImage?> {
            return arrayOfNulls(size)
        }
    }
}
