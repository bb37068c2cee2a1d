/*
 * Gson body: a member id and a list of contact ids.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class ClaimInvitation(
    @SerializedName("member") val studentId: Int,
    @SerializedName("contacts") val caregiverIds: List<Int>
)
