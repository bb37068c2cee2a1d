/*
 * Identifies a video by id, together with its thumbnail and playlist strings, and parcels these by
 * hand in a fixed order.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Video(
        @SerializedName("id") val id: Int,
        @SerializedName("thumbnail") val thumbnail: String?,
        @SerializedName("playlist") val playlist: String?
) : Parcelable {
    /**
     * The id is read first with readInt to match writeInt in writeToParcel, and any mismatch in
     * order would misread both strings.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(thumbnail)
        writeString(playlist)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel): Video = Video(source)
            override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
        }
    }
}
