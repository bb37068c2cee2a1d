/*
 * Gson-mapped file attachment with an id, a name and separate preview and download URLs, all
 * nullable.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Attachment(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("preview_url") val previewUrl: String? = null,
    @SerializedName("download_url") val downloadUrl: String? = null
)
