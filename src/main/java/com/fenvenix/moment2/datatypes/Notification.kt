/*
 * Holds one notification as Gson decodes it from the JSON keys in @SerializedName, and is
 * Parcelable through @Parcelize so it can pass between Android components. getType turns the raw
 * type string into a NotificationType for callers that branch on it.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class  Notification
(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("is_seen")
    var isSeen: Boolean,
    @SerializedName("date_created")
    val date: String?,
    @SerializedName("timestamp")
    val timestamp: Float = 0f,
    @SerializedName("web_url")
    val webUrl: String?,
    @SerializedName("mobile_url")
    val mobileUrl: String?,
    @SerializedName("is_action_required")
    val isActionRequired: Boolean,
    @SerializedName("actor")
    val actor: Caregiver?,
    @SerializedName("data")
    val data: InvitationData?


): MomentActivity(), Parcelable {
    // Delegates to NotificationType.fromString, so a null or unknown type gives NONE rather than
    // null.
    fun getType(): NotificationType {
        return NotificationType.fromString(type)
    }
}
