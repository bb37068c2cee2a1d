/*
 * Carries a chat's membership and thread tokens, from JSON or through a Parcel; writeToParcel and
 * the Parcel constructor handle the two strings in the same order, and either may be null.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ChatTokens(
    @SerializedName("membership") val membership: String?,
    @SerializedName("thread") val thread: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Membership goes first; swapping these writes without swapping the reads would exchange
        // the two tokens on unparcel.
        parcel.writeString(membership)
        parcel.writeString(thread)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatTokens> {
        override fun createFromParcel(parcel: Parcel): ChatTokens {
            return ChatTokens(parcel)
        }

        override fun newArray(size: Int): Array<ChatTokens?> {
            return arrayOfNulls(size)
        }
    }
}
