/*
 * Parcelable Gson model of a latitude and longitude pair, either of which may be null.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Coordinate(
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null
) : Parcelable
