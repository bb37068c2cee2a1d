/*
 * Holds one page of comments with a total count and a next link, and implements Parcelable by hand
 * so the page can be written to and rebuilt from a Parcel.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import android.os.Parcel
import android.os.Parcelable

import com.fenvenix.moment2.datatypes.Comment

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class CommentsResponseClass(
    val count: Int = 0,
    val next: String?,
    @SerializedName("results")
    var comments: List<Comment>?
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them (count, next, then the comment
     * list), so changing the order on either side corrupts the result.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.createTypedArrayList(parcelableCreator<Comment>())
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
        dest.writeString(next)
        // A null list is written so that createTypedArrayList reads it back as null.
        dest.writeTypedList(comments)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommentsResponseClass> =
            object : Parcelable.Creator<CommentsResponseClass> {
                override fun createFromParcel(source: Parcel): CommentsResponseClass {
                    return CommentsResponseClass(source)
                }

                override fun newArray(size: Int): Array<CommentsResponseClass?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
