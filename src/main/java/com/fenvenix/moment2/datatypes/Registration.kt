/*
 * Holds a registration's availability status, membership status and remaining capacity, read from
 * JSON through Gson and passed as a Parcelable. Enums cross the parcel as ordinals, with -1
 * marking null, so reader and writer rely on the same enum declaration order.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A Registration model.
 */
data class Registration(
    @SerializedName("availability_status")
    var availabilityStatus: AvailabilityStatus?,

    @SerializedName("membership_status")
    var membershipStatus: MembershipStatus?,

    @SerializedName("remaining_capacity")
    var remainingCapacity: String? = ""
) : Parcelable {
    /**
     * An ordinal of -1 turns back into null. Any other value indexes values(), so an ordinal
     * outside the enum's range throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { ord -> if (ord >= 0) AvailabilityStatus.values()[ord] else null },
        parcel.readInt().let { ord -> if (ord >= 0) MembershipStatus.values()[ord] else null },
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(availabilityStatus?.ordinal ?: -1)
        parcel.writeInt(membershipStatus?.ordinal ?: -1)
        // remainingCapacity defaults to an empty string, yet a null written here reads back as
        // null.
        parcel.writeString(remainingCapacity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Registration> {
        override fun createFromParcel(parcel: Parcel): Registration {
            return Registration(parcel)
        }

        override fun newArray(size: Int): Array<Registration?> {
            return arrayOfNulls(size)
        }
    }
}
