/*
 * Shows the post feed for the class stored in AppPreferences, or for all classes when that id is
 * -99. loadFirstPage asks a PostsPresenter for posts; the presenter is stored only when handed
 * back through onResult, and results return through the PostListView methods, which fill the items
 * list shared with PostAdapter. A LocalBroadcastManager receiver keeps the list in step with post
 * creation, video uploads, comments, likes, deletions, class changes and unread counts. The
 * pageRequested flag is what lets onRefresh tell a page request from a failure report.
 */
package com.fenvenix.moment2.modules.post

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.CreatePostStatusView
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Comment
import com.fenvenix.moment2.datatypes.LoadNewPost
import com.fenvenix.moment2.datatypes.Post
import com.fenvenix.moment2.datatypes.PostItem
import com.fenvenix.moment2.datatypes.requestclasses.CreatePostRequest
import com.fenvenix.moment2.datatypes.responseclasses.UnreadPostCountResponse
import com.fenvenix.moment2.modules.createpost.CreatePostActivity
import com.fenvenix.moment2.modules.profile.ProfileActivity
import com.fenvenix.moment2.services.LikeService
import com.fenvenix.moment2.services.VideoUploadService
import com.fenvenix.moment2.utils.AppPreferences
import com.google.android.material.appbar.AppBarLayout

/**
 * The feed: the posts of the class chosen in the toolbar, or of all classes (roster -99). Fields
 * are filled by PostsFragment_ViewBinding.
 */
class PostsFragment : PostListBase(), PostListView, PostAdapter.PostActionListener, CreatePostStatusView.StatusListener {

    /**
     * Read only after onCreateView has run ButterKnife.bind; reading a lateinit field before it is
     * assigned throws.
     */
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var postRecyclerView: RecyclerView
    lateinit var loadingProgressBar: View
    lateinit var noPostTextView: View
    lateinit var noPostBackgroundImageView: View
    lateinit var noPostBlackboardImageView: View
    lateinit var rootView: View
    lateinit var profileImageView: ProfileImageView
    lateinit var seeNewPostsView: TextView
    lateinit var postStatusView: CreatePostStatusView
    lateinit var appBarLayout: AppBarLayout
    lateinit var newPostView: View
    lateinit var noNetworkStub: ViewStub
    @JvmField var white = 0
    @JvmField var gray = 0

    /** Told how many unread posts the feed has shown. */
    interface PostCountListener {
        fun onPostCountChanged(postCount: Int)
    }

    /**
     * Passed to PostAdapter and also edited here directly, each time followed by a notify call or
     * an adapter method.
     */
    private val items = ArrayList<PostItem>()
    private var adapter: PostAdapter? = null
    private var presenter: PostCallbacks? = null
    /**
     * Starts at -99 (all classes) and follows AppPreferences.roster.id whenever loadFirstPage sees
     * the stored class change.
     */
    private var rosterId = -99
    private var noNetworkView: View? = null
    /** True while a page asked for by the adapter or a refresh is on its way. */
    private var pageRequested = false
    /** The last video post that failed, kept for a retry. */
    private var failedVideo: Pair<CreatePostRequest, Uri>? = null

    /**
     * Lazy, so requireContext is first called only once the fragment is attached.
     */
    private val broadcastManager by lazy { LocalBroadcastManager.getInstance(requireContext()) }

