/*
 * Fills a RecyclerView with a mixed list of posts and "load new posts" rows, drawing each post's
 * author, text, images or video thumbnail, link preview, first two comments, like state and
 * banner. The adapter holds the list itself and changes it only through appendPosts,
 * insertLoadNewPosts and removePost, each followed by the matching notify call. getItemViewType
 * picks a layout code, onCreateViewHolder inflates it and wires click handlers once per holder,
 * and onBindViewHolder fills it through the bind helpers. Taps never change the list; they are
 * turned into PostActionListener calls carrying a position or the Post at that position. The
 * loadRequested flag links onBindViewHolder and appendPosts so that each page fires one refresh
 * request.
 */
package com.fenvenix.moment2.modules.post

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.OnRefreshListener
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ThemeColor
import com.fenvenix.moment2.core.BaseAdapter
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Comment
import com.fenvenix.moment2.datatypes.LoadNewPost
import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.datatypes.PostItem
import com.fenvenix.moment2.datatypes.UrlDetail
import com.fenvenix.moment2.utils.StringResultListener
import com.fenvenix.moment2.utils.formatTimeAgo
import com.fenvenix.moment2.utils.getFullName
import com.fenvenix.moment2.utils.getTheme
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.linkify
import com.fenvenix.moment2.utils.loadPostImage
import com.fenvenix.moment2.utils.setVisible
import com.fenvenix.moment2.utils.show
import com.squareup.picasso.Picasso
import org.joda.time.LocalDateTime

class PostAdapter(private val context: Context, private val posts: MutableList<PostItem>, private val listener: PostActionListener): BaseAdapter<Post>() {
    /**
     * Layout codes returned by getItemViewType and compared again in onBindViewHolder and
     * onCreateViewHolder, so a new row kind needs a code here and a branch in all three.
     */
    enum class ViewType(val code: Int) {
        POST(1),
        LOAD_NEW_POSTS(2)
    }

    private val resources = context.resources

    /**
     * Set when onBindViewHolder asks the listener for more posts, and cleared by appendPosts, so
     * only one request is pending at a time.
     */
    private var loadRequested = false
    /**
     * Copied from the latest appendPosts call; bindPost shows roster names only while it is true.
     */
    private var rostersEnabled = false

    /**
     * The -1 starting values are always replaced in init, where the colours are resolved once so
     * that binding does no resource lookups.
     */
    private var lightBlueColor = -1
    private var warmGreyColor = -1
    private var coralColor = -1
    private var dustyOrangeColor = -1
    private var whiteColor: Int = -1
    private var fadedBlueColor = -1
    private var pastelBlueColor = -1
    private var sweetPinkColor = -1
    private var sweetPurpleColor = -1

    init {
        lightBlueColor = ContextCompat.getColor(context, R.color.light_blue)
        warmGreyColor = ContextCompat.getColor(context, R.color.warm_grey)
        coralColor = ContextCompat.getColor(context, R.color.coral)
        dustyOrangeColor = ContextCompat.getColor(context, R.color.dusty_orange)
        whiteColor = ContextCompat.getColor(context, R.color.white)
        fadedBlueColor = ContextCompat.getColor(context, R.color.faded_blue)
        pastelBlueColor = ContextCompat.getColor(context, R.color.pastel_blue)
        sweetPinkColor = ContextCompat.getColor(context, R.color.sweet_pink)
        sweetPurpleColor = ContextCompat.getColor(context, R.color.sweet_purple)
    }

    /**
     * Receives every user action from the rows, plus onRefresh from OnRefreshListener, which
     * onBindViewHolder calls to ask for the next page.
     */
    interface PostActionListener : OnRefreshListener {
        fun onPostStatusChanged(userHasLiked: Boolean, id: Int, likeCount: Int)

        fun onPostClick(post: Post)

        fun onCommentClick(post: Post)

        fun onLoadMore(position: Int)

        fun onLikeClick(position: Int)

        fun onVideoClick(videoUrl: String)

        fun onProfileClick(id: Int)

        fun onLoadNewPostsClick(position: Int)

        fun onPostMenuClick(post: Post)

