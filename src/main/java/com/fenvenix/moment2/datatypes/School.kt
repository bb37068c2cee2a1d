/*
 * Holds a school record that Gson fills from JSON by the serialized names, and passes it between
 * Android components as a Parcelable. The parcel constructor reads the fields in the same order
 * that writeToParcel writes them, and CREATOR rebuilds instances from that stream.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class School(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("name")
    val name: String?,
    @SerializedName("slug")
    val slug: String?,
    @SerializedName("can_use_communication_and_management")
    val canUseCommunicationAndManagement: Boolean?
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(slug)
        // writeValue records null apart from false, so the constructor's readValue with a safe
        // cast gives back null, true or false as written.
        parcel.writeValue(canUseCommunicationAndManagement)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<School> {
        override fun createFromParcel(parcel: Parcel): School {
            return School(parcel)
        }

        override fun newArray(size: Int): Array<School?> {
            return arrayOfNulls(size)
        }
    }
}
