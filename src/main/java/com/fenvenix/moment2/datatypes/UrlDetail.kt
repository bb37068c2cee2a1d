/*
 * Carries a link preview's URL, thumbnail, description and title. Only the thumbnail is mapped to
 * a differently named JSON key, and all four strings are parcelled by hand.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class UrlDetail(
        val url: String? = null,
        @SerializedName("thumbnail_url") val thumbnail: String? = null,
        val description: String? = null,
        val title: String? = null
) : Parcelable {
    /**
     * Must read in exactly the order writeToParcel writes: url, thumbnail, description, title.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(url)
        writeString(thumbnail)
        writeString(description)
        writeString(title)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by reflection when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UrlDetail> = object : Parcelable.Creator<UrlDetail> {
            override fun createFromParcel(source: Parcel): UrlDetail = UrlDetail(source)
            override fun newArray(size: Int): Array<UrlDetail?> = arrayOfNulls(size)
        }
    }
}
