/*
 * Holds one user's profile as read through Gson, with snake_case JSON keys mapped onto the
 * properties, and can travel between Android components as a Parcelable; id defaults to 0, while
 * most other fields default to null.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * backgroundImage has no default, so every Kotlin construction must pass it.
 */
@Parcelize
data class Profile(
    @SerializedName("id")
    override var id: Int? = 0,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("first_name")
    override var firstName: String? = null,
    @SerializedName("last_name")
    override var lastName: String? = null,
    @SerializedName("avatar")
    override var avatar: String? = null,
    @SerializedName("token")
    var token: String? = null,
    @SerializedName("common_roster_names")
    var commonRosterNames: List<String>? = null,
    @SerializedName("background_image")
    override val backgroundImage: String?,
    @SerializedName("thread")
    override val thread: String? = null,
    @SerializedName("known_member_names")
    val knownMemberNames: List<String>? = null
) : MomentUser(), Parcelable