        fun onUrlClick(url: String)

        fun onLinkClick(text: String)

        fun onImageClick(position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.post_postImageIV)
        lateinit var postImageIV: ImageView

        @BindView(R.id.post_textview_fullname)
        lateinit var nameTextView: TextView

        @BindView(R.id.post_textview_body)
        lateinit var bodyTextView: TextView

        @BindView(R.id.post_textview_subject)
        lateinit var subjectTextView: TextView

        @BindView(R.id.urlpreview_textview_description)
        lateinit var urlPreviewDescriptionTextView: TextView

        @BindView(R.id.urlpreview_textview_title)
        lateinit var urlPreviewTitleTextView: TextView

        @BindView(R.id.urlpreview_textview_url)
        lateinit var urlPreviewUrlTextView: TextView

        @BindView(R.id.urlpreview_imageview_thumbnail)
        lateinit var urlPreviewThumbnailImageView: ImageView

        @BindView(R.id.social_layout_root)
        lateinit var socialRootLayout: View

        @BindView(R.id.social_layout_likecount)
        lateinit var likeCountLayout: View

        @BindView(R.id.social_layout_loved)
        lateinit var lovedLayout: View

        @BindView(R.id.post_layout_comments)
        lateinit var commentsLayout: View

        @BindView(R.id.post_layout_comment1)
        lateinit var comment1Layout: View

        @BindView(R.id.post_layout_comment2)
        lateinit var comment2Layout: View

        @BindView(R.id.post_textview_comment2)
        lateinit var comment2BodyTextView: TextView

        @BindView(R.id.post_textview_comment1)
        lateinit var comment1BodyTextView: TextView

        @BindView(R.id.comment_textview_time_ago1)
        lateinit var commenterTimeAgo1TextView: TextView

        @BindView(R.id.comment_textview_time_ago2)
        lateinit var commenterTimeAgo2TextView: TextView

        @BindView(R.id.comment_imageview_photo)
        lateinit var commentPhotoView: View

        @BindView(R.id.comment_imageview_photo2)
        lateinit var commentPhoto2View: View

        @BindView(R.id.post_imageview_more)
        lateinit var moreImageView: AppCompatImageView

        @BindView(R.id.post_button_add_comment)
        lateinit var addCommentButton: View

        @BindView(R.id.post_textview_rostername)
        lateinit var rosterNameTextView: TextView

        @BindView(R.id.post_textview_time)
        lateinit var timeAgoTextView: TextView

        @BindView(R.id.previewurl_layout)
        lateinit var urlPreviewLayout: View

        @BindView(R.id.post_imageview_profile)
        lateinit var profileImageView: ProfileImageView

        @BindView(R.id.post_imageview_video)
        lateinit var thumbnailImageView: ImageView

        @BindView(R.id.post_layout_video)
        lateinit var videoLayout: View

        @BindView(R.id.post_layout_singleimage)
        lateinit var singleImageLayout: View

        @BindView(R.id.post_layout_multiimage)
        lateinit var multiImageLayout: View

        @BindView(R.id.post_imageview_image1)
        lateinit var multiPhoto1ImageView: ImageView

        @BindView(R.id.post_imageview_image2)
        lateinit var multiPhoto2ImageView: ImageView

        @BindView(R.id.post_view_image2overlay)
        lateinit var image2Overlay: View

        @BindView(R.id.post_textview_imagecount)
        lateinit var imageCountTextView: TextView

        @BindView(R.id.post_textview_commentheader)
        lateinit var commentHeaderTextView: TextView

        @BindView(R.id.post_imageview_comment1Profile)
        lateinit var comment1ProfileImageView: ProfileImageView

        @BindView(R.id.post_imageview_comment2Profile)
        lateinit var comment2ProfileImageView: ProfileImageView

        @BindView(R.id.post_textview_comment2FullName)
        lateinit var comment2FullNameTextView: TextView

        @BindView(R.id.post_textview_comment1FullName)
        lateinit var comment1FullNameTextView: TextView

        @BindView(R.id.social_imageview_loved)
        lateinit var lovedImageView: ImageView

