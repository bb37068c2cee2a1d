/*
 * Models a student that Gson parses from JSON and that passes between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must stay in lockstep. The nullable id,
 * memberships and family each get an int flag first, 1 for present and 0 for null. The reader then
 * takes the fields in exactly the order they were written.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Student (
	@SerializedName("id")
	var id: Int? = null,
	@SerializedName("first_name")
	var firstName: String? = null,
	@SerializedName("last_name")
	var lastName: String? = null,
	@SerializedName("avatar")
	var avatar: String? = null,
	@SerializedName("gender")
	val gender: String? = null,
	@SerializedName("birth_date")
	var birthDate: String? = null,
	@SerializedName("memberships")
	var memberships: ArrayList<Membership>? = null,
	@SerializedName("can_authenticated_user_update")
	val canAuthenticatedUserUpdate: Boolean = false,
	@SerializedName("family")
	var family: Family? = null,
	@SerializedName("roster_registration_status")
	val rosterRegistrationStatus: String? = null
) : Person(), Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (id != null) {
			parcel.writeInt(1)
			parcel.writeInt(id!!)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(firstName)
		parcel.writeString(lastName)
		parcel.writeString(avatar)
		parcel.writeString(gender)
		parcel.writeString(birthDate)
		if (memberships != null) {
			parcel.writeInt(1)
			// The count goes before the items so the reader knows how many Membership entries
			// follow; for example, two memberships write 1, 2, then each item.
			parcel.writeInt(memberships!!.size)
			for (membership in memberships!!) {
				membership.writeToParcel(parcel, 0)
			}
		} else {
			parcel.writeInt(0)
		}
		// The Boolean is stored as an int, and the reader turns any nonzero value back into true.
		parcel.writeInt(if (canAuthenticatedUserUpdate) 1 else 0)
		if (family != null) {
			parcel.writeInt(1)
			family!!.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(rosterRegistrationStatus)
	}

	companion object CREATOR : Parcelable.Creator<Student> {
		override fun createFromParcel(parcel: Parcel): Student {
			return Student(
				if (parcel.readInt() != 0) parcel.readInt() else null,
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				if (parcel.readInt() != 0) {
					arrayListOf<Membership>().apply {
						// The count is read once, when the range is built, before any item is
						// parsed, so it is not read again on each pass through the loop.
						for (i in 0 until parcel.readInt()) {
							add(Membership.CREATOR.createFromParcel(parcel))
						}
					}
				} else {
					null
				},
				parcel.readInt() != 0,
				if (parcel.readInt() != 0) {
					Family.createFromParcel(parcel)
				} else {
					null
				},
				parcel.readString()
			)
		}

		override fun newArray(size: Int): Array<Student?> {
			return arrayOfNulls(size)
		}
	}
}
