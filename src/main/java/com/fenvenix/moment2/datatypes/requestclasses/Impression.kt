/*
 * Holds one post id under key "post", null unless given.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

data class Impression(
        @SerializedName("post") val post: Int? = null
)
