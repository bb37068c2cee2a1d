/*
 * Describes a teacher decoded from JSON, with each property bound to the snake_case key in its
 * SerializedName annotation. It is also Parcelable, so it can be passed between Android
 * components.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates writeToParcel and CREATOR from the constructor properties, so added or
 * reordered properties change the parcel layout automatically.
 */
@Parcelize
data class Teacher (
        @SerializedName("id") override var id: Int? = null,
        @SerializedName("first_name") override var firstName: String? = null,
        @SerializedName("last_name") override var lastName: String? = null,
        @SerializedName("avatar") override var avatar: String? = null,
        @SerializedName("background_image") override val backgroundImage: String?,
        @SerializedName("thread") override val thread: String? = null,
        @SerializedName("common_roster_names") val commonRosterNames: List<String>? = null,
        @SerializedName("known_member_names") val knownMemberNames: List<String>? = null,
        @SerializedName("members") val members: List<Student>? = null,
        @SerializedName("email") val email: String? = null
) : MomentUser(), Parcelable
