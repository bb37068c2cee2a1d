/*
 * Assigns each view field of a PostAdapter.ViewHolder by looking up its id in the row view, all at
 * once in the constructor; unbind then leaves every field assigned. The lookups cover the post
 * header, body, link preview, like row, up to two comments, the video, single-image and
 * multi-image layouts, and the important-post markers.
 */
package com.fenvenix.moment2.modules.post

import android.view.View
import butterknife.Unbinder
import com.fenvenix.moment2.R

/**
 * Construction does all the work, and each lookup searches sourceView's tree, so sourceView must
 * be the row view that this holder stands for.
 */
class `PostAdapter$ViewHolder_ViewBinding`(holder: PostAdapter.ViewHolder, sourceView: View) : Unbinder {

    init {
        // Every field is lateinit, so this assignment list is the only thing making them safe to
        // read after construction. A field skipped here throws when read.
        holder.postImageIV = sourceView.findViewById(R.id.post_postImageIV)
        // Header text views: the author's name, the body and the subject, with the post image
        // assigned just before them.
        holder.nameTextView = sourceView.findViewById(R.id.post_textview_fullname)
        holder.bodyTextView = sourceView.findViewById(R.id.post_textview_body)
        holder.subjectTextView = sourceView.findViewById(R.id.post_textview_subject)
        // The link preview's description, title, URL text and thumbnail; their container is
        // assigned further down as urlPreviewLayout.
        holder.urlPreviewDescriptionTextView = sourceView.findViewById(R.id.urlpreview_textview_description)
        holder.urlPreviewTitleTextView = sourceView.findViewById(R.id.urlpreview_textview_title)
        holder.urlPreviewUrlTextView = sourceView.findViewById(R.id.urlpreview_textview_url)
        holder.urlPreviewThumbnailImageView = sourceView.findViewById(R.id.urlpreview_imageview_thumbnail)
        // The like row's root, count layout and loved layout; the loved image and count text
        // belonging to them are assigned near the end.
        holder.socialRootLayout = sourceView.findViewById(R.id.social_layout_root)
        holder.likeCountLayout = sourceView.findViewById(R.id.social_layout_likecount)
        holder.lovedLayout = sourceView.findViewById(R.id.social_layout_loved)
        sourceView.findViewById<View>(R.id.post_container)
        // Comment views come in a 1 and a 2 copy, one for each of the two comment slots, plus the
        // shared comments layout and header.
        holder.commentsLayout = sourceView.findViewById(R.id.post_layout_comments)
        holder.comment1Layout = sourceView.findViewById(R.id.post_layout_comment1)
        holder.comment2Layout = sourceView.findViewById(R.id.post_layout_comment2)
        holder.comment2BodyTextView = sourceView.findViewById(R.id.post_textview_comment2)
        holder.comment1BodyTextView = sourceView.findViewById(R.id.post_textview_comment1)
        holder.commenterTimeAgo1TextView = sourceView.findViewById(R.id.comment_textview_time_ago1)
        holder.commenterTimeAgo2TextView = sourceView.findViewById(R.id.comment_textview_time_ago2)
        holder.commentPhotoView = sourceView.findViewById(R.id.comment_imageview_photo)
        holder.commentPhoto2View = sourceView.findViewById(R.id.comment_imageview_photo2)
        // The more-menu image and add-comment button, then the roster name and time labels.
        holder.moreImageView = sourceView.findViewById(R.id.post_imageview_more)
        holder.addCommentButton = sourceView.findViewById(R.id.post_button_add_comment)
        holder.rosterNameTextView = sourceView.findViewById(R.id.post_textview_rostername)
        holder.timeAgoTextView = sourceView.findViewById(R.id.post_textview_time)
        holder.urlPreviewLayout = sourceView.findViewById(R.id.previewurl_layout)
        holder.profileImageView = sourceView.findViewById(R.id.post_imageview_profile)
        // thumbnailImageView gets the view with the video image id; the video, single-image and
        // multi-image layouts follow.
        holder.thumbnailImageView = sourceView.findViewById(R.id.post_imageview_video)
        holder.videoLayout = sourceView.findViewById(R.id.post_layout_video)
        holder.singleImageLayout = sourceView.findViewById(R.id.post_layout_singleimage)
        holder.multiImageLayout = sourceView.findViewById(R.id.post_layout_multiimage)
        // The two multi-image views, then the overlay and count label looked up next to image 2.
        holder.multiPhoto1ImageView = sourceView.findViewById(R.id.post_imageview_image1)
        holder.multiPhoto2ImageView = sourceView.findViewById(R.id.post_imageview_image2)
        holder.image2Overlay = sourceView.findViewById(R.id.post_view_image2overlay)
        holder.imageCountTextView = sourceView.findViewById(R.id.post_textview_imagecount)
        holder.commentHeaderTextView = sourceView.findViewById(R.id.post_textview_commentheader)
        holder.comment1ProfileImageView = sourceView.findViewById(R.id.post_imageview_comment1Profile)
        holder.comment2ProfileImageView = sourceView.findViewById(R.id.post_imageview_comment2Profile)
        holder.comment2FullNameTextView = sourceView.findViewById(R.id.post_textview_comment2FullName)
        holder.comment1FullNameTextView = sourceView.findViewById(R.id.post_textview_comment1FullName)
        holder.lovedImageView = sourceView.findViewById(R.id.social_imageview_loved)
        holder.likeCountTextView = sourceView.findViewById(R.id.social_textview_likecount)
        // The important-post views: top banner, label, divider and alert.
        holder.importantPostTopBannerView = sourceView.findViewById(R.id.post_view_importanttopbanner)
        holder.importantPostTextView = sourceView.findViewById(R.id.post_textview_importantpost)
        holder.importantPostDivider = sourceView.findViewById(R.id.post_divider_importantpost)
        holder.importantPostAlertView = sourceView.findViewById(R.id.post_view_importantpostalert)
    }

    /**
     * The holder keeps all view references after this call, because no field is cleared.
     */
    override fun unbind() {
        // No implementation
    }
}
