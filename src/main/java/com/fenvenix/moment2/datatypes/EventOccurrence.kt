/*
 * Holds one calendar occurrence parsed from JSON by Gson through the SerializedName keys, derives
 * its category from the attached event, and writes itself to an Android Parcel and back.
 * writeToParcel and createFromParcel must handle the same fields in the same order. Each nullable
 * primitive and the event are preceded by an int flag: 1 when present, 0 when null.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.fenvenix.moment2.modules.events.EventType

import com.google.gson.annotations.SerializedName

data class EventOccurrence(
  @SerializedName("id") val id: String?,
  @SerializedName("name") val name: String?,
  @SerializedName("school_name") val schoolName: String?,
  @SerializedName("description") val description: String?,
  @SerializedName("location") val location: Location?,
  @SerializedName("time_range") val timeRange: TimeRange?,
  @SerializedName("event") val event: Event?,
  @SerializedName("can_authenticated_user_update") val canAuthUserUpdate: Boolean?,
  @SerializedName("overlaps_with_holiday") val overlapsWithHoliday: Boolean?,
  @SerializedName("day_number") val dayNumber: Int?,
  @SerializedName("day_count") val dayCount: Int?,
  @SerializedName("is_all_day") val isAllDay: Boolean?,
  @SerializedName("attendees") val attendees: List<Attendee>? = null
) : Parcelable {

  /**
   * Checks run in priority order, so an event that is both a holiday and weekly recurring counts
   * as HOLIDAY, and a missing event falls through to SINGLE.
   */
  val type: EventType
    get() {
      if (event?.isHoliday == true) return EventType.HOLIDAY
      if (event?.isWeeklyRecurring == true) return EventType.WEEKLY_REPEATING
      // Null dates count as zero, so only two or more dates make REPEATING, and a single date
      // stays SINGLE.
      if ((event?.dates?.size ?: 0) > 1) return EventType.REPEATING

      return EventType.SINGLE
    }

  /**
   * Declared in the body rather than the constructor, so it is left out of the generated equals,
   * hashCode, copy and toString and is never parcelled; a restored copy has it null.
   */
  var occurrenceDate: String? = null

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    parcel.writeString(id)
    parcel.writeString(name)
    parcel.writeString(schoolName)
    parcel.writeString(description)
    parcel.writeParcelable(location, flags)
    parcel.writeParcelable(timeRange, flags)

    // The event is written inline without its class name, which is why the reader calls
    // Event.CREATOR directly after the flag.
    event?.let {
      parcel.writeInt(1)
      event.writeToParcel(parcel, 0)
    } ?: parcel.writeInt(0)

    canAuthUserUpdate?.let {
      parcel.writeInt(1)
      parcel.writeInt(if (canAuthUserUpdate) 1 else 0)
    } ?: parcel.writeInt(0)

    overlapsWithHoliday?.let {
      parcel.writeInt(1)
      parcel.writeInt(if (overlapsWithHoliday) 1 else 0)
    } ?: parcel.writeInt(0)

    dayNumber?.let {
      parcel.writeInt(1)
      parcel.writeInt(dayNumber)
    } ?: parcel.writeInt(0)

    dayCount?.let {
      parcel.writeInt(1)
      parcel.writeInt(dayCount)
    } ?: parcel.writeInt(0)

    isAllDay?.let {
      parcel.writeInt(1)
      parcel.writeInt(if (isAllDay) 1 else 0)
    } ?: parcel.writeInt(0)
    // A null list is written as length -1, which createTypedArrayList turns back into null.
    parcel.writeTypedList(attendees)
  }

  companion object CREATOR : Parcelable.Creator<EventOccurrence> {
    override fun createFromParcel(parcel: Parcel): EventOccurrence {
      // For example, a 0 flag before dayNumber yields null and consumes no value int, keeping
      // later reads aligned.
      return EventOccurrence(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(EventOccurrence::class.java.classLoader),
        parcel.readParcelable(EventOccurrence::class.java.classLoader),
        if (parcel.readInt() != 0) Event.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.createTypedArrayList(Attendee.CREATOR)
      )
    }

    override fun newArray(size: Int): Array<EventOccurrence?> {
      return arrayOfNulls(size)
    }
  }
}
