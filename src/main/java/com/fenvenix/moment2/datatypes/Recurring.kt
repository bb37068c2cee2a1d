/*
 * Holds one recurring weekly time interval, read from JSON through the Gson field names and passed
 * between Android components as a Parcelable. writeToParcel and the parcel constructor must handle
 * the fields in the same order: id, weekDay, startTime, endTime, isAllDay.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Recurring(
    // ID of the recurring time interval
    @SerializedName("id")
    val id: String?= null,

    // Day of the week
    @SerializedName("week_day")
    val weekDay: Int?,

    @SerializedName("start_time")
    val startTime: String?,

    @SerializedName("end_time")
    val endTime: String?,

    // Is true if entire day.
    @SerializedName("is_all_day")
    val isAllDay: Boolean? = false
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null written by
     * writeValue comes back as null, and the as? casts keep it null rather than failing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeValue(weekDay)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeValue(isAllDay)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Recurring> {
        override fun createFromParcel(parcel: Parcel): Recurring {
            return Recurring(parcel)
        }

        override fun newArray(size: Int): Array<Recurring?> {
            return arrayOfNulls(size)
        }
    }
}
