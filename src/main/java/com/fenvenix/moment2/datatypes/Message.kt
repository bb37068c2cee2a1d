/*
 * Message as received from JSON, whose derived getters re-parse the time and rebuild the image
 * URLs on every access.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName
import com.fenvenix.moment2.utils.largeImageUrl
import com.fenvenix.moment2.utils.parseLocalDateTime
import com.fenvenix.moment2.utils.smallImageUrl
import org.joda.time.LocalDateTime

data class Message (
    @SerializedName("id") val id: String?,
    @SerializedName("sender") val sender: Profile?,
    @SerializedName("body") val body: String?,
    @SerializedName("image") val image: Image?,
    @SerializedName("created_at") val createdAt: String?
) {
    val createTime: LocalDateTime?
        get() = this.createdAt.parseLocalDateTime()
    /**
     * The URL helpers extend a nullable string, so a message with no image still yields a non-null
     * String.
     */
    val largeImage: String
            get() = image?.url.largeImageUrl()
    val smallImage: String
        get() = image?.url.smallImageUrl()
}