    /**
     * A repeated "rosterChanged" for the class already shown does not reload the feed.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_CREATE_POST -> onCreatePostStatus(intent)
                "actionUploadVideo" -> onVideoUploadStatus(intent)
                ACTION_COMMENTS -> onCommentsChanged(intent)
                ACTION_LIKE, ACTION_UNLIKE -> onLikeChanged(intent)
                // Only a deleteStatus of 1 removes the post; a missing or other status leaves it
                // listed.
                ACTION_DELETE_POST -> if (intent.getIntExtra("deleteStatus", -1) == 1) removePostById(intent.getIntExtra("postId", -1))
                "rosterChanged" -> if (AppPreferences.roster.id != rosterId) loadFirstPage(true)
                "postsReselectedAction" -> postRecyclerView.smoothScrollToPosition(0)
                "actionGetUnreadCount" -> intent.getParcelableExtra<UnreadPostCountResponse>("unreadPostResponse")?.let { showNewPostsRow(it.count) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_posts, container, false)
        // Binding happens before the view is returned, so every lateinit view field is set by the
        // time onViewCreated runs.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PostAdapter(requireContext(), items, this)
        postRecyclerView.layoutManager = LinearLayoutManager(context)
        postRecyclerView.adapter = adapter
        // The swipe passes showProgress false, since the gesture shows its own spinner.
        swipeRefreshLayout.setOnRefreshListener { loadFirstPage(false) }
        postStatusView.setListener(this)
        profileImageView.bind(AppPreferences.me)
        newPostView.setOnClickListener { startActivity(CreatePostActivity.createIntent(requireContext())) }
        seeNewPostsView.setOnClickListener {
            seeNewPostsView.visibility = View.GONE
            // Scrolling to 0 and expanding the app bar brings the newly added top posts into view.
            postRecyclerView.scrollToPosition(0)
            appBarLayout.setExpanded(true)
        }
        // Registered here and unregistered in onDestroyView, so broadcasts only reach the fragment
        // while its views exist.
        broadcastManager.registerReceiver(receiver, IntentFilter().apply {
            addAction(ACTION_CREATE_POST)
            addAction("actionUploadVideo")
            addAction(ACTION_COMMENTS)
            addAction(ACTION_LIKE)
            addAction(ACTION_UNLIKE)
            addAction(ACTION_DELETE_POST)
            addAction("rosterChanged")
            addAction("postsReselectedAction")
            addAction("actionGetUnreadCount")
        })
        loadFirstPage(true)
    }

    override fun onDestroyView() {
        broadcastManager.unregisterReceiver(receiver)
        super.onDestroyView()
    }

    /**
     * Builds a new presenter when the stored class differs from the one shown, or when none has
     * been stored yet. presenter is set only in onResult, so getPosts goes to whichever presenter
     * was stored last, and is skipped while it is null.
     */
    private fun loadFirstPage(showProgress: Boolean) {
        if (AppPreferences.roster.id != rosterId || presenter == null) {
            rosterId = AppPreferences.roster.id
            PostsPresenter(rosterId, this)
        }
        // Set before the request, so a later onRefresh while the flag is still true is read as a
        // failure.
        pageRequested = true
        presenter?.getPosts(true, null, showProgress)
    }

    // region PostListView
    override fun onResult(result: PostCallbacks) {
        presenter = result
    }

    override fun setLoadingState(autoload: Boolean, indicator: Boolean) {
        noNetworkView?.visibility = View.GONE
        // The full-screen bar shows only when both flags are true, and any earlier no-network view
        // is hidden for the new attempt.
        if (autoload && indicator) loadingProgressBar.visibility = View.VISIBLE
    }

    /**
     * Ends a request that brought no posts: the flag and spinners are cleared, and the empty state
     * follows the list.
     */
    override fun refreshView() {
        pageRequested = false
        loadingProgressBar.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
        showEmptyState(items.isEmpty())
    }

    override fun onPostsLoaded(posts: List<Post>, reset: Boolean, refreshing: Boolean) {
        pageRequested = false
        loadingProgressBar.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
        noNetworkView?.visibility = View.GONE
        // A reset clears the list first, so a first page replaces the feed while later pages are
        // appended. The second argument tells the adapter whether the feed spans all classes.
        if (reset) items.clear()
        adapter?.appendPosts(posts, rosterId == -99)
        showEmptyState(items.isEmpty())
    }

    /**
     * Asked by the adapter five rows before the end for the next page. The presenter calls it too
     * when a request fails, which is told apart by a page being on its way.
     */
    override fun onRefresh() {
        // Example: the first load fails while the flag is true, so spinners stop and, with no
        // items, the no-network view appears. With the flag false, the same call instead asks for
        // the next page.
        if (pageRequested) {
            pageRequested = false
            loadingProgressBar.visibility = View.GONE
            swipeRefreshLayout.isRefreshing = false
            if (items.isEmpty()) showNoNetwork()
        } else {
            pageRequested = true
            // false asks for the next page rather than a fresh first page.
            presenter?.getPosts(false, null, false)
        }
    }

