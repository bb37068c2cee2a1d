/*
 * Holds the invitation payload that Gson reads from a JSON object keyed by event type, where a key
 * that is absent leaves its field null. The payload moves between Android components as a
 * Parcelable. The secondary constructor and writeToParcel must handle the seven fields in the same
 * order, since a Parcel is read back sequentially.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InvitationData(
        @SerializedName("payment-method-does-not-exist")
        val paymentMethodNotExist: NonMembershipPayment? = null,
        @SerializedName("payment-failed")
        val paymentFailed: NonMembershipPayment? = null,
        @SerializedName("payment-successful")
        val paymentSuccessful: NonMembershipPayment? = null,
        @SerializedName("new-scheduled-payment")
        val newScheduledPayment: NonMembershipPayment? = null,
        @SerializedName("payment-cancelled-by-admin")
        val paymentCancelledByAdmin: NonMembershipPayment? = null,
        @SerializedName("manual_membership_invitation")
        val manualMembership: ManualMembership? = null,
        @SerializedName("waitlist-invitation")
        val waitlistedMembership: WaitlistedMembership? = null

): Parcelable {
  /**
   * Reads the fields in the exact order writeToParcel wrote them, and readParcelable gives back
   * null wherever null was written.
   */
  constructor(parcel: Parcel) : this(
          parcel.readParcelable(NonMembershipPayment::class.java.classLoader),
          parcel.readParcelable(NonMembershipPayment::class.java.classLoader),
          parcel.readParcelable(NonMembershipPayment::class.java.classLoader),
          parcel.readParcelable(NonMembershipPayment::class.java.classLoader),
          parcel.readParcelable(NonMembershipPayment::class.java.classLoader),
          parcel.readParcelable(ManualMembership::class.java.classLoader),
          parcel.readParcelable(WaitlistedMembership::class.java.classLoader)
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(paymentMethodNotExist, 0)
    parcel.writeParcelable(paymentFailed, 0)
    parcel.writeParcelable(paymentSuccessful, 0)
    parcel.writeParcelable(newScheduledPayment, 0)
    parcel.writeParcelable(paymentCancelledByAdmin, 0)
    parcel.writeParcelable(manualMembership, 0)
    parcel.writeParcelable(waitlistedMembership, 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<InvitationData> {
      override fun createFromParcel(parcel: Parcel): InvitationData {
        return InvitationData(parcel)
      }

      override fun newArray(size: Int): Array<InvitationData?> {
        // Only allocates the array for Parcelable arrays, and its entries start null.
        return arrayOfNulls(size)
      }
    }
  }

}
