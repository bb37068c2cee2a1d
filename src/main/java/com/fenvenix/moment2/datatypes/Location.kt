/*
 * Gson-mapped location with an optional address, coordinates and school id. It passes between
 * Android components as a Parcelable whose read and write orders match field for field.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Location(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("address")
        val address: String? = null,
        @SerializedName("coordinates")
        val coordinate: Coordinate? = null,
        @SerializedName("school")
        val schoolId: Int? = null
): Parcelable {
  /**
   * readValue with "as? Int" restores schoolId as null when null was written, which readInt could
   * not express.
   */
  constructor(parcel: Parcel) : this(
          parcel.readInt(),
          parcel.readString(),
          parcel.readString(),
          parcel.readParcelable(Coordinate::class.java.classLoader),
          parcel.readValue(Int::class.java.classLoader) as? Int) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    parcel.writeString(name)
    parcel.writeString(address)
    parcel.writeParcelable(coordinate, flags)
    parcel.writeValue(schoolId)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Naming the companion CREATOR yields the static CREATOR field that Android needs to unparcel a
   * Location.
   */
  companion object CREATOR : Parcelable.Creator<Location> {
    override fun createFromParcel(parcel: Parcel): Location {
      return Location(parcel)
    }

    override fun newArray(size: Int): Array<Location?> {
      return arrayOfNulls(size)
    }
  }
}
