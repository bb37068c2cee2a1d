/*
 * A Parcelable with no fields, so the parcel round trip carries no data.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

class NonMembershipPayment(

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NonMembershipPayment> = object : Parcelable.Creator<NonMembershipPayment> {
            override fun createFromParcel(source: Parcel): NonMembershipPayment {
                // Nothing is read from source because writeToParcel writes nothing; each read
                // yields a new, empty instance.
                return NonMembershipPayment()
            }

            override fun newArray(size: Int): Array<NonMembershipPayment?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No state to write
    }

    override fun describeContents(): Int {
        return 0
    }
}
