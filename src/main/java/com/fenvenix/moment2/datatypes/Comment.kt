package com.fenvenix.moment2.datatypes

import android.os.Parcelable
import com.fenvenix.moment2.utils.largeImageUrl
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * timestamp is in seconds. image is the url of the attached picture, if any.
 */
@Parcelize
data class Comment(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("profile") val profile: Teacher,
    @SerializedName("body") val body: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("timestamp") val timestamp: Double = 0.0
) : Parcelable {
    val largeImage: String?
        get() = image?.largeImageUrl()
}
