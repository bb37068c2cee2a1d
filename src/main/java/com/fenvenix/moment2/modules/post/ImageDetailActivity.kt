/*
 * Shows images full screen in a horizontal RecyclerView that a PagerSnapHelper settles one page at
 * a time, with an overlay of like, comment, share, index and close controls that a tap on an image
 * shows or hides. onCreate picks one of three launch modes from the "type" extra: a plain URL list
 * (2), a post that pages on through further posts via ImageDetailPresenter (1), or a preview of
 * one post's images (0). In the post modes posts and urls hold one entry per page at the same
 * index, and currentPost follows the settled page. Sharing asks for storage permission, then loads
 * the image with Picasso, writes it to MediaStore and opens a chooser. Like changes arrive as
 * local broadcasts while the activity is started.
 */
package com.fenvenix.moment2.modules.post

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

import butterknife.BindDrawable
import butterknife.BindView
import butterknife.BindViews
import butterknife.ButterKnife

import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.datatypes.PostImage
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.services.LikeService
import com.fenvenix.moment2.utils.PermissionHelper
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.largeImageUrl
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ImageDetailActivity : BaseActivity(), ImageDownloadBottomSheetFragment.ImageDownloadListener,
    ImagePostsView, View.OnClickListener {

    @BindViews(
        R.id.imagedetail_textview_likecount,
        R.id.imagedetail_imageview_share,
        R.id.imagedetail_layout_gotopost,
        R.id.imagedetail_layout_commentcount,
        R.id.imagedetail_layout_social,
        R.id.imagedetail_textview_imageindex,
        R.id.imagedetail_imageview_close
    )
    /**
     * Bound in this exact order, so the index constants below are positions in this list: 0 like
     * count text, 1 share icon, 2 go-to-post layout, 3 comment count layout, 4 social layout, 5
     * image index text, 6 close icon.
     */
    lateinit var views: List<@JvmSuppressWildcards View>

    @BindView(R.id.imagedetail_layout_likecount)
    lateinit var likeCountLayout: View

    @BindDrawable(R.drawable.ic_heart_blue_filled)
    lateinit var lovedDrawable: Drawable

    @BindDrawable(R.drawable.ic_heart_gray)
    lateinit var notLovedDrawable: Drawable

    @BindView(R.id.imagedetail_recyclerView)
    lateinit var recyclerView: RecyclerView

    /**
     * These lazy lookups must not be read before setContentView has run in onCreate.
     */
    private val loveLayout: View by lazy { findViewById<View>(R.id.imagedetail_layout_love) }
    private val loveImageView: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.imagedetail_imageview_love) }
    private val closeView: View by lazy { findViewById<View>(R.id.imagedetail_imageview_close) }
    private val commentCountView: TextView by lazy { findViewById<TextView>(R.id.imagedetail_textview_commentcount) }
    /**
     * In the post modes, posts[i] is page i's Post copy with its imageIndex set and urls[i] is
     * that page's image URL.
     */
    private val posts: ArrayList<Post> by lazy { arrayListOf<Post>() }
    private val urls: ArrayList<String> by lazy { arrayListOf<String>() }
    private val handler: Handler by lazy { Handler() }
    private val snapHelper: PagerSnapHelper by lazy { PagerSnapHelper() }

    /**
     * Built around the urls list itself; code below changes that list in place and then calls a
     * notify method.
     */
    private val pagerAdapter: ImageDetailPagerAdapter by lazy {
        ImageDetailPagerAdapter(
            urls, pagerListener
        )
    }

    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    private val whiteColor: Int by lazy { ContextCompat.getColor(this, R.color.white) }

    /**
     * Positions in views, not view ids: commentIndex points at the go-to-post layout and
     * commentIconIndex at the comment count layout.
     */
    private val shareIndex = 1
    private val commentIndex = 2
    private val commentIconIndex = 3
    private val loveIconIndex = 4
    private val loveCountIndex = 0
    private val imageIndexLabel = 5
    /**
     * The image index label is coloured white up to the first occurrence of this text.
     */
    private val ofText = "of"

    private val pagerListener: ImageDetailPagerAdapter.ImageDetailListener =
        object : ImageDetailPagerAdapter.ImageDetailListener {
            // A long press opens the download sheet for that page's URL, using the URL as the
            // fragment tag.
            override fun onImageLongClick(url: String?) {
                downloadSheet = ImageDownloadBottomSheetFragment.newInstance(url)
                downloadSheet?.show(this@ImageDetailActivity.supportFragmentManager, url)
            }

            override fun onImageClick(position: Int) {
                toggleViewsVisibility()
            }
        }

    // Starts as true; the toggle at the end of onCreate shows the views
    private var viewsHidden: Boolean = true
    private var downloadSheet: ImageDownloadBottomSheetFragment? = null
    /**
     * Launch mode from the "type" extra: 2 URL list, 1 post with paging, 0 post preview; -1 only
     * before onCreate reads it.
     */
    private var sourceType = -1
    /**
     * Created only in mode 1, so the paging requests in the scroll listener do nothing in the
     * other modes.
     */
    private var likeLoader: ImageDetailPresenter? = null
    private var currentPost: Post? = null
    /**
     * Updated on every settle, also in mode 2 where posts is empty, so downloadCurrentImage can
     * index urls with it.
     */
    private var currentIndex: Int = 0
    /**
     * Set before a share's permission request and cleared by onSwap; a non-null value routes
     * request 5555 to sharing in onRequestPermissionsResult.
     */
    private var currentUrl: String? = null

    private val likeUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both actions take the same path; the direction comes from the intent's likeStatus
            // extra.
            when (intent.action) {
                "com.fenvenix.momentapp.modules.home.action.UnlikePost" -> {
                    updateLikeFromBroadcast(intent)
                }
                "com.fenvenix.momentapp.modules.home.action.LikePost" -> {
                    updateLikeFromBroadcast(intent)
                }
            }
        }
    }


    private fun openPostDetail(post: Post) {
        startActivity(PostDetailActivity.createPostIntent(this@ImageDetailActivity, post))
    }

    private fun downloadCurrentImage() {
        // Take the image from the current post when it has images, else from [urls]
        val url = if (currentPost?.let {
                it.images
            }.isNullOrEmpty()) {
            // In mode 2 posts is empty and currentPost stays null, so this branch uses the settled
            // page's index.
            urls[currentIndex]
        } else {
            currentPost?.images!![currentPost!!.imageIndex].image
        }
        // A null image URL ends here without asking for permission.
        url?.let { postUrl ->
            currentUrl = postUrl
            val permissionHelper = PermissionHelper(this)
            // The share itself runs after the grant, either from PermissionCallback or from
            // onRequestPermissionsResult.
            permissionHelper.requestStoragePermission(PermissionCallback())
        }
    }


    private fun openLoves(post: Post) {
        startActivity(LovesActivity.newIntent(this, post.id))
    }

    private fun toggleViewsVisibility() {
        // The shared flag is flipped first and then applied to every bound view, so successive
        // taps alternate between hidden and shown.
        viewsHidden = !viewsHidden
        views.forEach { view -> setViewVisibility(view, viewsHidden) }
    }

    private fun setLikeState(
        post: Post, isLike: Boolean, likeCount: Int
    ) {
        loveImageView.setImageDrawable(if (isLike) lovedDrawable else notLovedDrawable)
        (views[loveCountIndex] as TextView).text = resources.getQuantityString(
            R.plurals.love_count, likeCount, likeCount
        )
        // Mutates the Post passed in, which is the object held in posts, so later bindPostPage
        // calls read these new values.
        post.userHasLiked = isLike
        post.likeCount = likeCount
    }

    private fun setViewVisibility(view: View?, viewsHidden: Boolean) {
        // Some views are only shown when the post or the launch type calls for them
        when (view) {
            // When showing, no branch sets INVISIBLE, so a view whose condition fails keeps its
            // previous visibility. The comment count layout shows only when the current post has
            // comments; a null post counts as 0, because ?: binds tighter than >.
            views[commentIconIndex] -> {
                if (viewsHidden) view?.visibility = View.INVISIBLE
                else if (currentPost?.let { it.commentCount } ?: 0 > 0) view?.visibility =
                    View.VISIBLE
            }
            // The go-to-post layout is shown only in mode 1.
            views[commentIndex] -> {
                if (viewsHidden) view?.visibility = View.INVISIBLE
                else if (1 == sourceType) view?.visibility = View.VISIBLE
            }
            // Needs more than one image: a single-image post gives 1 > 1, false.
            views[imageIndexLabel] -> {
                if (viewsHidden) view?.visibility = View.INVISIBLE
                else if (currentPost?.let { it.images?.size } ?: 0 > 1) view?.visibility =
                    View.VISIBLE
            }
            // The social layout is kept hidden in mode 2, where pages carry no Post.
            views[loveIconIndex] -> {
                if (viewsHidden) view?.visibility = View.INVISIBLE
                else if (2 != sourceType) view?.visibility = View.VISIBLE
            }
            else -> {
                // Like count, share and close simply follow the flag.
                if (viewsHidden) view?.visibility = View.INVISIBLE else view?.visibility =
                    View.VISIBLE
            }
        }
    }

    private fun shareImage(url: String) {
        Picasso.get().load(url.largeImageUrl()).into(object : Target {
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                // A failed load also clears the loading dialog that PermissionCallback showed.
                handler.post { dismissLoadingDialog() }
            }

            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                // On Android 10 (Q) and above the entry goes under Pictures and is marked not
                // pending; older versions get only the MIME type.
                val contentValues = ContentValues().apply {
                    put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                        put(MediaStore.Images.ImageColumns.IS_PENDING, 0)
                    }
                }
                val uri =
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                uri?.let {
                    val stream = contentResolver.openOutputStream(it)
                    // Writes JPEG at quality 80 straight into the new MediaStore entry; the stream
                    // is closed right after.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                    stream?.close()
                }
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.type = "image/*"
                startActivity(
                    Intent.createChooser(
                        shareIntent, getString(R.string.share_image)
                    )
                )
                handler.post { dismissLoadingDialog() }
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        })
    }

    override fun onShare(url: String) {
        shareImage(url)
    }

    override fun onSwap(url: String) {
        // A save is no share: its grant goes on to the base class's download.
        currentUrl = null
        downloadMediaFromUrl(url)
    }

    /**
     * Appends in order, taking each post's URL from its selected imageIndex and "" when it has
     * none, so urls stays aligned with posts.
     */
    override fun onNextImages(nextItems: List<Post>) {
        posts.addAll(nextItems)
        nextItems.forEach { post ->
            urls.add(
                post.images?.get(post.imageIndex)?.image ?: ""
            )
        }
        pagerAdapter.notifyDataSetChanged()
    }

    /**
     * Each item is inserted at position 0, so the block ends up reversed in front of the list.
     * Given [a, b] before [x], the result is [b, a, x]. A post with no image URL adds "" as its
     * URL.
     */
    override fun onPreviousImages(previousItems: List<Post>) {
        var i = 0
        while (i < previousItems.size) {
            val prev = previousItems[i]
            posts.add(0, prev)
            urls.add(0, prev.images?.get(prev.imageIndex)?.image ?: "")
            i++
        }
        pagerAdapter.notifyDataSetChanged()
        // The former first page now sits at previousItems.size, for example moving from 0 to 4
        // when 4 posts are prepended, so the view stays there instead of showing the new first
        // page.
        recyclerView.scrollToPosition(previousItems.size)
    }

    private fun loadUrlsFromIntent(intent: Intent) {
        // Mode 2: only urls is filled and posts stays empty, so the scroll listener never sets
        // currentPost. The "urls" extra must be present.
        urls.addAll(intent.getStringArrayListExtra("urls")!!)
        pagerAdapter.notifyDataSetChanged()
    }

    private fun showPostImages(post: Post) {
        // Mode 0 binds only the post's own images; no presenter is created, so no further posts
        // are loaded.
        bindPostImages(post)
    }

    private fun loadPostFromIntent(post: Post) {
        setViewVisibility(views[commentIndex], viewsHidden)
        val rosterId = AppPreferences.roster.let { roster: Roster ->
            if (roster.id != -99) roster.id else post.roster?.id
        }
        likeLoader = ImageDetailPresenter(rosterId!!, this)
        // The neighbour request for this post id is made before the post's own pages are added to
        // posts and urls.
        likeLoader?.loadImages(postId = post.id)
        bindPostImages(post)
    }

    private fun bindPostImages(post: Post) {
        // Adds one page per image, each a copy of the post with its imageIndex, and makes the
        // first copy currentPost; a null or empty image list changes nothing. For example, 3
        // images add copies with imageIndex 0, 1 and 2 plus their three URLs.
        post.images?.let { postImages: List<PostImage> ->
            if (postImages.isNullOrEmpty()) return@let
            currentPost = post.copy(imageIndex = 0)
            for (i in postImages.indices) {
                // Page 0 reuses the currentPost object itself, so a later change to that entry in
                // posts also changes currentPost.
                val postWithImage = currentPost?.takeIf { i == 0 } ?: post.copy(imageIndex = i)
                posts.add(postWithImage)
                urls.add(postImages[i].image ?: "")
                // bindPostPage renders from currentPost, so every call in this loop shows the
                // first image's state.
                bindPostPage(postWithImage)
            }

            setViewVisibility(views[imageIndexLabel], viewsHidden)
            // The label starts at image 1 of postImages.size, and the span colours everything
            // before the first "of".
            val label = getString(R.string.image_index, 1, postImages.size)
            val indexString = String.format(label)
            val spannableText = SpannableString(indexString)
            spannableText.setSpan(
                ForegroundColorSpan(whiteColor), 0, spannableText.indexOf(ofText), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            (views[imageIndexLabel] as TextView).text = spannableText
            commentCountView.text = resources.getQuantityString(
                R.plurals.comment_count, post.commentCount, post.commentCount
            )
        }
    }

    /**
     * Renders the like count, heart and index label from currentPost, not from the argument; only
     * the comment count comes from post. Nothing happens while currentPost is null. For example,
     * imageIndex 2 in a 5-image post passes 3 and 5 to the label.
     */
    private fun bindPostPage(post: Post) {
        currentPost?.let { current ->
            (views[loveCountIndex] as TextView).text = resources.getQuantityString(
                R.plurals.love_count, current.likeCount, current.likeCount
            )
            loveImageView.setImageDrawable(if (current.userHasLiked) lovedDrawable else notLovedDrawable)
            setViewVisibility(views[imageIndexLabel], viewsHidden)
            val count = current.images?.size
            val label = getString(R.string.image_index, current.imageIndex + 1, count)
            val indexString = String.format(label)
            val spannableText = SpannableString(indexString)
            spannableText.setSpan(
                ForegroundColorSpan(whiteColor), 0, spannableText.indexOf(ofText), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            (views[imageIndexLabel] as TextView).text = spannableText
            setViewVisibility(views[commentIconIndex], viewsHidden)
            commentCountView.text = resources.getQuantityString(
                R.plurals.comment_count, post.commentCount, post.commentCount
            )
        }
    }

    /**
     * Reads only likeStatus: 999 likes, 666 unlikes, and any other value changes no state but
     * still refreshes the matched items. Each page whose Post id equals currentPost's id is a
     * candidate, since one post yields one page per image. Example: a 3-image post with 4 likes
     * and status 999 sets all three pages to liked with 5 likes.
     */
    private fun updateLikeFromBroadcast(intent: Intent) {
        val likeStatus = intent.getIntExtra("likeStatus", -1)
        var i = 0
        var plus = 0
        val max = currentPost?.let { it.images?.size } ?: 0
        for (post in posts) {
            // i counts the matches so far, and once it exceeds max, the current post's image
            // count, no further post is updated.
            if (i <= max) {
                if (post.id == currentPost?.let { it.id }) {
                    i++
                    if (999 == likeStatus) {
                        setLikeState(post, true, post.likeCount + 1)
                    } else if (666 == likeStatus) {
                        setLikeState(post, false, post.likeCount - 1)
                    }
                    // plus is the adapter position of the post in this iteration, since it grows
                    // once per post.
                    pagerAdapter.notifyItemChanged(plus)
                }
            }
            plus++
        }
    }

    private fun toggleLike(post: Post) {
        // Only queues the request with the current count; the screen is changed by
        // updateLikeFromBroadcast, not here.
        if (post.userHasLiked) LikeService.enqueueUnlike(this, post.id, post.likeCount)
        else LikeService.enqueueLike(this@ImageDetailActivity, post.id, post.likeCount)
    }

    private fun goBack() {
        onBackPressed()
    }

    override fun onClick(view: View?) {
        // Compares by identity with the bound views; the share icon starts the
        // permission-then-share path and the go-to-post layout opens the post detail.
        when {
            view === loveLayout -> {
                currentPost?.let { toggleLike(it) }
            }
            view === views[commentIndex] -> {
                currentPost?.let { openPostDetail(it) }
            }
            view === views[shareIndex] -> {
                downloadCurrentImage()
            }
            view === closeView -> {
                goBack()
            }
            view === likeCountLayout -> {
                currentPost?.let { openLoves(it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before ButterKnife.bind and before any lazy findViewById property is read.
        setContentView(R.layout.activity_image_detail)
        ButterKnife.bind(this)
        trackScreen("Photo Viewer")
        snapHelper.attachToRecyclerView(recyclerView)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = pagerAdapter
        loveLayout.setOnClickListener(this)
        views[commentIndex].setOnClickListener(this)
        views[shareIndex].setOnClickListener(this)
        closeView.setOnClickListener(this)
        likeCountLayout.setOnClickListener(this)
        // Settling on a new page rebinds the overlay and, in mode 1, asks for more posts near
        // either end.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The sign of the last onScrolled dx: positive means the last movement was towards
            // later pages.
            var scrollDx = 0
            // Holds the fully visible position recorded when a drag starts.
            var lastState = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (0 == newState) {
                    // Assigned even when posts is empty, as in mode 2; -1 means that no page is
                    // fully visible.
                    currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // Rebinds only when the page differs from the one recorded at drag start and a
                    // Post exists for it.
                    if (currentIndex != -1 && lastState != currentIndex && currentIndex < posts.size) {
                        currentPost = posts[currentIndex]
                        val post = posts[currentIndex]
                        bindPostPage(post)
                        // Example with 10 posts: settling forward on index 7 (7 + 3 >= 10) asks
                        // for posts after the last id, and settling backward on index 3 or lower
                        // asks for posts before the first id.
                        if (scrollDx > 0 && currentIndex + 3 >= posts.size) {
                            likeLoader?.loadImages(
                                false, true, posts[posts.lastIndex].id
                            )
                        } else if (scrollDx < 0 && currentIndex - 3 <= 0) {
                            likeLoader?.loadImages(true, false, posts[0].id)
                        }
                    }
                } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    lastState = layoutManager.findFirstCompletelyVisibleItemPosition()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollDx = dx
            }
        })
        // A missing extra defaults to mode 1; a value other than 0, 1 or 2 loads nothing.
        sourceType = intent.getIntExtra("type", 1)
        when (sourceType) {
            2 -> {
                val url = this.intent
                loadUrlsFromIntent(url)
            }
            1 -> {
                val post = intent.getParcelableExtra<Post>("post")
                post?.let {
                    loadPostFromIntent(post)
                }
            }
            0 -> {
                val post = intent.getParcelableExtra<Post>("post")
                post?.let {
                    showPostImages(post)
                }
            }
        }
        toggleViewsVisibility()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Request code 5555 (PermissionHelper's) asked for a share of currentUrl, else for a save,
        // which the base class downloads. Sharing needs the first result to be granted.
        if (requestCode == 5555 && currentUrl != null) {
            // Shares at once, without the loading dialog and delay that PermissionCallback uses; a
            // denial does nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                currentUrl?.let {
                    shareImage(it)
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Registered only between onStart and onStop, so like changes broadcast while stopped are not
     * applied here.
     */
    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction("com.fenvenix.momentapp.modules.home.action.UnlikePost")
        filter.addAction("com.fenvenix.momentapp.modules.home.action.LikePost")
        localBroadcastManager.registerReceiver(likeUpdateReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        localBroadcastManager.unregisterReceiver(likeUpdateReceiver)
    }

    inner class PermissionCallback : PermissionHelper.PermissionGrantedListener {
        /**
         * Runs when PermissionHelper reports the grant; shows the loading dialog that shareImage
         * clears on success and failure, then shares currentUrl after 500 ms.
         */
        override fun onPermissionGranted() {
            showLoadingDialog()
            currentUrl?.let { url ->
                handler.postDelayed({
                    shareImage(url)
                }, 500)
            }
        }
    }


    /**
     * Each builder sets the "type" that onCreate switches on: URL list 2, preview 0, post 1; a
     * Post travels as a Parcelable under "post".
     */
    companion object IntentFactory {
        fun createUrlsIntent(
            context: Context, urls: ArrayList<String>
        ): Intent {
            val intent = Intent(context, ImageDetailActivity::class.java)
            intent.putStringArrayListExtra("urls", urls)
            intent.putExtra("type", 2)
            return intent
        }

        fun createPostPreviewIntent(
            context: Context, post: Post
        ): Intent {
            val intent = Intent(context, ImageDetailActivity::class.java)
            intent.putExtra("post", post)
            intent.putExtra("type", 0)
            return intent
        }

        fun createPostIntent(context: Context, post: Post): Intent {
            val intent = Intent(context, ImageDetailActivity::class.java)
            intent.putExtra("post", post)
            intent.putExtra("type", 1)
            return intent
        }
    }
}
