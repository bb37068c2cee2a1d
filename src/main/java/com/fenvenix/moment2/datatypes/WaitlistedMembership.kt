/*
 * Wraps a possibly null Student on a waitlist and parcels it as a nested Parcelable.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

data class WaitlistedMembership(
        val student: Student? = null
) : Parcelable {
    /**
     * Passing Student's class loader lets readParcelable find Student's CREATOR, and a null
     * student written earlier reads back as null.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<Student>(Student::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Flags 0 passes no PARCELABLE_WRITE_RETURN_VALUE hint to the student's own writeToParcel.
        writeParcelable(student, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WaitlistedMembership> =
                object : Parcelable.Creator<WaitlistedMembership> {
                    override fun createFromParcel(source: Parcel): WaitlistedMembership =
                            WaitlistedMembership(source)
                    override fun newArray(size: Int): Array<WaitlistedMembership?> = arrayOfNulls(size)
                }
    }
}