        @BindView(R.id.social_textview_likecount)
        lateinit var likeCountTextView: TextView

        @BindView(R.id.post_view_importanttopbanner)
        lateinit var importantPostTopBannerView: View

        @BindView(R.id.post_textview_importantpost)
        lateinit var importantPostTextView: TextView

        @BindView(R.id.post_divider_importantpost)
        lateinit var importantPostDivider: View

        @BindView(R.id.post_view_importantpostalert)
        lateinit var importantPostAlertView: ImageView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    /**
     * Its text view is not bound by annotation: onCreateViewHolder assigns it right after
     * construction, before any bind can read it.
     */
    class NewPostsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var loadMoreHeaderTextView: TextView
    }

    /**
     * The when has no else branch, so PostItem must be a sealed type whose only subtypes are Post
     * and LoadNewPost; adding a subtype will not compile until it gets a case here.
     */
    override fun getItemViewType(position: Int): Int {
        return when (posts[position]) {
            is Post -> ViewType.POST.code
            is LoadNewPost -> ViewType.LOAD_NEW_POSTS.code
        }
    }

    /**
     * Bridges linkify's result callback to the listener: onSuccess goes to onLinkClick and
     * onFailure goes to onUrlClick with the same text.
     */
    private val linkListener = object : StringResultListener {
        override fun onSuccess(text: String) {
            listener.onLinkClick(text)
        }

        override fun onFailure(text: String) {
            listener.onUrlClick(text)
        }
    }

    private fun bindLoadNewPosts(vh: NewPostsViewHolder, header: LoadNewPost) {
        vh.loadMoreHeaderTextView.text = header.description
    }

    /**
     * Chooses one media area per post: images win over video, and with no images and no video
     * thumbnail all three areas are hidden. Each branch sets the areas it covers because holders
     * are recycled and may still show the previous post's media.
     */
    private fun bindImages(vh: ViewHolder, post: Post) {
        val images = post.images
        val video = post.video

        if (images != null && images.isNotEmpty()) {
            vh.videoLayout.visibility = View.GONE
            val count = images.size
            // Two or more images use the two-slot layout: with exactly 2 the overlay and count are
            // hidden, and with more the overlay on the second slot shows how many are left over.
            if (count >= 2) {
                if (count == 2) {
                    vh.imageCountTextView.visibility = View.GONE
                    vh.image2Overlay.visibility = View.GONE
                }
                else {
                    vh.image2Overlay.visibility = View.VISIBLE
                    vh.imageCountTextView.visibility = View.VISIBLE
                    // The count shown excludes the two images on screen, so a post with 5 images
                    // shows the photo_count string built with 3.
                    vh.imageCountTextView.text = String.format(context.getString(R.string.photo_count, count - 2))
                }

                // Only the first two images are loaded; a null image URL leaves that slot as it
                // is.
                var image = images[0].image
                image?.let { vh.multiPhoto1ImageView.loadPostImage(it) }
                image = images[1].image
                image?.let { vh.multiPhoto2ImageView.loadPostImage(it) }

                vh.singleImageLayout.visibility = View.GONE
                vh.multiImageLayout.visibility = View.VISIBLE
            }
            else if (count == 1) {
                val url = images[0].image
                url?.let {
                    vh.singleImageLayout.visibility = View.VISIBLE
                    vh.multiImageLayout.visibility = View.GONE
                    vh.postImageIV.loadPostImage(url)
                }
            }
        }
        else if (video?.thumbnail != null) {
            vh.videoLayout.visibility = View.VISIBLE
            vh.multiImageLayout.visibility = View.GONE
            vh.singleImageLayout.visibility = View.GONE
            vh.thumbnailImageView.loadPostImage(video.thumbnail!!)
        }
        else {
            vh.videoLayout.visibility = View.GONE
            vh.singleImageLayout.visibility = View.GONE
            vh.multiImageLayout.visibility = View.GONE
        }
    }

