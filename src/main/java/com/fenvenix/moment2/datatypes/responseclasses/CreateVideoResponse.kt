package com.fenvenix.moment2.datatypes.responseclasses

import com.google.gson.annotations.SerializedName

/**
 * VideoUploadService polls the video until state is "Completed"; "Submitted" or an empty state
 * means not yet.
 */
data class CreateVideoResponse(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("state") val state: String? = null
)
