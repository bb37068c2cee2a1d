/*
 * Invitation record holding the member's name and the contact's name and email, mapped from JSON
 * keys and parcelled as a Parcelable. writeToParcel writes the id and then five strings in
 * declaration order. Creator reads them back by position only, so reordering either side silently
 * swaps the fields.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MembershipInvitation(
    @SerializedName("id") val id: Int,
    @SerializedName("member_first_name") val firstName: String?,
    @SerializedName("member_last_name") val lastName: String?,
    @SerializedName("contact_first_name") val contactFirstName: String?,
    @SerializedName("contact_last_name") val contactLastName: String?,
    @SerializedName("contact_email") val contactEmail: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(contactFirstName)
        parcel.writeString(contactLastName)
        parcel.writeString(contactEmail)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<MembershipInvitation> {
        /**
         * The arguments are read in constructor parameter order, which matches the write order
         * because Kotlin evaluates arguments left to right.
         */
        override fun createFromParcel(parcel: Parcel): MembershipInvitation {
            return MembershipInvitation(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MembershipInvitation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MembershipInvitation> = Creator()
    }
}
