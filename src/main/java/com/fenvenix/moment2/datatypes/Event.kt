/*
 * Models a scheduled event that Gson fills from JSON and that Android can pass between components
 * as a Parcelable. writeToParcel flattens the fields into a Parcel in one fixed order, and
 * Creator.createFromParcel reads them back in exactly that order, so the two methods must change
 * together. Nullable lists and primitives are framed with a leading presence int, so null survives
 * the round trip distinct from an empty list or false.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Event(
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("description") val description: String?,
        @SerializedName("rosters") val rosters: List<Roster>?,

        @SerializedName("dates") val dates: List<EventDate>?,
        @SerializedName("recurrings") val recurrings: List<Recurring>?,
        @SerializedName("recurring_date_range") val recurringDateRange: TimeRange?,
        @SerializedName("is_weekly_recurring") val isWeeklyRecurring: Boolean?,

        @SerializedName("is_holiday") val isHoliday: Boolean?,
        @SerializedName("is_cancelled") val isCancelled: Boolean?,
        @SerializedName("school_id") val schoolId: Int?
) : Parcelable {

    // All-day when some recurrence is not explicitly marked as timed, or some date carries a date range
    fun isAllDayEvent() = recurrings?.firstOrNull { it.isAllDay != false } != null
            || dates?.firstOrNull { it.dateRange != null } != null

    /**
     * Each nullable field becomes either a lone 0, or a 1 followed by its value; lists also put a
     * size int before their elements, so an empty list writes 1, 0 while null writes just 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)

        if(rosters != null) {
            parcel.writeInt(1)
            parcel.writeInt(rosters.size)
            for (roster in rosters) {
                // Each roster is written directly with no class name before it, which is why the
                // reader must use Roster.CREATOR rather than readParcelable.
                roster.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        if(dates != null) {
            parcel.writeInt(1)
            parcel.writeInt(dates.size)
            for (date in dates) {
                // writeParcelable stores the class name before each date's data, matching
                // readParcelable in createFromParcel.
                parcel.writeParcelable(date, flags)
            }
        } else {
            parcel.writeInt(0)
        }

        if(recurrings != null) {
            parcel.writeInt(1)
            parcel.writeInt(recurrings.size)
            for (recurring in recurrings) {
                parcel.writeParcelable(recurring, flags)
            }
        } else {
            parcel.writeInt(0)
        }

        // No presence flag here, because writeParcelable itself records a null reference and
        // readParcelable returns null for it.
        parcel.writeParcelable(recurringDateRange, flags)

        if(isWeeklyRecurring != null) {
            parcel.writeInt(1)
            // Booleans go out as ints: false is written as 1 then 0, and null as a lone 0.
            parcel.writeInt(if(isWeeklyRecurring) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if(isHoliday != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(isHoliday) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if(isCancelled != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(isCancelled) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if(schoolId != null) {
            parcel.writeInt(1)
            parcel.writeInt(schoolId)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<Event> {
        /**
         * Reads values in exactly the order writeToParcel wrote them; a mismatch would shift every
         * later read onto the wrong data.
         */
        override fun createFromParcel(parcel: Parcel): Event {
            val id = parcel.readString()
            val name = parcel.readString()
            val description = parcel.readString()

            // A nonzero flag means a list follows; the next int is its size, used both to presize
            // the list and to count reads.
            val rosters = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<Roster>(size)
                repeat(size) { list.add(Roster.CREATOR.createFromParcel(parcel) as Roster) }
                list
            } else {
                null
            }

            val dates = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<EventDate>(size)
                // The Event class loader lets readParcelable resolve the EventDate class named in
                // the stream.
                repeat(size) { list.add(parcel.readParcelable<EventDate>(Event::class.java.classLoader) as EventDate) }
                list
            } else {
                null
            }

            val recurrings = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<Recurring>(size)
                repeat(size) { list.add(parcel.readParcelable<Recurring>(Event::class.java.classLoader) as Recurring) }
                list
            } else {
                null
            }

            val recurringDateRange = parcel.readParcelable<TimeRange>(Event::class.java.classLoader)
            // Reading 1 then 0 gives false, while a lone 0 yields null without consuming a second
            // int.
            val isWeeklyRecurring = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            val isHoliday = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            val isCancelled = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            val schoolId = if (parcel.readInt() != 0) parcel.readInt() else null

            return Event(
                    id = id,
                    name = name,
                    description = description,
                    rosters = rosters,
                    dates = dates,
                    recurrings = recurrings,
                    recurringDateRange = recurringDateRange,
                    isWeeklyRecurring = isWeeklyRecurring,
                    isHoliday = isHoliday,
                    isCancelled = isCancelled,
                    schoolId = schoolId
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<Event>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Event> = Creator()
    }
}