    /**
     * Fills one post row. The order is fixed: the banner branch shows the divider, then the roster
     * step decides its final visibility, and the name step comes last because it may return early.
     */
    private fun bindPost(holder: ViewHolder, post: Post) {
        holder.itemView.setBackgroundColor(whiteColor)

        val profile = post.profile
        profile?.let {
            // Important outranks blog post, so a post with both flags gets the red theme for its
            // profile image.
            val theme = when {
                post.isImportant -> ThemeColor.RED
                post.isBlogPost -> ThemeColor.PURPLE
                else -> ThemeColor.WHITE
            }
            holder.profileImageView.bind(profile, getTheme(theme))
        }

        // timestamp is multiplied by 1000 to get the epoch milliseconds Joda's LocalDateTime
        // expects, so a timestamp of 1.5 becomes 1500 ms.
        val localDateTime = LocalDateTime((post.timestamp * 1000).toLong())
        holder.timeAgoTextView.text = localDateTime.formatTimeAgo()
        holder.subjectTextView.text = post.subject
        // Visibility follows emptiness of subject and body, so a post with only a body shows no
        // empty subject line.
        holder.subjectTextView.visibility = if (TextUtils.isEmpty(post.subject)) View.GONE else View.VISIBLE
        holder.bodyTextView.visibility = if (TextUtils.isEmpty(post.body)) View.GONE else View.VISIBLE
        linkify(post.body, holder.bodyTextView, linkListener)
        holder.bodyTextView.text = post.plainTextBody
        // Blog posts get no add-comment button and no social bar, which also hides their like and
        // comment controls.
        holder.addCommentButton.visibility = if (post.isBlogPost) View.GONE else View.VISIBLE
        holder.socialRootLayout.visibility = if (post.isBlogPost) View.GONE else View.VISIBLE
        bindUrlPreview(holder, post.urlDetails)
        bindComments(holder, post)
        bindImages(holder, post)

        holder.lovedImageView.setImageResource(if (post.userHasLiked) R.drawable.ic_heart_blue_filled else R.drawable.ic_heart_gray)
        val likeCount = post.likeCount
        holder.likeCountTextView.text = resources.getQuantityString(R.plurals.love_count, likeCount, likeCount)
        // A count of 0 is drawn in warm grey and any higher count in light blue.
        holder.likeCountTextView.setTextColor(if (likeCount > 0) lightBlueColor else warmGreyColor)
        // Three exclusive styles: important (coral banner, alert icon), blog post (pastel blue
        // banner, newsletter label) and plain (banner hidden, orange name). Each sets the name
        // colour and profile background so a recycled row drops the old style.
        if (post.isImportant) {
            holder.importantPostTopBannerView.show()
            holder.importantPostTextView.show()
            holder.importantPostAlertView.show()
            holder.importantPostDivider.show()

            holder.importantPostTopBannerView.setBackgroundColor(coralColor)
            holder.importantPostAlertView.setImageResource(R.drawable.ic_alert_red)
            holder.importantPostTextView.setText(R.string.important_post)
            holder.importantPostTextView.setTextColor(sweetPinkColor)
            holder.nameTextView.setTextColor(coralColor)
            holder.importantPostDivider.setBackgroundResource(R.drawable.bg_red_circle)
            holder.profileImageView.setBackgroundResource(R.drawable.bg_red_circle)
        }
        else if (post.isBlogPost) {
            holder.importantPostTopBannerView.show()
            holder.importantPostTextView.show()
            holder.importantPostAlertView.show()
            holder.importantPostDivider.show()

            holder.importantPostTopBannerView.setBackgroundColor(pastelBlueColor)
            holder.importantPostAlertView.setImageResource(R.drawable.ic_blog_post_small)
            holder.importantPostTextView.setText(R.string.newsletter)
            holder.importantPostTextView.setTextColor(sweetPurpleColor)
            holder.nameTextView.setTextColor(fadedBlueColor)
            holder.importantPostDivider.setBackgroundResource(R.drawable.bg_purple_circle)
            holder.profileImageView.setBackgroundResource(R.drawable.bg_purple_circle)
        }
        else {
            holder.importantPostTopBannerView.hide()
            holder.importantPostTextView.hide()
            holder.importantPostAlertView.hide()
            holder.importantPostDivider.hide()

            holder.nameTextView.setTextColor(dustyOrangeColor)
            holder.profileImageView.setBackgroundResource(R.drawable.bg_purple_circle)
        }
        // The roster name shows only when rosters are enabled and the name is non-empty; either
        // way this step decides the divider's visibility, overriding what the banner step set.
        val roster = post.roster
        if (rostersEnabled && roster != null && !roster.name.isNullOrEmpty()) {
            holder.rosterNameTextView.text = roster.name
            holder.rosterNameTextView.show()
            holder.importantPostDivider.show()
        }
        else {
            holder.rosterNameTextView.hide()
            holder.importantPostDivider.hide()
        }

        // A missing profile or first name gives an empty first name, so the name spans below start
        // at index 0.
        val firstName = post.profile?.firstName ?: ""
        post.profile?.knownMemberNames?.takeIf { it.isNotEmpty() }?.let {
            // With first name "Ann" and known members ["Bo", "Cy"], the text is "Ann - Bo, Cy",
            // and the spans run from index 3 to 12, covering " - Bo, Cy".
            val fullTextName = "$firstName - ${post.profile?.knownMemberNames?.joinToString()}"
            val ssb = SpannableString(fullTextName)
            if (!post.isBlogPost && !post.isImportant) {
                // The grey span is skipped for important and blog posts, so their member list
                // keeps the name colour set above.
                ssb.setSpan(ForegroundColorSpan(warmGreyColor), firstName.length, fullTextName.length, 0)
            }

            val sizeSpan = RelativeSizeSpan(0.7f)
            ssb.setSpan(sizeSpan, firstName.length, fullTextName.length, 0)
            holder.nameTextView.text = ssb

            // This return leaves bindPost itself, because let is inline, so the plain first name
            // below is never written over the spanned text.
            return
        }

        holder.nameTextView.text = firstName
    }

