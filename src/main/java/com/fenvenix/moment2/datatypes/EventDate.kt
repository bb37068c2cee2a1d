/*
 * Holds one event occurrence with an optional time range and date range, mapped by Gson and passed
 * through Parcels. The secondary constructor reads id, timeRange and dateRange in the same order
 * writeToParcel writes them, and the companion CREATOR hands each Parcel to that constructor.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventDate(
        @SerializedName("id") val id: String?,
        @SerializedName("time_range") val timeRange: TimeRange? = null,
        @SerializedName("date_range") val dateRange: TimeRange? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(TimeRange::class.java.classLoader),
            parcel.readParcelable(TimeRange::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(timeRange, flags)
        parcel.writeParcelable(dateRange, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that readParcelable
     * needs to rebuild an EventDate.
     */
    companion object CREATOR : Parcelable.Creator<EventDate> {
        override fun createFromParcel(parcel: Parcel): EventDate {
            return EventDate(parcel)
        }

        override fun newArray(size: Int): Array<EventDate?> {
            return arrayOfNulls(size)
        }
    }
}
