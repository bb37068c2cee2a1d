/*
 * Membership states, which Gson maps from lowercase JSON values such as "enrolled".
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

enum class MembershipStatus {
    @SerializedName("applied")
    APPLIED,
    @SerializedName("enrolled")
    ENROLLED,
    @SerializedName("invited")
    INVITED,
    @SerializedName("deleted")
    DELETED
}
