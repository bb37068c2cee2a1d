/*
 * Holds a date range as its raw lower and upper strings and exposes each one as a Joda LocalDate
 * on request. It parcels the two strings by hand.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.fenvenix.moment2.utils.parseLocalDate

import com.google.gson.annotations.SerializedName

import org.joda.time.LocalDate

data class TimeRange(
        @SerializedName("lower") val lower: String?,
        @SerializedName("upper") val upper: String?
) : Parcelable {

    /**
     * Reads the strings in the order writeToParcel writes them, so swapping either side would swap
     * lower and upper.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
    )

    /**
     * Parsed again on every access rather than cached, so it always reflects the stored string.
     */
    val lowerAsDate: LocalDate?
        get() = lower.parseLocalDate()

    val upperAsDate: LocalDate?
        get() = upper.parseLocalDate()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lower)
        parcel.writeString(upper)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeRange> {
        override fun createFromParcel(parcel: Parcel): TimeRange {
            return TimeRange(parcel)
        }

        override fun newArray(size: Int): Array<TimeRange?> {
            return arrayOfNulls(size)
        }
    }
}