    override fun onPostsInserted(posts: List<Post>, direction: Int, offset: Int) {
        // The row at offset, which is the position that onLoadNewPostsClick handed to the
        // presenter, is replaced by the posts. An offset of 3 in ten items drops item 3 and
        // inserts there; an offset past the end only appends.
        if (offset in items.indices) items.removeAt(offset)
        items.addAll(offset, posts)
        adapter?.notifyDataSetChanged()
        (activity as? PostCountListener)?.onPostCountChanged(posts.size)
    }

    override fun onItemRemoved(position: Int) {
        adapter?.removePost(position)
    }
    // endregion

    // region PostActionListener
    override fun onPostStatusChanged(userHasLiked: Boolean, id: Int, likeCount: Int) {
        // Toggles the like: a post the user already likes is unliked, and the current count goes
        // with the request.
        if (userHasLiked) LikeService.enqueueUnlike(requireContext(), id, likeCount)
        else LikeService.enqueueLike(requireContext(), id, likeCount)
    }

    override fun onPostClick(post: Post) = openPostMenu(post)

    override fun onCommentClick(post: Post) = openPostProfile(post)

    override fun onLoadMore(position: Int) = openPost(items[position] as Post)

    override fun onLikeClick(position: Int) {
        startActivity(LovesActivity.newIntent(requireContext(), (items[position] as Post).id))
    }

    override fun onVideoClick(videoUrl: String) {
        startActivity(VideoPlayerActivity.newIntent(requireContext(), videoUrl))
    }

    override fun onProfileClick(id: Int) {
        startActivity(ProfileActivity.createIntent(requireContext(), id))
    }

    override fun onLoadNewPostsClick(position: Int) {
        val before = items.getOrNull(position - 1) as? Post
        val after = items.getOrNull(position + 1) as? Post
        // The newest post below the row bounds the window from below, the one above it from above.
        presenter?.onPostPosition(after?.timestamp, before?.timestamp, position)
    }

    override fun onPostMenuClick(post: Post) {
        val mine = post.profile?.id == AppPreferences.me?.id
        // The post's owner is offered deletion, anyone else a report under ReportService's
        // post-report action string.
        showActionMenu(post.id, if (mine) ACTION_DELETE_POST else "com.fenvenix.momentapp.services.ReportPost")
    }

    override fun onUrlClick(url: String) = openLink(url)

    override fun onLinkClick(text: String) = sendMailTo(text)

    override fun onImageClick(position: Int) {
        startActivity(ImageDetailActivity.createPostIntent(requireContext(), items[position] as Post))
    }
    // endregion

    // region StatusListener
    override fun onRetry() {
        // Relaunches the upload with the stored request and URI, then clears them, so a second tap
        // does nothing.
        failedVideo?.let { (request, uri) -> VideoUploadService.launch(requireContext(), uri, request) }
        failedVideo = null
    }

    override fun onCancel() {
        failedVideo = null
        postStatusView.visibility = View.GONE
    }
    // endregion

