/*
 * Shows one post with its comments, likes, media and link preview, and lets the user comment on
 * it, like it, delete it or report it. The activity starts from intent extras. A parcelled post is
 * bound directly, except blog posts, which are reloaded through the presenter. When only an id is
 * given, the presenter delivers the post later through onPostChanged. Binding a post also requests
 * its first page of comments; older pages use a cursor parsed from the response's next url, and
 * replaceComments decides whether a response clears the list or adds to it. Likes, uploads,
 * deletions and reports run in services whose outcomes come back as local broadcasts, received
 * only between onStart and onStop, and each handler updates both the views and the cached post.
 */
package com.fenvenix.moment2.modules.post

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.transition.AutoTransition
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindColor
import butterknife.BindDrawable
import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.material.snackbar.Snackbar
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ThemeColor
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.customviews.MessageBoxView
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Comment
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.MessageBoxStatus
import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.datatypes.Teacher
import com.fenvenix.moment2.datatypes.UrlDetail
import com.fenvenix.moment2.datatypes.responseclasses.GetCommentsResponse
import com.fenvenix.moment2.modules.profile.ProfileActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.services.CommentService
import com.fenvenix.moment2.services.LikeService
import com.fenvenix.moment2.services.UploadCommentService
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.getFullName
import com.fenvenix.moment2.utils.getTheme
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.linkify
import com.fenvenix.moment2.utils.show
import com.fenvenix.moment2.utils.StringResultListener
import com.fenvenix.moment2.utils.formatTimeAgo
import com.fenvenix.moment2.utils.isEmptyString
import com.fenvenix.moment2.utils.loadPostImage
import com.squareup.picasso.Picasso

import org.joda.time.LocalDateTime

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the view for the posts presenter through PostActionView, and as the single click
 * listener for the header views, with onClick dispatching on which view was tapped.
 */
class PostDetailActivity : BaseActivity(), PostActionView, View.OnClickListener {

    /**
     * Set in onCreate to a PostsPresenter for this activity and replaceable through onResult. It
     * loads a post by id on start and on swipe refresh, and handles taps on the like count.
     */
    private var presenter: PostCallbacks? = null
    /**
     * Read by displayComments: true clears the comments layout before adding. fetchPost sets it to
     * true for a first page; fetchComments and handleUploadResult set it to false so the new views
     * are added to the existing ones.
     */
    private var replaceComments = true
    /**
     * One-shot flags from the intent extras, reset by the first displayComments call. If both are
     * set, openComment is handled and addComment is then dropped, because the else branch resets
     * only the flag it handles.
     */
    private var openCommentOnStart: Boolean = false
    private var addCommentOnStart: Boolean = false
    /**
     * Set by handleUploadResult so that displayComments places the uploaded comment at the bottom
     * instead of at index 0. It is cleared as soon as one view has been added that way.
     */
    private var newCommentPending = false
    /**
     * Holds the text after max_timestamp= in the last next url, and is sent to getCommentsBefore.
     * It keeps its old value when a response has no next url; an empty string is sent while it is
     * null.
     */
    private var nextCursor: String? = null

