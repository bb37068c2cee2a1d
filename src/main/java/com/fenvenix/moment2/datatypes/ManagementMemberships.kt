/*
 * Holds one membership record that Gson parses from JSON using the SerializedName keys, and passes
 * it between Android components as a Parcelable. writeToParcel writes the fields in declaration
 * order, and CREATOR.createFromParcel must read them back in exactly that order, so the two
 * methods together form one wire format. Nullable non-string fields are written as a 1/0 presence
 * int followed by the value. Lists are written as presence, then size, then items. Strings rely on
 * Parcel's own null handling. Adding, removing or reordering a field means changing both methods
 * together.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null instead of
 * failing the parse.
 */
data class ManagementMemberships(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("member")
    val member: Student?,
    @SerializedName("roster")
    val roster: Roster?,
    @SerializedName("session_week_days")
    val sessionWeekDays: List<Int>?,
    @SerializedName("start_date")
    val startDate: String?,
    @SerializedName("contacts")
    val contacts: List<Caregiver>?,
    @SerializedName("payment_provider")
    val paymentProvider: Caregiver?,
    @SerializedName("authorized_pickups")
    val authorizedPickups: List<Contact>?,
    @SerializedName("emergency_contacts")
    val emergencyContacts: List<Contact>?,
    @SerializedName("date_created")
    val dateCreated: String?,
    @SerializedName("date_enrolled")
    val dateEnrolled: String?,
    @SerializedName("last_note")
    val lastNote: String?,
    @SerializedName("note_count")
    val noteCount: Int?,
    @SerializedName("is_starred")
    val isStarred: Boolean?
): Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Presence flag: a non-null value is written as 1 followed by the value, and null is
        // written as a lone 0. The reader checks this flag to know whether another int follows.
        if (this.id != null) {
            dest.writeInt(1)
            dest.writeInt(this.id)
        }
        else{
            dest.writeInt(0)
        }

        if (this.member != null) {
            dest.writeInt(1)
            // Nested objects are written inline with their own writeToParcel rather than
            // writeParcelable, so no class name is stored and the reader must call Student.CREATOR
            // directly.
            this.member.writeToParcel(dest, 0)
        }
        else{
            dest.writeInt(0)
        }

        if (this.roster != null) {
            dest.writeInt(1)
            this.roster.writeToParcel(dest, 0)
        }
        else{
            dest.writeInt(0)
        }

        if (this.sessionWeekDays != null) {
            dest.writeInt(1)
            // The list [1, 3, 5] becomes 1, 3, 1, 3, 5, and null becomes a lone 0. An empty list
            // writes 1, 0 and is read back as an empty list, not null.
            dest.writeInt(this.sessionWeekDays.size)
            for (i: Int in this.sessionWeekDays) {
                dest.writeInt(i)
            }
        }
        else{
            dest.writeInt(0)
        }

        // Strings carry no presence flag because writeString records null itself and readString
        // returns it.
        dest.writeString(this.startDate)

        if (this.contacts != null) {
            dest.writeInt(1)
            dest.writeInt(this.contacts.size)
            for (i: Caregiver in this.contacts) {
                i.writeToParcel(dest, 0)
            }
        }
        else{
            dest.writeInt(0)
        }

        if (this.paymentProvider != null) {
            dest.writeInt(1)
            this.paymentProvider.writeToParcel(dest, 0)
        }
        else{
            dest.writeInt(0)
        }

        if (this.authorizedPickups != null) {
            dest.writeInt(1)
            dest.writeInt(this.authorizedPickups.size)
            for (i: Contact in this.authorizedPickups) {
                // Unlike contacts, these items go through writeParcelable, which also records each
                // item's class name. The reader must therefore use readParcelable with a class
                // loader to match.
                dest.writeParcelable(i, flags)
            }
        }
        else{
            dest.writeInt(0)
        }

        if (this.emergencyContacts != null) {
            dest.writeInt(1)
            dest.writeInt(this.emergencyContacts.size)
            for (i: Contact in this.emergencyContacts) {
                dest.writeParcelable(i, flags)
            }
        }
        else{
            dest.writeInt(0)
        }

        dest.writeString(this.dateCreated)
        dest.writeString(this.dateEnrolled)
        dest.writeString(this.lastNote)

        if (this.noteCount != null) {
            dest.writeInt(1)
            dest.writeInt(this.noteCount)
        }
        else{
            dest.writeInt(0)
        }

        if (this.isStarred != null) {
            dest.writeInt(1)
            // After the presence flag the Boolean is stored as an int: true becomes 1, 1, false
            // becomes 1, 0, and null becomes 0.
            dest.writeInt(if (this.isStarred) 1 else 0)
        }
        else{
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<ManagementMemberships> {
            // Allocates an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<ManagementMemberships?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): ManagementMemberships {
                // Each read mirrors one write in writeToParcel, in the same order. A mismatch
                // shifts every later read and corrupts the rest of the object.
                val id: Int? = if (parcel.readInt() != 0) parcel.readInt() else null
                val member: Student? = if (parcel.readInt() != 0) Student.CREATOR.createFromParcel(parcel) else null
                val roster: Roster? = if (parcel.readInt() != 0) Roster.CREATOR.createFromParcel(parcel) else null

                var sessionWeekDays: ArrayList<Int>? = null
                if (parcel.readInt() != 0) {
                    val sessionDaySize = parcel.readInt()
                    sessionWeekDays = ArrayList<Int>(sessionDaySize)
                    // Counts down from the size to 1, so the loop runs exactly size times, and a
                    // size of 0 runs it zero times.
                    for(j in sessionDaySize downTo 1 step 1)
                        sessionWeekDays.add(parcel.readInt())
                }

                val startDate: String? = parcel.readString()

                var contacts: ArrayList<Caregiver>? = null
                if (parcel.readInt() != 0) {
                    val contactSize = parcel.readInt()
                    contacts = ArrayList<Caregiver>(contactSize)
                    for(j in contactSize downTo 1 step 1)
                        contacts.add(Caregiver.CREATOR.createFromParcel(parcel))
                }

                val paymentProvider: Caregiver? = if (parcel.readInt() != 0) Caregiver.CREATOR.createFromParcel(parcel) else null

                var authorizedPickups: ArrayList<Contact>? = null
                if (parcel.readInt() != 0) {
                    val pickupSize = parcel.readInt()
                    authorizedPickups = ArrayList<Contact>(pickupSize)
                    for(j in pickupSize downTo 1 step 1)
                        // Passes this class's loader so readParcelable can resolve the Contact
                        // class name that writeParcelable stored.
                        authorizedPickups.add(parcel.readParcelable<Contact>(ManagementMemberships::class.java.classLoader))
                }

                var emergencyContacts: ArrayList<Contact>? = null
                if (parcel.readInt() != 0) {
                    val emergencySize = parcel.readInt()
                    emergencyContacts = ArrayList<Contact>(emergencySize)
                    for(j in emergencySize downTo 1 step 1)
                        emergencyContacts.add(parcel.readParcelable<Contact>(ManagementMemberships::class.java.classLoader))
                }

                val dateCreated: String? = parcel.readString()
                val dateEnrolled: String? = parcel.readString()
                val lastNote: String? = parcel.readString()

                val noteCount: Int? = if (parcel.readInt() != 0) parcel.readInt() else null
                // Reads the presence flag first, then turns the stored 1/0 back into true/false.
                val isStarred: Boolean? = if (parcel.readInt() != 0) parcel.readInt() != 0 else null

                // Lists come back as ArrayList instances, and any list written as null stays null.
                return ManagementMemberships(id, member, roster, sessionWeekDays, startDate, contacts, paymentProvider, authorizedPickups, emergencyContacts, dateCreated, dateEnrolled, lastNote, noteCount, isStarred)
            }
        }
    }
}
