/*
 * Holds a user's id, names and avatar, and derives a display name and a larger avatar URL.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import com.fenvenix.moment2.utils.largeImageUrl

import com.google.gson.annotations.SerializedName

data class CheckStatusOfEmailResponse(
    val id: Int = 0,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("avatar")
    val avatar: String? = null
) {
    /**
     * String templates print a null name as "null", so this value is never null.
     */
    val fullName: String?
        get() = "$firstName $lastName"

    val largeAvatar: String?
        get() = avatar.largeImageUrl()
}
