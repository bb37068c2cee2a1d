/*
 * Models a caregiver account read from JSON through Gson field names and passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor form one
 * hand-written format, so they must write and read the same fields in the same order. Nullable
 * Ints and the members list are each preceded by a 1 or 0 presence flag. Nested students reuse
 * their own parcel format, and the CREATOR companion is what Android calls to rebuild instances.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Caregiver(
    @SerializedName("id") override var id: Int? = null,
    @SerializedName("first_name") override var firstName: String? = null,
    @SerializedName("last_name") override var lastName: String? = null,
    @SerializedName("avatar") override var avatar: String? = null,
    @SerializedName("background_image") override val backgroundImage: String? = null,
    @SerializedName("thread") override val thread: String? = null,
    @SerializedName("profile_id") val profileId: Int? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("role") var role: String? = null,
    @SerializedName("common_roster_names") val commonRosterNames: List<String>? = null,
    @SerializedName("known_member_names") val knownMemberNames: List<String>? = null,
    @SerializedName("members") val members: List<Student>? = null
) : MomentUser(), Parcelable {
    /**
     * These two flags are declared in the body, so they are not parceled, not passed to copy and
     * not part of equals or hashCode; an unparceled instance always starts with both false.
     */
    var isAssigned = false
    var isPaymentProvider = false

    /**
     * Reads fields in exactly the order writeToParcel writes them; for the id, a 0 flag yields
     * null, otherwise the next Int is the value, e.g. 1 then 42 gives id 42.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.createStringArrayList(),
        // Members are written as a presence flag, a count, then each student in turn
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            ArrayList<Student>(size).also { list ->
                repeat(size) {
                    list.add(Student.CREATOR.createFromParcel(parcel) as Student)
                }
            }
        } else null
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is a mutable property, so the compiler won't smart-cast it and the non-null assertion
        // is needed after the check.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(avatar)
        parcel.writeString(backgroundImage)
        parcel.writeString(thread)
        if (profileId != null) {
            parcel.writeInt(1)
            parcel.writeInt(profileId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(email)
        parcel.writeString(phoneNumber)
        parcel.writeString(type)
        parcel.writeString(role)
        // A null list is written so that createStringArrayList reads it back as null rather than
        // as an empty list.
        parcel.writeStringList(commonRosterNames)
        parcel.writeStringList(knownMemberNames)
        if (members != null) {
            parcel.writeInt(1)
            parcel.writeInt(members.size)

            for (m in members) {
                m.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Caregiver> {
        override fun createFromParcel(parcel: Parcel): Caregiver {
            return Caregiver(parcel)
        }

        override fun newArray(size: Int): Array<Caregiver?> {
            return arrayOfNulls(size)
        }
    }
}
