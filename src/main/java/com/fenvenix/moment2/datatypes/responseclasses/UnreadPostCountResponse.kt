/*
 * Parcelable Gson response with a single count, read from the count key.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class UnreadPostCountResponse(
    @SerializedName("count") val count: Int = 0
) : Parcelable
