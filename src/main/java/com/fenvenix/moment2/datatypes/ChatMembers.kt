/*
 * Holds a chat's member count and profile list, read from JSON or parceled by hand, with the
 * private constructor reading back the exact sequence that writeToParcel writes, count first.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class ChatMembers(
    @SerializedName("count") val count: Int = 0,
    @SerializedName("results") val members: List<Profile>? = null
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        // Members are written as a presence flag, a count, then each profile in turn
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            ArrayList<Profile>(size).also { list ->
                repeat(size) {
                    // parcelableCreator looks up the Parcelable creator for Profile, which reads
                    // back what each m.writeToParcel call wrote.
                    list.add(parcelableCreator<Profile>().createFromParcel(parcel) as Profile)
                }
            }
        } else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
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

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatMembers> {
        override fun createFromParcel(parcel: Parcel): ChatMembers {
            return ChatMembers(parcel)
        }

        override fun newArray(size: Int): Array<ChatMembers?> {
            return arrayOfNulls(size)
        }
    }
}