    /**
     * adapterPosition is NO_POSITION while a holder is being removed or the layout is out of date;
     * click handlers check this before indexing posts.
     */
    private fun isValidHolder(holder: RecyclerView.ViewHolder): Boolean {
        return holder.adapterPosition != RecyclerView.NO_POSITION
    }

    private fun notifyPostStatus(position: Int) {
        // Destructuring is by position: id is the first component of Post, likeCount the eighth
        // and userHasLiked the ninth, so reordering Post's constructor parameters changes what is
        // sent here.
        val (id, _, _, _, _, _, _, likeCount, userHasLiked) = posts[position] as Post

        listener.onPostStatusChanged(userHasLiked, id, likeCount)
    }

    private fun openPost(position: Int)  {
        listener.onPostClick(posts[position] as Post)
    }

    private fun openComments(position: Int)  {
        listener.onCommentClick(posts[position] as Post)
    }

    private fun notifyImageClick(position: Int)  {
        listener.onImageClick(position)
    }

    /**
     * Reached from a tap on the row or on the body text. The listener receives the row's position
     * through onLoadMore.
     */
    private fun notifyCommentsClick(vh: ViewHolder, position: Int) {
        val post = posts[position] as Post
        val images = mutableListOf<ImageView>()
        if (post.images != null) {
            post.images?.let {
                if (it.isNotEmpty()) {
                    images.add(vh.postImageIV)
                }
            }
        }

        listener.onLoadMore(position)
    }

    private fun openProfile(position: Int)  {
        // Profile clicks are dropped when the post has no profile or the profile has no id.
        val profile = (posts[position] as Post).profile
        profile?.id?.let {
            listener.onProfileClick(it)
        }
    }

    /**
     * Fills the first comment slot; bindComment2 does the same work for the second slot with its
     * own views.
     */
    private fun bindComment1(comment: Comment, vh: ViewHolder) {
        linkify(comment.body, vh.comment1BodyTextView, linkListener)
        vh.comment1ProfileImageView.bind(comment.profile)
        vh.comment1FullNameTextView.text = getFullName(comment.profile)
        val localDateTime = LocalDateTime((comment.timestamp * 1000).toLong())
        vh.commenterTimeAgo1TextView.text = localDateTime.formatTimeAgo()
        // The photo marker shows only when largeImage is non-null and has a non-whitespace
        // character.
        vh.commentPhotoView.setVisible(comment.largeImage?.isNotBlank() == true)
    }

