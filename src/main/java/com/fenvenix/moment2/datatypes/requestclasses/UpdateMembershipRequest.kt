package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

/**
 * The ids of the caregivers, pickups and emergency contacts assigned to a membership.
 */
data class UpdateMembershipRequest(
    @SerializedName("contacts") val caregiversAssigned: List<Int?>,
    @SerializedName("authorized_pickups") val authorizedPickupsAssigned: List<Int>,
    @SerializedName("emergency_contacts") val emergencyContactsAssigned: List<Int>,
    @SerializedName("payment_provider") val paymentProvider: Int?
)
