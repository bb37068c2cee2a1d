package com.fenvenix.moment2.datatypes

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * An emergency contact or authorized pickup of a family. isAssigned is local state and is not
 * parcelled.
 */
@Parcelize
data class Contact(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("email") val email: String? = null
) : Parcelable {
    @IgnoredOnParcel
    var isAssigned = false

    val fullName: String
        get() = "$firstName $lastName"
}