    private fun bindComment2(comment: Comment, vh: ViewHolder) {
        val localDateTime = LocalDateTime((comment.timestamp * 1000).toLong())
        vh.commenterTimeAgo2TextView.text = localDateTime.formatTimeAgo()
        linkify(comment.body, vh.comment2BodyTextView, linkListener)
        vh.comment2ProfileImageView.bind(comment.profile)
        vh.comment2FullNameTextView.text = getFullName(comment.profile)
        vh.commentPhoto2View.setVisible(comment.largeImage?.isNotBlank() == true)
    }

    /**
     * Shows at most two comments from the list, while the header uses post.commentCount, so a post
     * with 12 comments and two loaded shows a 12-comment header. When the response or its list is
     * null, none of the comment views are changed.
     */
    private fun bindComments(holder: ViewHolder, post: Post) {
        post.commentsResponseClass?.comments?.let { comments ->
            holder.commentHeaderTextView.text = resources.getQuantityString(R.plurals.comment_count, post.commentCount, post.commentCount)

            if (comments.isNotEmpty()) {
                holder.commentsLayout.visibility = View.VISIBLE
                // More than one comment fills both slots; exactly one shows the first slot and
                // hides the second.
                if (comments.size > 1) {
                    holder.comment1Layout.visibility = View.VISIBLE
                    holder.comment2Layout.visibility = View.VISIBLE
                    bindComment1(comments[0], holder)
                    bindComment2(comments[1], holder)
                }
                else {
                    holder.comment1Layout.visibility = View.VISIBLE
                    holder.comment2Layout.visibility = View.GONE
                    bindComment1(comments[0], holder)
                }
            }
            else {
                holder.commentsLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Called once per holder from onCreateViewHolder. One listener serves all thirteen views and
     * tells them apart by identity, and it reads adapterPosition at tap time so it stays correct
     * after the row moves or is reused.
     */
    private fun setClickListeners(holder: ViewHolder) {
        View.OnClickListener { view ->
            if (isValidHolder(holder)) {
                if (view == holder.lovedLayout) {
                    notifyPostStatus(holder.adapterPosition)
                }
                else if (view == holder.itemView) {
                    notifyCommentsClick(holder, holder.adapterPosition)
                }
                else if (view == holder.postImageIV) {
                    notifyImageClick(holder.adapterPosition)
                }
                else if (view == holder.multiImageLayout) {
                    notifyImageClick(holder.adapterPosition)
                }
                else if (view == holder.bodyTextView) {
                    notifyCommentsClick(holder, holder.adapterPosition)
                }
                else if (view == holder.moreImageView) {
                    // Post-row holders are created only for the POST code, so the casts to Post in
                    // these branches hold while the position is valid.
                    listener.onPostMenuClick(posts[holder.adapterPosition] as Post)
                }
                else if (view == holder.likeCountLayout) {
                    listener.onLikeClick(holder.adapterPosition)
                }
                else if (view == holder.addCommentButton) {
                    openPost(holder.adapterPosition)
                }
                else if (view == holder.commentsLayout) {
                    openComments(holder.adapterPosition)
                }
                else if (view == holder.profileImageView || view == holder.nameTextView) {
                    openProfile(holder.adapterPosition)
                }
                else if (view == holder.urlPreviewLayout) {
                    // Taps on a preview with no URL, or on a video thumbnail with no playlist, do
                    // nothing.
                    val url = (posts[holder.adapterPosition] as Post).urlDetails?.url
                    url?.let {
                        listener.onUrlClick(it)
                    }
                }
                else if (view == holder.thumbnailImageView) {
                    val videoUrl = (posts[holder.adapterPosition] as Post).video?.playlist
                    videoUrl?.let {
                        listener.onVideoClick(videoUrl)
                    }
                }
            }
        }.apply {
            holder.lovedLayout.setOnClickListener(this)
            holder.itemView.setOnClickListener(this)
            holder.postImageIV.setOnClickListener(this)
            holder.multiImageLayout.setOnClickListener(this)
            holder.bodyTextView.setOnClickListener(this)
            holder.moreImageView.setOnClickListener(this)
            holder.likeCountLayout.setOnClickListener(this)
            holder.addCommentButton.setOnClickListener(this)
            holder.commentsLayout.setOnClickListener(this)
            holder.profileImageView.setOnClickListener(this)
            holder.nameTextView.setOnClickListener(this)
            holder.urlPreviewLayout.setOnClickListener(this)
            holder.thumbnailImageView.setOnClickListener(this)
        }
    }

    /**
     * The preview shows only when there is a URL; title and description are set even when they are
     * null.
     */
    private fun bindUrlPreview(holder: ViewHolder, urlDetails: UrlDetail?) {
        if (urlDetails?.url != null) {
            holder.urlPreviewLayout.visibility = View.VISIBLE
            holder.urlPreviewDescriptionTextView.text = urlDetails.description
            holder.urlPreviewTitleTextView.text = urlDetails.title
            holder.urlPreviewUrlTextView.text = urlDetails.url

            val thumbnail = urlDetails.thumbnail
            // A null or empty thumbnail URL leads to the else branch.
            if (thumbnail != null && thumbnail.isNotEmpty()) {
                Picasso.get().load(thumbnail).into(holder.urlPreviewThumbnailImageView)
            }
            else {
                // Cancelling first stops an earlier Picasso load for this recycled view from
                // arriving after the image is cleared.
                Picasso.get().cancelRequest(holder.urlPreviewThumbnailImageView)
                holder.urlPreviewThumbnailImageView.setImageDrawable(null)
            }
        }
        else {
            holder.urlPreviewLayout.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return posts.size
    }

    /**
     * Appends a page and redraws the whole list, then clears loadRequested so the next threshold
     * can ask for another page.
     */
    fun appendPosts(items: List<Post>, rostersEnabled: Boolean) {
        posts.addAll(items)
        notifyDataSetChanged()
        loadRequested = false
        this.rostersEnabled = rostersEnabled
    }

    /**
     * position must be within 0 to posts.size; inserting only notifies that single row.
     */
    fun insertLoadNewPosts(loadNewPost: LoadNewPost, position: Int) {
        posts.add(position, loadNewPost)
        notifyItemInserted(position)
    }

    /**
     * NO_POSITION is ignored; any other position outside the list makes removeAt throw.
     */
    fun removePost(position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            posts.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Dispatch uses the holder's view type rather than the item's class; both come from
     * getItemViewType, so they agree for a given position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        if (viewType == ViewType.POST.code) {
            val vh = holder as ViewHolder
            bindPost(vh, posts[position] as Post)
        }
        else if (viewType == ViewType.LOAD_NEW_POSTS.code) {
            val vh = holder as NewPostsViewHolder
            bindLoadNewPosts(vh, posts[position] as LoadNewPost)
        }

        // Ask for the next page once the list is five items from its end
        if (position + 5 == posts.size && !loadRequested) {
            // With 20 items, binding position 15 fires onRefresh once. Only that exact position
            // triggers it, and loadRequested blocks repeats until appendPosts clears it.
            listener.onRefresh()
            loadRequested = true
        }
    }

    /**
     * The first branch matches the viewType value held by the base adapter and inflates the
     * load-more row; POST inflates a post row and wires its clicks; any other code gets the
     * load-new-posts row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            this.viewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loadmore, parent, false)
                LoadMoreViewHolder(view)
            }
            ViewType.POST.code -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_post, parent, false)
                val holder = ViewHolder(view)
                setClickListeners(holder)

                holder
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_load_more_new_posts, parent, false)
                val vh = NewPostsViewHolder(view)
                vh.loadMoreHeaderTextView = view.findViewById(R.id.loadmoreposts_textview)
                vh.loadMoreHeaderTextView.setOnClickListener {
                    // The position is checked at tap time, so a row that is being removed sends no
                    // click.
                    if (isValidHolder(vh)) {
                        listener.onLoadNewPostsClick(vh.adapterPosition)
                    }
                }

                vh
            }
        }
    }
}
