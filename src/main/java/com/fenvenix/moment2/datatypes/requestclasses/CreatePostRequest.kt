/*
 * Describes a post to be created, with JSON keys set by Gson annotations, and makes it Parcelable
 * so it can pass between Android components. The Parcel constructor and writeToParcel must stay in
 * step: fields go in one fixed order, and each nullable list and the video id is preceded by a 1
 * or 0 presence flag, so changing one side alone shifts every field read after it.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import android.os.Parcel
import android.os.Parcelable

import com.fenvenix.moment2.datatypes.UrlDetail

import com.google.gson.annotations.SerializedName

data class CreatePostRequest(
    @SerializedName("subject")      private val subject: String? = null,
    @SerializedName("body")         private val body   : String? = null,
    @SerializedName("image")        var image : String? = null,
    @SerializedName("url_details")  private val urlDetail : UrlDetail? = null,
    @SerializedName("rosters")      val rosters: List<Int>? = null,
    @SerializedName("video")        private val videoId: Int? = null,
    @SerializedName("images")       private val images: List<Int>? = null,
    @SerializedName("is_important") private val isImportant: Boolean = false

) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, and resolves the UrlDetail with
     * this class's class loader.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(CreatePostRequest::class.java.classLoader),
            if (parcel.readInt() != 0) {
                // A nonzero flag means a list follows: first its size, then that many ints.
                val l = parcel.readInt()
                ArrayList<Int>(l).apply {
                    for (i in 0 until l) {
                        add(parcel.readInt())
                    }
                }
            } else {
                null
            },
            if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            },
            if (parcel.readInt() != 0) {
                val l = parcel.readInt()
                ArrayList<Int>(l).apply {
                    for (i in 0 until l) {
                        add(parcel.readInt())
                    }
                }
            } else {
                null
            },
            parcel.readInt() != 0
    )

    /**
     * Example: rosters [4, 9] writes 1, 2, 4, 9, while null rosters writes only 0, so the reader
     * knows whether a size follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subject)
        parcel.writeString(body)
        parcel.writeString(image)
        parcel.writeParcelable(urlDetail, flags)
        rosters?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { int -> parcel.writeInt(int) }
        } ?: run {
            parcel.writeInt(0)
        }
        videoId ?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        images?.let {

            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach {
                parcel.writeInt(it)
            }
        } ?: run {
            parcel.writeInt(0)
        }
        // The Boolean travels as 1 or 0 because it is read back as readInt() != 0.
        parcel.writeInt(if (isImportant) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the Parcelable machinery can find it; newArray returns an
     * array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<CreatePostRequest> {
        override fun createFromParcel(parcel: Parcel): CreatePostRequest {
            return CreatePostRequest(parcel)
        }

        override fun newArray(size: Int): Array<CreatePostRequest?> {
            return arrayOfNulls(size)
        }
    }
}
