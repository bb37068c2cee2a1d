/*
 * Maps a post's JSON fields, by the keys in @SerializedName, into a Parcelable record that
 * Parcelize serialises, so a parsed post can also travel between Android components; it is one
 * subtype of PostItem.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.fenvenix.moment2.datatypes.responseclasses.CommentsResponseClass

import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes every constructor property, so nested types such as Teacher, Roster and Video
 * must be parcelable too. Five parameters lack defaults, so Kotlin generates no no-arg constructor
 * for Gson to call.
 */
@Parcelize
data class Post(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("profile") var profile: Teacher? = null,
    @SerializedName("subject") val subject: String?,
    @SerializedName("body") var body: String? = null,
    @SerializedName("plain_text_body") var plainTextBody: String? = null,
    @SerializedName("url_details") val urlDetails: UrlDetail?,
    @SerializedName("timestamp") var timestamp: Double = 0.0,
    @SerializedName("like_count") var likeCount: Int=0,
    @SerializedName("user_has_liked") var userHasLiked: Boolean = false,
    @SerializedName("comment_count") var commentCount: Int=0,
    @SerializedName("comments") val commentsResponseClass: CommentsResponseClass?,
    @SerializedName("roster") val roster: Roster?,
    @SerializedName("video") val video: Video?,
    @SerializedName("images") val images: List<PostImage>? = null,
    @SerializedName("imageIndex") var imageIndex: Int = 0,
    @SerializedName("is_important") var isImportant: Boolean = false,
    @SerializedName("is_blog_post") var isBlogPost: Boolean = false,
    @SerializedName("blog_post_web_url") var blogPostWebUrl: String? = ""
): Parcelable, PostItem()