    /**
     * Views declared with lazy are looked up on first access, so none of them may be read before
     * setContentView runs in onCreate.
     */
    private val messageBoxView: MessageBoxView by lazy { findViewById<MessageBoxView>(R.id.postdetail_messagebox) }
    private val timeAgoView: TextView by lazy { findViewById<TextView>(R.id.postdetail_textview_timeago) }
    private val previewUrlLayout: View by lazy { findViewById<View>(R.id.previewurl_layout) }
    private val commentsLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.postdetail_layout_comments) }
    private val scrollView: ScrollView by lazy { findViewById<ScrollView>(R.id.postdetail_scrollview) }

    /**
     * ButterKnife fills these lateinit fields in ButterKnife.bind during onCreate; reading one
     * earlier throws.
     */
    @BindView(R.id.postdetail_imageview_empty_background) lateinit var emptyBackgroundImageView: View
    @BindView(R.id.postdetail_textview_empty) lateinit var emptyTextView: View
    @BindView(R.id.postdetail_imageview_blackboard) lateinit var blackboardImageView: View

    private val loadMoreLayout: View by lazy { findViewById<View>(R.id.postdetail_layout_comment_loadmore) }
    private val commentCountLayout: View by lazy { findViewById<View>(R.id.postdetail_layout_commentcount) }
    private val swipeRefreshLayout: SwipeRefreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.postdetail_swiperefreshlayout) }


    private val moreButton: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.postdetail_imageview_more) }
    private val progressBar: View by lazy { findViewById<View>(R.id.postdetail_progressbar_loading) }


    private val videoImageView: ImageView by lazy { findViewById<ImageView>(R.id.postdetail_imageview_video) }
    @BindView(R.id.homepost_layout_video) lateinit var videoLayout: View

    private val nameView: TextView by lazy { findViewById<TextView>(R.id.postdetail_textview_name) }
    private val titleView: TextView by lazy { findViewById<TextView>(R.id.postdetail_textview_title) }
    private val subjectView: TextView by lazy { findViewById<TextView>(R.id.postdetail_textview_subject) }
    private val bodyView: TextView by lazy { findViewById<TextView>(R.id.postdetail_textview_body) }
    private val commentCountView: TextView by lazy { findViewById<TextView>(R.id.postdetail_textview_commentcount) }
    /**
     * Resolves the same id as previewUrlLayout. bindUrlPreview shows the preview through this
     * reference, while the click listener and the transition name use the other one.
     */
    private val urlPreviewRoot: View by lazy { findViewById<View>(R.id.previewurl_layout) }
    private val urlDescriptionView: TextView by lazy { findViewById<TextView>(R.id.urlpreview_textview_description) }
    private val urlTitleView: TextView by lazy { findViewById<TextView>(R.id.urlpreview_textview_title) }
    private val urlLinkView: TextView by lazy { findViewById<TextView>(R.id.urlpreview_textview_url) }
    private val urlThumbnailView: ImageView by lazy { findViewById<ImageView>(R.id.urlpreview_imageview_thumbnail) }
    private val profileImageView: ProfileImageView by lazy { findViewById<ProfileImageView>(R.id.postdetail_imageview_profile) }

    private val likeCountLayout: View by lazy { findViewById<View>(R.id.social_layout_likecount) }
    private val lovedLayout: View by lazy { findViewById<View>(R.id.social_layout_loved) }

    @BindView(R.id.social_imageview_loved) lateinit var loveImageView: ImageView
    @BindView(R.id.social_textview_likecount) lateinit var loveTextView: TextView
    private val blogWebView: WebView by lazy { findViewById<WebView>(R.id.postdetail_webview_blogpost) }

    @BindView(R.id.postdetail_view_importanttopbanner) lateinit var importantPostBanner: View
    @BindView(R.id.postdetail_view_importantpostalert) lateinit var importantPostAlertView: ImageView
    @BindView(R.id.postdetail_textview_importantpost) lateinit var importantPostTextView: TextView
    @BindView(R.id.postdetail_divider_importantpost) lateinit var importantPostDivider: View

    private val toolbar: CustomToolbar by lazy { findViewById<CustomToolbar>(R.id.customToolbar) }

    private var currentUser: Me? = null
    /**
     * The cached post that every handler reads and changes (commentCount, likeCount,
     * userHasLiked). It stays null until an intent extra or onPostChanged supplies it, and most
     * actions do nothing while it is null.
     */
    private var post: Post? = null
    /**
     * Records a like requested by the intent while the post is not yet loaded; loveIfPending
     * consumes it once.
     */
    private var lovePending = false

    private val broadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }

    /**
     * Shared by the first-page and next-page requests. A successful response toggles the count
     * header and the load-more row, updates the cursor and hands the comments to displayComments.
     * A response that is not successful changes nothing; only a call failure shows the retry
     * snackbar.
     */
    private val commentsCallback = object : Callback<GetCommentsResponse> {
        override fun onResponse(call: Call<GetCommentsResponse>, response: Response<GetCommentsResponse>) {
            if (response.isSuccessful) {
                // The header shows only when the server count is above zero; a missing body counts
                // as zero.
                commentCountLayout.visibility = if (response.body()?.count ?: 0 > 0) View.VISIBLE else View.GONE
                // The load-more row stays visible only while the server returns a non-empty next
                // url, so it disappears on the last page.
                loadMoreLayout.visibility = if (TextUtils.isEmpty(response.body()?.next)) View.GONE else View.VISIBLE
                response.body()?.next?.let {
                    nextCursor = parseNextCursor(it)
                }
                post?.let {
                    // Comments are displayed only while a post is cached. Whether they replace or
                    // extend the list depends on replaceComments, set by whichever request was
                    // made.
                    displayComments(it, response.body()!!.comments)
                }
            }
        }

        override fun onFailure(call: Call<GetCommentsResponse>, throwable: Throwable) {
            Snackbar.make(findViewById<View>(R.id.root), getString(R.string.please_try_again), Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Color ints filled by ButterKnife. Their roles come from bindPost: red and transRed style
     * important posts, darkPurple, purple and transPurple style newsletters, orange names plain
     * posts, and blue and gray color the like count.
     */
    @BindColor(R.color.light_blue) @JvmField var blue = 0
    @BindColor(R.color.warm_grey) @JvmField var gray = 0
    @BindColor(R.color.faded_blue) @JvmField var purple = 0
    @BindColor(R.color.pastel_blue) @JvmField var darkPurple = 0
    @BindColor(R.color.coral) @JvmField var red = 0
    @BindColor(R.color.sweet_pink) @JvmField var transRed = 0
    @BindColor(R.color.sweet_purple) @JvmField var transPurple = 0
    @BindColor(R.color.dusty_orange) @JvmField var orange = 0

    /**
     * The heart icons that updateLikeState swaps for the not-liked and liked states.
     */
    @BindDrawable(R.drawable.ic_heart_gray) lateinit var notlovedDrawable: Drawable
    @BindDrawable(R.drawable.ic_heart_blue_filled) lateinit var lovedDrawable: Drawable

    /**
     * Opens a profile only for views whose tag is an Int; bindCommentAuthor sets that tag to the
     * comment author's id on the avatar and the name.
     */
    private val profileClickListener = View.OnClickListener {
        if (it?.tag != null && it.tag is Int) {
            openProfile(it.tag as Int)
        }
    }

    /**
     * Passed to linkify for comment bodies: onSuccess hands the string to sendMail and onFailure
     * hands it to openLink.
     */
    private val linkListener = object : StringResultListener {
        override fun onSuccess(mail: String) = sendMail(mail)
        override fun onFailure(url: String) = openLink(url)
    }

    /**
     * Routes each broadcast to its handler by action string; any other action is ignored. The
     * receiver only gets the actions added to the filter in onStart, and only while the activity
     * is started.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.let {
                when(it.action) {
                    "com.fenvenix.momentapp.services.ReportPost", "com.fenvenix.momentapp.services.ReportComment" -> handleReportResult(it)
                    "com.fenvenix.momentapp.modules.settings.UploadComment" -> handleUploadResult(it)
                    "com.fenvenix.momentapp.modules.home.action.LikePost", "com.fenvenix.momentapp.modules.home.action.UnlikePost" -> handleLikeResult(it)
                    "com.fenvenix.momentapp.services.DeleteComment" -> handleDeleteCommentResult(it)
                    "com.fenvenix.momentapp.services.DeletePost" -> handleDeletePostResult(it)
                }

            }

        }

    }

    private val messageBoxListener = object : MessageBoxView.MessageBoxListener {
        override fun onPhotoPickRequested() {
            // Hides the keyboard before the photo chooser opens, so it does not stay over the
            // chooser.
            hideKeyboard(this@PostDetailActivity.messageBoxView)
            this@PostDetailActivity.showPhotoChooser()
        }

        override fun onCommentOpened() {
            // Scrolls to the bottom 500 ms after the comment box opens, so the box and the newest
            // comments are in view.
            scrollView.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 500)
        }

        // Sets the box to SENDING and queues the upload with the message text and the optional
        // image uri. Nothing is uploaded while no post is cached, and in that case the status
        // stays SENDING.
        override fun onSendRequested() {
            messageBoxView.let {
                with(it) {
                    status = MessageBoxStatus.SENDING
                    post?.let {
                        UploadCommentService.upload(this@PostDetailActivity, it.id, message, uri)
                    }
                }

            }
        }
    }

    /**
     * Requests the next, older page. Because replaceComments is false, displayComments prepends
     * the results to the list already shown.
     */
    private fun fetchComments() {
        replaceComments = false
        post?.let {
            ApiClient.apiService.getCommentsBefore(it.id, nextCursor ?: "").enqueue(commentsCallback)
        }
    }

    /**
     * Any status other than the two handled ones changes nothing. When the broadcast carries no
     * likeCount extra, the cached count moves by one; for example, 4 becomes 5 after a like or 3
     * after an unlike.
     */
    private fun handleLikeResult(intent: Intent) {
        val likeStatus = intent.getIntExtra("likeStatus", -1)
        post?.let {
            // 999 marks a successful like, 666 a successful unlike
            when {
                likeStatus == 999 -> it.also { post -> updateLikeState(true, intent.getIntExtra("likeCount", post.likeCount + 1)) }
                likeStatus == 666 -> it.also { post -> updateLikeState(false, intent.getIntExtra("likeCount", post.likeCount - 1)) }
            }

        }
    }

    /**
     * Only deleteStatus 1 counts as success. The comment view is found by its tag, which
     * displayComments set to comment.id. The cached count then drops by one and the label is
     * refreshed. An id that matches no view leaves the list unchanged, but the count still drops.
     */
    private fun handleDeleteCommentResult(intent: Intent) {
        if (1 == intent.getIntExtra("deleteStatus", -1)) {
            val commentId = intent.getIntExtra("commentId", -1)
            val comment = commentsLayout.findViewWithTag<View>(commentId)
            commentsLayout.removeView(comment)
            post?.apply { commentCount -= 1 }.also { post ->
                post?.let {
                    updateCommentCount(post)
                }
            }

            // The view that is now first in the list has its divider hidden, so the top comment is
            // shown in the same way displayComments shows it.
            commentsLayout.getChildAt(0)?.let {
                val dividerView = it.findViewById<View>(R.id.comment_view_divider)
                dividerView?.visibility = View.GONE

            }
            Snackbar.make(findViewById<View>(R.id.root), R.string.your_comment_was_removed, Snackbar.LENGTH_LONG).show()
        } else {
            Snackbar
                    .make(findViewById<View>(R.id.root), getString(R.string.please_try_again), Snackbar.LENGTH_LONG)
                    .show()
        }
    }

    /**
     * On success the activity leaves through onBackPressed, which also starts CommentService for
     * this post.
     */
    private fun handleDeletePostResult(intent: Intent) {
        if(1 == intent.getIntExtra("deleteStatus", -1)) {
            onBackPressed()
        } else {
            Snackbar.make(findViewById<View>(R.id.root), getString(R.string.please_try_again), Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Only a successful report is announced; any other reportStatus gives no feedback.
     */
    private fun handleReportResult(intent: Intent) {
        if (intent.getIntExtra("reportStatus", -1) == 1) {
            Snackbar.make(findViewById<View>(R.id.root), getString(R.string.your_report_has_been_sent), Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * commentStatus 1 is success, -1 is failure and 0 is in progress; any other value does
     * nothing.
     */
    private fun handleUploadResult(intent: Intent) {
        val commentStatus: Int = intent.getIntExtra("commentStatus", -1)
        if (1 == commentStatus) {
            // Must be set before displayComments runs, so the new comment is appended at the
            // bottom instead of being inserted at the top.
            newCommentPending = true
            messageBoxView.resetInput()
            val comments: ArrayList<Comment> = ArrayList(1)
            // If the broadcast carries no comment object, the list stays empty: no view is added,
            // but the count still rises by one.
            intent.getParcelableExtra<Comment>("commentObject")?.let { comments.add(it) }
            replaceComments = false
            messageBoxView.status = MessageBoxStatus.READY
            post?.let {
                // The count is raised before the label is refreshed, so a post with 2 comments
                // shows the plural for 3.
                it.commentCount += 1
                displayComments(it, comments)
                updateCommentCount(it)
            }

            // Scrolls after 200 ms so the appended comment is in view.
            scrollView.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 200)
        } else if (-1 == commentStatus) {
            // A failed upload clears the input as well, so the typed text and the chosen image are
            // dropped.
            messageBoxView.resetInput()
            messageBoxView.status = MessageBoxStatus.READY
            Toast.makeText(this, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show()
        } else if (commentStatus == 0) {
            messageBoxView.status = MessageBoxStatus.SENDING
        }
    }

    /**
     * On API 21 and above, one AutoTransition serves as both the enter and the return transition,
     * with the status bar background excluded from it.
     */
    private fun setupTransitions() {
        if (Build.VERSION.SDK_INT >= 21) {
            window.apply {
                AutoTransition().apply { excludeTarget(android.R.id.statusBarBackground, true) }.also {
                    enterTransition = it
                    returnTransition = it
                }
            }
        }
    }

    /**
     * Picks unlike or like from the cached userHasLiked and passes the current count. The icon and
     * count change only when LikeService's broadcast reaches handleLikeResult. Does nothing while
     * post is null, which is why lovePending defers a like requested by the intent.
     */
    private fun toggleLike() {
        LikeService.Companion.let {
            post?.apply {
                if (userHasLiked) {
                    it.enqueueUnlike(this@PostDetailActivity, id, likeCount)
                } else {
                    it.enqueueLike(this@PostDetailActivity, id, likeCount)
                }
            }

        }
    }

    /**
     * Inflates one view per comment that has a profile; comments without one are skipped. Loaded
     * pages are inserted at index 0 in list order, so the last comment of a page ends up on top.
     * For example, [A, B, C] becomes C, B, A above the existing views, and C, at the top, gets no
     * divider.
     */
    private fun displayComments(currentPost: Post, comments: List<Comment>) {
        if (replaceComments) {
            commentsLayout.removeAllViews()
        }

        // The start flags act on the first response only, even when it holds no comments.
        if (openCommentOnStart) {
            openCommentOnStart = false
            scrollView.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 200)
        } else if (addCommentOnStart) {
            addCommentOnStart = false
            messageBoxView.show()
        }

        if (comments.isNotEmpty()) {
            // Stores the latest batch on the post's response object if it has one; each batch
            // replaces the previous one rather than adding to it.
            currentPost.commentsResponseClass?.comments = comments
            val size = comments.size
            for (index in 0 until size) {
                val comment = comments[index]
                comment.profile?.also { teacher ->
                    val commentView = View.inflate(this, R.layout.layout_comment, null)
                    // This tag lets handleDeleteCommentResult find and remove the view by comment
                    // id.
                    commentView.tag = comment.id
                    bindCommentAuthor(commentView, teacher)
                    val moreImageView = commentView.findViewById<View>(R.id.comment_imageview_more)
                    val timeAgoTextView = commentView.findViewById<TextView>(R.id.comment_textview_time_ago)
                    bindCommentImage(commentView, comment.largeImage)
                    moreImageView.setOnClickListener(CommentMoreListener(moreImageView, comment, teacher, commentView, currentPost, index, comments))
                    // Timestamps are in seconds and are scaled to milliseconds for LocalDateTime,
                    // so 1000 becomes 1000000.
                    LocalDateTime((comment.timestamp * 1000).toLong()).also { localDateTime ->
                        timeAgoTextView.text = localDateTime.formatTimeAgo()
                    }
                    commentView.findViewById<TextView>(R.id.comment_textview_body).also {
                        linkify(comment.body, it, linkListener)
                    }
                    // a freshly uploaded comment goes to the bottom, loaded ones are prepended
                    if (newCommentPending) {
                        // Only the first comment of the batch goes to the bottom; any further
                        // comments in the same batch are inserted at the top.
                        newCommentPending = false
                        commentsLayout.addView(commentView)
                    } else {
                        commentsLayout.addView(commentView, 0)

                        // The last comment of a prepended page sits at the top of the list, so its
                        // divider is hidden.
                        if (index == comments.size - 1) {
                            hide(commentView.findViewById(R.id.comment_view_divider))
                        }
                    }

                }
            }


            // When a page has been prepended to an existing list, the child at position
            // comments.size is the old top comment, provided every comment in the page had a
            // profile. It gets its divider back because it is no longer first.
            if (!replaceComments) {
                commentsLayout.getChildAt(Math.max(0, comments.size))?.also {
                    it.findViewById<View>(R.id.comment_view_divider)?.also { show(it) }
                }
            }
        }
    }

    /**
     * Caches the post, starts a first-page comment request and fills every header view. It is
     * called from onCreate for a parcelled post that is not a blog post, and from onPostChanged,
     * so each call fetches the comments again and replaces the list.
     */
    private fun bindPost(post: Post) {
        this.post = post
        fetchPost(post.id)
        bindUrlPreview(post.urlDetails)
        titleView.text = post.roster?.name ?: ""
        if (post.isBlogPost) {
            toolbar.setToolbarTitle(R.string.newsletter_detail)
        }

        // A null subject or body leaves the view in whatever state it had; only a value that
        // isEmptyString treats as empty hides it.
        post.subject?.also {
            if (isEmptyString(it)) {
                subjectView.visibility = View.GONE
            } else {
                subjectView.visibility = View.VISIBLE
                subjectView.text = post.subject
            }
        }

        post.body?.also {
            if (isEmptyString(it)) {
                bodyView.visibility = View.GONE
            } else {
                bodyView.visibility = View.VISIBLE
                bodyView.text = post.body
            }
        }

        updateCommentCount(post)

        LocalDateTime((post.timestamp * 1000).toLong()).also {
            timeAgoView.text = it.formatTimeAgo()
        }

        // Also writes the like state back into the cached post. With the same values this changes
        // nothing, but it keeps the cache and the view in one place.
        updateLikeState(post.userHasLiked, post.likeCount)

        // The video thumbnail is loaded here whenever it is non-empty; bindImages loads it again
        // and shows the video layout only when the post has no images.
        post.video?.let {
            if (!TextUtils.isEmpty(it.thumbnail)) {
                it.thumbnail?.let { thumbnail -> videoImageView.loadPostImage(thumbnail) }
            }

        }

        post.profile?.let {
            // The avatar theme checks isImportant first, so an important newsletter gets the red
            // theme.
            getTheme(when {
                post.isImportant -> ThemeColor.RED
                post.isBlogPost -> ThemeColor.PURPLE
                else -> ThemeColor.WHITE
            }).apply {
                profileImageView.bind(it, this)
            }
        }

        // Screen tracking uses Newsletter Detail only for blog posts that are not important; every
        // other post is tracked as Post Detail with the post id and the school slug.
        val slug = AppPreferences.roster.school?.slug
        val info = mapOf("post id" to post.id, "school_slug" to slug)
        when {
            // Important is checked before blog, so an important blog post gets the red banner and
            // accent colors.
            post.isImportant -> {
                trackScreen("Post Detail", info)
                show(importantPostBanner)
                show(importantPostTextView)
                show(importantPostAlertView)
                show(importantPostDivider)
                importantPostBanner.setBackgroundColor(red)
                importantPostAlertView.setImageResource(R.drawable.ic_alert_red)
                importantPostTextView.setText(R.string.important_post)
                importantPostTextView.setTextColor(transRed)
                nameView.setTextColor(red)
                importantPostDivider.setBackgroundResource(R.drawable.bg_red_circle)
                profileImageView.setBackgroundResource(R.drawable.bg_red_circle)
            }
            post.isBlogPost -> {
                trackScreen("Newsletter Detail", info)
                show(importantPostBanner)
                show(importantPostTextView)
                show(importantPostAlertView)
                show(importantPostDivider)
                importantPostBanner.setBackgroundColor(darkPurple)
                importantPostAlertView.setImageResource(R.drawable.ic_blog_post_small)
                importantPostTextView.setText(R.string.newsletter)
                importantPostTextView.setTextColor(transPurple)
                nameView.setTextColor(purple)
                importantPostDivider.setBackgroundResource(R.drawable.bg_purple_circle)
                profileImageView.setBackgroundResource(R.drawable.bg_purple_circle)
            }
            else -> {
                trackScreen("Post Detail", info)
                hide(importantPostBanner)
                hide(importantPostTextView)
                hide(importantPostAlertView)
                hide(importantPostDivider)
                nameView.setTextColor(orange)
                profileImageView.setBackgroundResource(R.drawable.bg_purple_circle)
            }
        }

        // The first name stays empty when the profile or its first name is null.
        var nameString = ""
        post.profile?.firstName?.also {
            nameString = it
        }

        val size = post.profile?.knownMemberNames?.size ?: 0
        if (size >= 1) {
            // the member names after the first name are drawn smaller
            val fullString = nameString + " - " + post.profile?.knownMemberNames?.joinToString()
            // The spans start right after the first name. In "X - Y, Z" they cover " - Y, Z",
            // which is drawn at 70% size. Gray is applied only to plain posts; for important and
            // blog posts that part keeps the accent color of nameView.
            SpannableString(fullString).also {
                if (!post.isBlogPost && !post.isImportant) {
                    it.setSpan(ForegroundColorSpan(gray), nameString.length, fullString.length, 0)
                }
                it.setSpan(RelativeSizeSpan(0.7f), nameString.length, fullString.length, 0)
                nameView.text = it
            }


        } else {
            nameView.text = nameString
        }

        bindImages(post)
    }

    /**
     * A null detail shows nothing and leaves the preview's visibility unchanged. The thumbnail is
     * loaded by Picasso from the link url itself.
     */
    private fun bindUrlPreview(detail: UrlDetail?) = detail?.let {
        with(it) {
            urlPreviewRoot.visibility = View.VISIBLE
            urlDescriptionView.text = description
            urlTitleView.text = title
            urlLinkView.text = url
            Picasso.get().load(url).into(urlThumbnailView)
        }

    }

    /**
     * Offers delete for the user's own post and report for anyone else's. The action string chosen
     * here is the one the receiver later matches to a result handler.
     */
    private fun showMoreMenu() {
        if (post != null) {
            val id = post?.id
            val profile = post?.profile
            val profileId = profile?.id
            val action: String
            if (profileId == currentUser?.id) {
                action = "com.fenvenix.momentapp.services.DeletePost"
            } else {
                action = "com.fenvenix.momentapp.services.ReportPost"
            }
            showActionMenuFor(id!!, action)
            hideKeyboard(messageBoxView)
        }
    }

    /**
     * Opens the image gallery for the whole post, only when its image list is non-null.
     */
    private fun openPostImages() {
        post?.let {
            if(it.images != null) {
                startActivity(ImageDetailActivity.IntentFactory.createPostIntent(this, it))
            }

        }
    }

    /**
     * Delegates the tap on the like count to the presenter with the cached post; nothing happens
     * while post or presenter is null.
     */
    private fun openLoveList() = post?.let {
        presenter?.onPostClicked(it)
    }

    /**
     * Opens ProfileActivity through its intent factory; used for the poster and for comment
     * authors.
     */
    private fun openProfile(id: Int) = with(ProfileActivity.IntentFactory) {
        startActivity(createIntent(this@PostDetailActivity, id))

    }

    /**
     * Opens the poster's profile; nothing happens when the post, its profile or the id is missing.
     */
    private fun openPosterProfile() {
        post?.profile?.id?.also {
            if (it != null) {
                openProfile(it.toInt())
            }

        }
    }

    /**
     * Reads the cached preview url and hands it to openLink; the value is asserted non-null before
     * the call.
     */
    private fun openUrl() = post?.urlDetails?.url.also {
        openLink(it!!)
    }

    /**
     * Starts the video player only when the post has a video with a playlist.
     */
    private fun openVideo() {
        post?.apply {
            video?.playlist?.let {
                startActivity(VideoPlayerActivity.newIntent(this@PostDetailActivity, it))
            }

        }
    }

    // returns everything after "max_timestamp=" in the next-page url
    private fun parseNextCursor(nextUrl: String): String? {
        // The extra 1 skips the character after the key, normally "=", so "…?max_timestamp=1700"
        // yields "1700". A url without the key yields null.
        if (nextUrl.contains("max_timestamp")) {
            return nextUrl.substring(nextUrl.indexOf("max_timestamp") + "max_timestamp".length + 1, nextUrl.length)
        }
        return null
    }

    /**
     * The comment count is used both as the plural quantity and as the format argument.
     */
    private fun updateCommentCount(currentPost: Post) {
        commentCountView.text = resources.getQuantityString(R.plurals.comment_count, currentPost.commentCount, currentPost.commentCount)
    }

    /**
     * A null or blank url leaves the image area as inflated. Otherwise the image area is shown,
     * and tapping opens the image viewer with a one-item list holding this url.
     */
    private fun bindCommentImage(view: View, imageUrl: String?) {
        if (imageUrl != null && !imageUrl.isBlank()) {
            val imageView = view.findViewById<ImageView>(R.id.comment_imageview_image)
            show(view.findViewById(R.id.comment_layout_image))
            Picasso.get().load(imageUrl).into(imageView)
            imageView.setOnClickListener { startActivity(ImageDetailActivity.IntentFactory.createUrlsIntent(this, ArrayList<String>().apply { add(imageUrl) })) }
        }
    }

    /**
     * The avatar and the name both carry the author's id as their tag and share
     * profileClickListener, so a tap on either opens the same profile.
     */
    private fun bindCommentAuthor(view: View, teacher: Teacher) {
        with(view.findViewById<ProfileImageView>(R.id.comment_imageview_profilePicture)) {
            tag = teacher.id
            bind(teacher)
            setOnClickListener(profileClickListener)
        }

        with(view.findViewById<TextView>(R.id.comment_textview_fullname)) {
            tag = teacher.id
            text = getFullName(teacher)
            setOnClickListener(profileClickListener)
        }

    }

    /**
     * The count is blue above zero and gray at zero. Writing liked and likeCount back into the
     * post matters because toggleLike reads userHasLiked to choose between like and unlike next
     * time.
     */
    private fun updateLikeState(liked: Boolean, likeCount: Int) {
        loveImageView.setImageDrawable(if (liked) lovedDrawable else notlovedDrawable)
        loveTextView.text = resources.getQuantityString(R.plurals.love_count, likeCount, likeCount)
        loveTextView.setTextColor(if (likeCount > 0) blue else gray)

        post?.apply {
            userHasLiked = liked
            this.likeCount = likeCount
        }

    }

    /**
     * The transition name comes from the preview layout's tag, which must be a String, or the cast
     * throws.
     */
    private fun bindTransitionName() {
        previewUrlLayout.let {
            ViewCompat.setTransitionName(it, previewUrlLayout.tag as String)
        }
    }

    /**
     * Images take precedence: the video layout is shown only when the list is null or empty and
     * the video has a thumbnail. Entries without an image url are skipped, and each image view
     * opens the whole gallery.
     */
    private fun bindImages(currentPost: Post) {
        val images = currentPost.images
        val video = currentPost.video
        findViewById<LinearLayout>(R.id.postdetail_layout_images).apply {
            if (images != null && !images.isEmpty()) {
                visibility = View.VISIBLE
                removeAllViews()
                val size = images.size
                for (index in 0 until size) {
                    val image = images[index]
                    image.image?.also {
                        View.inflate(this@PostDetailActivity, R.layout.layout_postdetail_image, null).apply {
                            setOnClickListener { this@PostDetailActivity.openPostImages() }
                            findViewById<ImageView>(R.id.postdetail_imageview).loadPostImage(it)
                            addView(this)
                        }

                    }
                }

            } else {
                video?.thumbnail?.also {
                    videoLayout.visibility = View.VISIBLE
                    videoImageView.loadPostImage(it)
                }

            }
        }
    }

    /**
     * Requests the first page of comments, so the response replaces whatever list is shown.
     */
    private fun fetchPost(id: Int) {
        replaceComments = true
        ApiClient.apiService.getPostComments(id).enqueue(commentsCallback)
    }

    /**
     * Called when the presenter has loaded a post. It ends the empty and loading states, shows the
     * web view only for blog posts, then binds the post and runs any deferred like.
     */
    override fun onPostChanged(itemView: Post) {
        emptyTextView.visibility = View.GONE
        emptyBackgroundImageView.visibility = View.GONE
        blackboardImageView.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
        progressBar.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
        messageBoxView.visibility = View.VISIBLE
        if (itemView.isBlogPost) {
            blogWebView.visibility = View.VISIBLE
            blogWebView.loadUrl(itemView.blogPostWebUrl)
            blogWebView.settings.javaScriptEnabled = true
        } else {
            blogWebView.visibility = View.GONE
        }

        bindPost(itemView)
        // Runs after bindPost, so the post is cached and toggleLike has something to act on.
        loveIfPending()
    }

    private fun loveIfPending() {
        if (lovePending) {
            lovePending = false
            toggleLike()
        }
    }

    /**
     * Passes the request to BaseActivity with false, then hides the message box keyboard.
     */
    override fun openCamera(allowed: Boolean) {
        super.openCamera(false)
        messageBoxView.hideKeyboard()
    }

    /**
     * Only the first picked image is attached to the message box.
     */
    override fun onImagesPicked(imageUris: ArrayList<Uri>) {
        super.onImagesPicked(imageUris)
        if (!imageUris.isEmpty()) {
            messageBoxView.setImage(imageUris[0])
        }
    }

    /**
     * Shows the empty state and stops both loading indicators, leaving the content views as they
     * are.
     */
    override fun refreshView() {
        emptyTextView.visibility = View.VISIBLE
        emptyBackgroundImageView.visibility = View.VISIBLE
        blackboardImageView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Starts LovesActivity for the given post id.
     */
    override fun onPostRemoved(postId: Int) = startActivity(
            LovesActivity.newIntent(this, postId))

    override fun onResult(presenter: PostCallbacks) {
        this.presenter = presenter
    }

    /**
     * Shows the progress bar and hides the content and the message box; onPostChanged reverses
     * this, and refreshView hides the bar again.
     */
    override fun setLoadingState(active: Boolean, refresh: Boolean) {
        progressBar.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
        messageBoxView.visibility = View.GONE
    }

    /**
     * Starts CommentService for the cached post before leaving. handleDeletePostResult also leaves
     * through this method after a successful delete.
     */
    override fun onBackPressed() = with(messageBoxView) {
        hideKeyboard()
        post?.let {
            CommentService.start(this@PostDetailActivity, it.id)
        }
        super.onBackPressed()

    }

    /**
     * Reloads the cached post through the presenter; the spinner is stopped again in onPostChanged
     * or refreshView.
     */
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        post?.run {
            presenter?.onPostSelected(id)
        }

    }

    /**
     * ButterKnife.bind must follow setContentView, and the listeners need the views, so this order
     * is required. The extras then decide whether the post is bound at once or loaded by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).also {
        setContentView(R.layout.activity_post_detail)
        ButterKnife.bind(this)
        presenter = PostsPresenter(this@PostDetailActivity)
        setupTransitions()
        currentUser = AppPreferences.me
        swipeRefreshLayout.setOnRefreshListener(refreshListener)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.dusty_orange))
        messageBoxView.setMessageBoxListener(messageBoxListener)
        bindTransitionName()
        moreButton.setOnClickListener(this)
        profileImageView.setOnClickListener(this)
        nameView.setOnClickListener(this)
        likeCountLayout.setOnClickListener(this)
        loadMoreLayout.setOnClickListener(this)
        videoImageView.setOnClickListener(this)
        previewUrlLayout.setOnClickListener(this)
        lovedLayout.setOnClickListener(this)

        // Without extras no post is bound or requested.
        intent.apply {
            extras?.apply {
                openCommentOnStart = getBoolean("openComment", false)
                addCommentOnStart = getBoolean("addComment", false)
                post = getParcelable("POST")
                post?.let {
                    if (it.isBlogPost) {
                        // Blog posts are always reloaded through the presenter, even when a
                        // parcelled copy is available.
                        presenter?.onPostSelected(post!!.id)
                    } else {
                        bindPost(post!!)
                    }
                } ?: run {
                    // With no parcelled post the id extra is used; a missing id reads as 0.
                    presenter?.onPostSelected(extras!!.getInt("id"))
                }
                // toggleLike acts only once a post is set. With createLoveIntent, only "id" is
                // passed, so the love waits for the loaded post (onPostChanged).
                lovePending = getBoolean("lovePost")
                if (post != null) loveIfPending()
            }

        }

    }

    /**
     * Dispatches on which view was tapped; views not listed here do nothing.
     */
    override fun onClick(v: View?) {
        when {
            v == moreButton -> showMoreMenu()
            v == profileImageView || v == nameView -> openPosterProfile()
            v == previewUrlLayout -> openUrl()
            v == loadMoreLayout -> fetchComments()
            v == likeCountLayout -> openLoveList()
            v == videoImageView -> openVideo()
            v == lovedLayout -> toggleLike()
        }
    }

    /**
     * Hides the keyboard before the activity is paused, so it does not stay open over the next
     * screen.
     */
    override fun onPause() {
        messageBoxView.hideKeyboard()
        super.onPause()
    }

    /**
     * Registers for the service result actions; broadcasts sent while the activity is stopped are
     * missed.
     */
    override fun onStart() {
        super.onStart()
        broadcastManager.registerReceiver(actionReceiver, IntentFilter().apply {
            addAction("com.fenvenix.momentapp.modules.settings.UploadComment")
            addAction("com.fenvenix.momentapp.modules.home.action.UnlikePost")
            addAction("com.fenvenix.momentapp.modules.home.action.LikePost")
            addAction("com.fenvenix.momentapp.services.ReportPost")
            addAction("com.fenvenix.momentapp.services.ReportComment")
            addAction("com.fenvenix.momentapp.services.DeletePost")
            addAction("com.fenvenix.momentapp.services.DeleteComment")
        })
    }

    /**
     * Unregisters the receiver to pair with the registration in onStart.
     */
    override fun onStop() {
        super.onStop()
        broadcastManager.unregisterReceiver(actionReceiver)
    }

    /**
     * Lets BaseActivity handle the video pick, then hides the message box keyboard.
     */
    override fun pickVideo(allowed: Boolean) {
        super.pickVideo(allowed)
        messageBoxView.hideKeyboard()
    }

    /**
     * Offers delete for the user's own comment and report for others. currentUser is asserted
     * non-null when the menu is tapped.
     */
    private inner class CommentMoreListener(private val moreImageView: View, private val comment: Comment, private val teacher: Teacher, private val itemView: View, private val post: Post, position: Int, private val list: List<Comment>) : View.OnClickListener {

        override fun onClick(v: View?) {
            val commentId = comment.id
            val postId = post.id
            val action: String
            val id = teacher.id
            val currentMe = currentUser
            if (id == currentMe!!.id) {
                action = "com.fenvenix.momentapp.services.DeleteComment"
            } else {
                action = "com.fenvenix.momentapp.services.ReportComment"
            }
            showActionMenu(commentId, postId, action)
            hideKeyboard(moreImageView)
        }

    }

    /**
     * Intent factories whose extra keys must match those read in onCreate. The id-only intents
     * make the presenter load the post, while the post intents pass a parcelled copy.
     */
    companion object {
        /**
         * Only an id is passed, so the like is deferred through lovePending until onPostChanged
         * supplies the post.
         */
        fun createLoveIntent(context: Context, id: Int) = Intent(context, PostDetailActivity::class.java).apply {
            putExtra("id", id)
            putExtra("lovePost", true)

        }

        fun createIdIntent(context: Context, id: Int) = Intent(context, PostDetailActivity::class.java).apply {
            putExtra("id", id)
        }

        fun createPostIntent(context: Context, post: Post) = Intent(context, PostDetailActivity::class.java).apply {
            Bundle().also {
                it.putParcelable("POST", post)
                putExtras(it)
            }
        }

        /**
         * Opens the message box once the first comments response arrives.
         */
        fun createAddCommentIntent(context: Context, post: Post) = Intent(context, PostDetailActivity::class.java).apply {
            Bundle().also {
                it.putBoolean("addComment", true)
                it.putParcelable("POST", post)
                putExtras(it)
            }
        }

        /**
         * Scrolls to the comments once the first comments response arrives.
         */
        fun createOpenCommentIntent(context: Context, post: Post) = Intent(context, PostDetailActivity::class.java).apply {
            Bundle().also {
                it.putBoolean("openComment", true)
                it.putParcelable("POST", post)
                putExtras(it)
            }
        }

    }

}
