/*
 * Holds a manually entered membership, made up of member and contact names, a contact email and an
 * optional nested Membership. Gson reads it from JSON via the SerializedName keys, and it is
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * id is the only non-nullable property, so it is written with a plain writeInt and has no presence
 * flag.
 */
data class ManualMembership(

    @SerializedName("id")
    val id: Int,

    @SerializedName("member_first_name")
    val firstName: String?,

    @SerializedName("member_last_name")
    val lastName: String?,

    @SerializedName("contact_first_name")
    val contactFirstName: String?,

    @SerializedName("contact_last_name")
    val contactLastName: String?,

    @SerializedName("contact_email")
    val contactEmail: String?,

    @SerializedName("membership")
    val membership: Membership?

): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeInt(this.id)
        dest.writeString(this.firstName)
        dest.writeString(this.lastName)
        dest.writeString(this.contactFirstName)
        dest.writeString(this.contactLastName)
        dest.writeString(this.contactEmail)

        // The nested Membership is preceded by a 1/0 presence int. The reader checks that int
        // before calling Membership.CREATOR on the inline fields that follow.
        if (this.membership != null) {
            dest.writeInt(1)
            this.membership.writeToParcel(dest, 0)
        }
        else{
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<ManualMembership> {
            override fun newArray(size: Int): Array<ManualMembership?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): ManualMembership {
                // Reads run in the exact order of writeToParcel: id, then five strings, then the
                // membership flag and body.
                return ManualMembership(
                    parcel.readInt(), // id
                    parcel.readString(), // first_name
                    parcel.readString(), // last_name
                    parcel.readString(), // contact_first_name
                    parcel.readString(), // contact_last_name
                    parcel.readString(), // email
                    if (parcel.readInt() != 0) Membership.CREATOR.createFromParcel(parcel) else null//membership
                )
            }
        }
    }
}
