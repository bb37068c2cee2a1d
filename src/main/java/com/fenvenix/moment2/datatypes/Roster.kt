/*
 * Models a class roster parsed from JSON by Gson through its SerializedName keys, and carries it
 * between Android components as a Parcelable. writeToParcel and the nested Creator form a matched
 * pair: the writer emits fields in a fixed order, putting a leading 1 or 0 before each nullable
 * Boolean, Double or list, and the reader consumes exactly that sequence back into the
 * constructor. The CREATOR companion field exposes that reader to the framework, and compareTo
 * sorts rosters by name.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class Roster(
        var id: Int = -1,
        @SerializedName("name") var name: String? = "",
        @SerializedName("description") var description: String? = "",
        @SerializedName("avatar") var avatar: String? = "",
        @SerializedName("cover_photo") var cover: String? = "",
        @SerializedName("is_subscribed") var isSubscribed: Boolean? = false,
        @SerializedName("teachers") var teachers: List<Teacher>? = null,
        @SerializedName("school") var school: School? = null,
        @SerializedName("filtered") var filtered: Boolean? = false,
        @SerializedName("unreadPostCount") var unreadPostCount: Int = 0,
        @SerializedName("timestamp") var timestamp: Double? = null,
        @SerializedName("is_started") var isStarted: Boolean? = false,
        @SerializedName("can_authenticated_user_manage") var canAuthenticatedUserManage: Boolean? = false,
        @SerializedName("date_between") var dateBetween: TimeRange? = null,
        @SerializedName("registration") var registration: Registration? = null,
        @SerializedName("is_closed_to_registration") var isClosedToRegistration: Boolean? = false,
        @SerializedName("has_communication") var hasCommunication: Boolean? = null
) : Parcelable, Comparable<Roster> {

    // Active unless the school explicitly disallows it, and only when communication is enabled
    fun isActive(): Boolean {
        // A null school, or a null flag on it, counts as allowed because null != false is true,
        // while a null hasCommunication counts as off.
        return school?.canUseCommunicationAndManagement != false && hasCommunication == true
    }

    /**
     * Orders by name alone, with case-sensitive String comparison, so "Zeta" sorts before "alpha";
     * both names must be non-null or the !! throws.
     */
    override fun compareTo(other: Roster): Int {
        return this.name!!.compareTo(other.name!!)
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every nullable Boolean or Double is written as a presence int followed by its value only
     * when present: null gives a single 0, true gives 1 then 1, false gives 1 then 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(avatar)
        parcel.writeString(cover)

        if (isSubscribed != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isSubscribed!!) 1 else 0)
        } else parcel.writeInt(0)

        // Layout is the presence flag, then the count, then each teacher's fields inline with no
        // class header, so the reader must call Teacher's creator directly and read the same
        // count.
        if (teachers != null) {
            parcel.writeInt(1)
            parcel.writeInt(teachers!!.size)
            teachers!!.map { it.writeToParcel(parcel, 0) }
        } else parcel.writeInt(0)

        // writeParcelable records the class name and accepts null, which is why school needs no
        // separate presence flag.
        parcel.writeParcelable(school, flags)

        if (filtered != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (filtered!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        // Non-null Int, so it is written bare with no presence flag.
        parcel.writeInt(unreadPostCount)

        if( timestamp != null) {
            parcel.writeInt(1)
            parcel.writeDouble(timestamp!!)
        } else {
            parcel.writeInt(0)
        }

        if( isStarted != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(isStarted!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if ( canAuthenticatedUserManage != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (canAuthenticatedUserManage!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeParcelable(dateBetween, flags)
        parcel.writeParcelable( registration, flags )
        if( isClosedToRegistration != null) {
            parcel.writeInt( 1 )
            parcel.writeInt( if (isClosedToRegistration!!) 1 else 0)
        } else {
            parcel.writeInt( 0 )
        }

        if ( hasCommunication != null ) {
            parcel.writeInt( 1 )
            parcel.writeInt( if( hasCommunication!! ) 1 else 0)
        } else {
            parcel.writeInt( 0 )
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering, adding or removing a
     * field on one side without the other shifts every later read.
     */
    class Creator: Parcelable.Creator<Roster> {
        override fun createFromParcel(parcel: Parcel?): Roster {
            val id = parcel!!.readInt()
            val name = parcel.readString()
            val description = parcel.readString()
            val avatar = parcel.readString()
            val cover = parcel.readString()

            var isSubscribed : Boolean? = null
            // The flag is consumed first, then the value only when the flag is nonzero, so a
            // stream of 0 yields null and uses one int, and 1, 0 yields false.
            if(parcel.readInt() !=0) { isSubscribed = parcel.readInt() != 0 }

            var teachers : MutableList<Teacher>? = null
            if(parcel.readInt() !=0){
                teachers= mutableListOf()
                // The count is read once when the range is built, and the loop then reads that
                // many teachers.
                for( i in 0 until parcel.readInt()) {
                    // Looks up Teacher's parcel creator and reads one teacher from the current
                    // position.
                    teachers.add( parcelableCreator<Teacher>().createFromParcel(parcel)!!)
                }
            }

            // Roster's class loader is passed so the stored School class name can be resolved.
            val school = parcel.readParcelable<School>(Roster::class.java.classLoader)

            var filtered : Boolean? = null
            if(parcel.readInt() != 0){ filtered = parcel.readInt() != 0}

            val unreadPostCount = parcel.readInt()

            var timestamp : Double? = null
            if(parcel.readInt() != 0) {
                timestamp = parcel.readDouble()
            }

            var isStarted: Boolean?
             = null
            if ( parcel.readInt() != 0 ) { isStarted = parcel.readInt() != 0 }

            var canAuthenticatedUserManage : Boolean? = null
            if (parcel.readInt() != 0) { canAuthenticatedUserManage = parcel.readInt() != 0 }

            val dateBetween = parcel.readParcelable<TimeRange>(Roster::class.java.classLoader)
            val registration = parcel.readParcelable<Registration>(Roster::class.java.classLoader)

            var isClosedToRegistration: Boolean? = null
            if (parcel.readInt() != 0) { isClosedToRegistration = parcel.readInt() != 0 }

            var hasCommunication : Boolean? = null
            if (parcel.readInt() != 0) { hasCommunication = parcel.readInt() != 0}
            // Arguments are positional and must follow the constructor's declaration order.
            return Roster(id, name, description, avatar, cover, isSubscribed, teachers, school, filtered,
            unreadPostCount, timestamp, isStarted, canAuthenticatedUserManage, dateBetween, registration,
            isClosedToRegistration,hasCommunication)
        }

        override fun newArray(size: Int): Array<Roster?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField val CREATOR : Parcelable.Creator<Roster> = Creator()
    }
}
