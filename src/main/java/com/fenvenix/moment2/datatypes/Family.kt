/*
 * Holds a family's caregivers and students with the signed-in user's permissions, filled by Gson
 * and passed through an Android Parcel. Each nullable field is written as a presence flag, 1 or 0,
 * followed by its value. Each list also adds its size before its items, and createFromParcel reads
 * everything back in the same order.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Family(
  @SerializedName("id") val id: Int?,
  @SerializedName("name") var name: String,
  @SerializedName("contacts") val caregivers: List<Caregiver>? = null,
  @SerializedName("members") val students: List<Student>? = null,
  @SerializedName("authenticated_user_can_delete") val canDelete: Boolean? = false,
  @SerializedName("authenticated_user_can_leave") val canLeave: Boolean? = false,
  @SerializedName("is_primary_caregiver") val isPrimary: Boolean? = false
) : ProfileItem(), Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    id?.let {
      parcel.writeInt(1)
      parcel.writeInt(id)
    } ?: parcel.writeInt(0)

    parcel.writeString(name)

    // Items are written inline with flags 0, so the reader must know the element type and count;
    // an empty list writes flag 1 and size 0.
    caregivers?.let {
      parcel.writeInt(1)
      parcel.writeInt(it.size)
      caregivers.forEach {
        it.writeToParcel(parcel, 0)
      }
    } ?: parcel.writeInt(0)

    students?.let {
      parcel.writeInt(1)
      parcel.writeInt(it.size)
      students.forEach {
        it.writeToParcel(parcel, 0)
      }
    } ?: parcel.writeInt(0)

    // A parcel can restore these three as null even though the constructor defaults them to false.
    canDelete?.let {
      parcel.writeInt(1)
      parcel.writeInt(if (canDelete) 1 else 0)
    } ?: parcel.writeInt(0)

    canLeave?.let {
      parcel.writeInt(1)
      parcel.writeInt(if (canLeave) 1 else 0)
    } ?: parcel.writeInt(0)

    isPrimary?.let {
      parcel.writeInt(1)
      parcel.writeInt(if (isPrimary) 1 else 0)
    } ?: parcel.writeInt(0)
  }

  /**
   * Returns the first caregiver whose profileId matches, or null when none matches or caregivers
   * is null.
   */
  fun findMe(profileId: Int): Caregiver? {
    return caregivers?.firstOrNull {
      it.profileId == profileId
    }
  }

  companion object CREATOR : Parcelable.Creator<Family> {
    override fun createFromParcel(parcel: Parcel): Family {
      val id: Int?
      id = if (parcel.readInt() != 0) parcel.readInt() else null
      val name = parcel.readString()
      val caregivers: ArrayList<Caregiver>?
      caregivers = if (parcel.readInt() != 0) {
        val size = parcel.readInt()
        var count = size
        ArrayList<Caregiver>(size).apply {
          // Reads exactly the stored size; with size 0 the loop is skipped and an empty list, not
          // null, is returned.
          while (count != 0) {
            add(Caregiver.createFromParcel(parcel))
            count--
          }
        }
      } else {
        null
      }

      val students: ArrayList<Student>?
      students = if (parcel.readInt() != 0) {
        val size = parcel.readInt()
        var count = size
        ArrayList<Student>(size).apply {
          while (count != 0) {
            add(Student.createFromParcel(parcel))
            count--
          }
        }
      } else {
        null
      }

      val canDelete = if (parcel.readInt() != 0) parcel.readInt() != 0 else null

      val canLeave = if (parcel.readInt() != 0) parcel.readInt() != 0 else null

      val isPrimary = if (parcel.readInt() != 0) parcel.readInt() != 0 else null

      return Family(id, name, caregivers, students, canDelete, canLeave, isPrimary)
    }

    override fun newArray(size: Int): Array<Family?> {
      return arrayOfNulls(size)
    }
  }
}
