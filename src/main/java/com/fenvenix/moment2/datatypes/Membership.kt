/*
 * Membership record whose fields map to JSON keys through Gson's SerializedName and which can also
 * be passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order and Creator.createFromParcel reads them back in exactly that order, so the two must change
 * together. Nested Student, Caregiver, Roster and invitation objects go through their own
 * writeToParcel and CREATOR pairs, while the contact lists go through writeParcelable and
 * readParcelable.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.fenvenix.moment2.utils.formatMediumDateTime
import com.fenvenix.moment2.utils.parseLocalDateTime
import java.util.ArrayList

data class Membership(
    @SerializedName("id") val id: Int,
    @SerializedName("member") val student: Student?,
    @SerializedName("contacts") val caregivers: List<Caregiver>?,
    @SerializedName("authorized_pickups") val authorizedPickups: List<Contact>?,
    @SerializedName("emergency_contacts") val emergencyContacts: List<Contact>?,
    @SerializedName("payment_provider") val paymentProvider: Caregiver?,
    @SerializedName("roster") val roster: Roster?,
    @SerializedName("manual_membership_invitation") val membershipInvitation: MembershipInvitation?,
    @SerializedName("date_created") val dateCreated: String?,
    @SerializedName("date_enrolled") val dateEnrolled: String?,
    @SerializedName("status") val status: MembershipStatus?
): Parcelable {

    /**
     * Parses the raw enrolled string into a local date-time, then formats it in a medium style.
     * What comes back for a null or unparseable dateEnrolled depends on those two extension
     * helpers.
     */
    fun getFormattedDateEnrolled(): String? {
        return dateEnrolled.parseLocalDateTime().formatMediumDateTime()
    }

    /**
     * Write order is id, student, caregivers, authorized pickups, emergency contacts, payment
     * provider, roster, invitation, both date strings, then status. Each nullable object or list
     * is preceded by an int flag, 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        if (student != null) {
            parcel.writeInt(1)
            // Nested objects are written inline with no class name, so the reader must call the
            // matching CREATOR directly.
            student.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (caregivers != null) {
            parcel.writeInt(1)
            // For example, two caregivers write 1, 2 and then both caregivers' fields. A null list
            // writes only 0, and an empty list writes 1, 0.
            parcel.writeInt(caregivers.size)
            for (caregiver in caregivers) {
                caregiver.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (authorizedPickups != null) {
            parcel.writeInt(1)
            parcel.writeInt(authorizedPickups.size)
            for (pickup in authorizedPickups) {
                // writeParcelable prefixes each contact with its class name, which is why the
                // reader uses readParcelable with a class loader here instead of Contact.CREATOR.
                parcel.writeParcelable(pickup, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        if (emergencyContacts != null) {
            parcel.writeInt(1)
            parcel.writeInt(emergencyContacts.size)
            for (pickup in emergencyContacts) {
                parcel.writeParcelable(pickup, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        if (paymentProvider != null) {
            parcel.writeInt(1)
            paymentProvider.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (roster != null) {
            parcel.writeInt(1)
            roster.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (membershipInvitation != null) {
            parcel.writeInt(1)
            membershipInvitation.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // No flag is needed here because writeString and readString carry null themselves.
        parcel.writeString(dateCreated)
        parcel.writeString(dateEnrolled)
        if (status != null) {
            parcel.writeInt(1)
            // The enum constant name is stored, for example ENROLLED rather than "enrolled", so
            // that valueOf in the reader can turn it back into the constant.
            parcel.writeString(status.name)
        } else {
            parcel.writeInt(0)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Membership> {
        // Each nullable value is preceded by a 1/0 presence flag, lists also by their size
        override fun createFromParcel(parcel: Parcel): Membership {
            // Any read out of step with writeToParcel shifts every later read and corrupts the
            // rest of the object.
            val id = parcel.readInt()
            val student = if (parcel.readInt() != 0) Student.CREATOR.createFromParcel(parcel) as Student else null
            val caregivers = if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                val children = ArrayList<Caregiver>(size)
                // Counting down from size means a size of 0 yields an empty list rather than null,
                // which matches the 1, 0 written for an empty list.
                while (size != 0) {
                    children.add(Caregiver.CREATOR.createFromParcel(parcel) as Caregiver)
                    size--
                }
                children
            } else { null }
            val authorizedPickups = if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                val children = ArrayList<Contact>(size)
                while (size != 0) {
                    // Membership's class loader is passed so that the class named in the parcel
                    // can be resolved.
                    children.add(parcel.readParcelable<Contact>(Membership::class.java.classLoader) as Contact)
                    size--
                }
                children
            } else { null }
            val emergencyContacts = if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                val children = ArrayList<Contact>(size)
                while (size != 0) {
                    children.add(parcel.readParcelable<Contact>(Membership::class.java.classLoader) as Contact)
                    size--
                }
                children
            } else { null }
            val paymentProvider = if (parcel.readInt() != 0) Caregiver.CREATOR.createFromParcel(parcel) as Caregiver else null
            val roster = if (parcel.readInt() != 0) Roster.CREATOR.createFromParcel(parcel) as Roster else null
            val membershipInvitation = if (parcel.readInt() != 0) {
                MembershipInvitation.CREATOR.createFromParcel(parcel)
            } else { null }
            val dateCreated = parcel.readString()
            val dateEnrolled = parcel.readString()
            // The !! relies on writeToParcel always writing a string after a 1 flag.
            val status = if (parcel.readInt() != 0) MembershipStatus.valueOf(parcel.readString()!!) else null
            return Membership(
                id,
                student,
                caregivers,
                authorizedPickups,
                emergencyContacts,
                paymentProvider,
                roster,
                membershipInvitation,
                dateCreated,
                dateEnrolled,
                status
            )
        }

        override fun newArray(size: Int): Array<Membership?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Membership> = Creator()
    }
}