    private fun onCreatePostStatus(intent: Intent) {
        postStatusView.visibility = View.VISIBLE
        // 0, which is also the value when the extra is missing, means publishing; 1 means success;
        // any other value means failure.
        when (intent.getIntExtra("createPostStatus", 0)) {
            0 -> postStatusView.showPublishing()
            1 -> {
                postStatusView.showSuccess()
                val posts = intent.getParcelableArrayListExtra<Post>("posts") ?: arrayListOf()
                // Only posts in the shown class are added, or all of them on -99: with rosterId 7,
                // posts for classes 7 and 9 add only the one for 7.
                val shown = posts.filter { rosterId == -99 || it.roster?.id == rosterId }
                items.addAll(0, shown)
                adapter?.notifyDataSetChanged()
                showEmptyState(items.isEmpty())
                // A position above 0 means the user has scrolled down and would not see the new
                // top posts, so the banner offers to jump there.
                if ((postRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0) {
                    seeNewPostsView.visibility = View.VISIBLE
                }
            }
            else -> postStatusView.showFailure()
        }
    }

    private fun onVideoUploadStatus(intent: Intent) {
        postStatusView.visibility = View.VISIBLE
        // An error keeps a retry only when both the request and the URI came along; any status not
        // listed shows as uploading.
        when (intent.getStringExtra("videoUploadStatus")) {
            "Error" -> {
                val request = intent.getParcelableExtra<CreatePostRequest>("createPostObject")
                val uri = intent.getParcelableExtra<Uri>("videoUri")
                if (request != null && uri != null) failedVideo = Pair(request, uri)
                postStatusView.showFailure()
            }
            "Preparing", "Submitted" -> postStatusView.showPreparingUpload()
            else -> postStatusView.showUploading()
        }
        // Progress is updated only when the broadcast carries a percentage.
        if (intent.hasExtra("percentage")) postStatusView.setProgress(intent.getIntExtra("percentage", 0))
    }

    private fun onCommentsChanged(intent: Intent) {
        // Only a commentStatus of 1 is applied, and a missing count keeps the post's old count.
        if (intent.getIntExtra("commentStatus", -1) != 1) return
        val index = indexOfPost(items, intent.getIntExtra("postId", -1))
        if (index == -1) return
        val post = items[index] as Post
        post.commentCount = intent.getIntExtra("count", post.commentCount)
        // A post without commentsResponseClass keeps its count update but gets no comment list.
        post.commentsResponseClass?.comments = intent.getParcelableArrayListExtra<Comment>("comments")
        adapter?.notifyItemChanged(index)
    }

    private fun onLikeChanged(intent: Intent) {
        val postId = intent.getIntExtra("postId", -1)
        val index = indexOfPost(items, postId)
        // -1 means the post is not in this feed, so the broadcast is ignored.
        if (index == -1) return
        applyLikeResult(items[index] as Post, index, intent.getIntExtra("likeStatus", -1), intent.getIntExtra("likeCount", 0))
        adapter?.notifyItemChanged(index)
    }

    private fun removePostById(postId: Int) {
        adapter?.removePost(indexOfPost(items, postId))
        // The empty state is rechecked because the removed post may have been the last one.
        showEmptyState(items.isEmpty())
    }

    /** Unread posts newer than the feed's top are offered in a row above it, loaded on a tap. */
    private fun showNewPostsRow(count: Int) {
        // Measured before the list changes, so the view jumps back to the new row only when the
        // user was already at the top.
        val atTop = (postRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() <= 0
        // Any old row is removed first, so there is at most one; a count of 0 or an empty feed
        // leaves no row.
        if (items.firstOrNull() is LoadNewPost) adapter?.removePost(0)
        if (count > 0 && items.isNotEmpty()) adapter?.insertLoadNewPosts(LoadNewPost(count, getString(R.string.see_new_posts)), 0)
        if (atTop) postRecyclerView.scrollToPosition(0)
    }

    private fun showEmptyState(empty: Boolean) {
        val visibility = if (empty) View.VISIBLE else View.GONE
        noPostTextView.visibility = visibility
        noPostBackgroundImageView.visibility = visibility
        noPostBlackboardImageView.visibility = visibility
    }

    private fun showNoNetwork() {
        // The stub is inflated once and the view is cached, since a ViewStub cannot be inflated a
        // second time; tapping the view retries with progress shown.
        val view = noNetworkView ?: noNetworkStub.inflate().also { noNetworkView = it }
        view.visibility = View.VISIBLE
        view.setOnClickListener { loadFirstPage(true) }
    }

    companion object {
        /**
         * These strings must match the actions that the sending services broadcast under.
         */
        private const val ACTION_CREATE_POST = "com.fenvenix.momentapp.modules.createpost.action.CreatePost"
        private const val ACTION_COMMENTS = "com.fenvenix.momentapp.services.CommentService"
        private const val ACTION_LIKE = "com.fenvenix.momentapp.modules.home.action.LikePost"
        private const val ACTION_UNLIKE = "com.fenvenix.momentapp.modules.home.action.UnlikePost"
        private const val ACTION_DELETE_POST = "com.fenvenix.momentapp.services.DeletePost"

        fun newInstance() = PostsFragment()
    }
}
