/*
 * Keeps the notifications in one list that the adapter is given, and that the swipe handler and
 * listener callbacks read by position. Data comes from ActivitiesViewModel as LiveData. refresh
 * asks for the first page and the shared observer replaces the list, while the listener's
 * onRefresh asks for the page at nextUrl and the observer appends it, with loadingMore telling the
 * observer which to do. A swiped row is removed at once while its delete is sent, and a rejected
 * or failed delete puts it back.
 */
package com.fenvenix.moment2.modules.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseFragment
import com.fenvenix.moment2.datatypes.ActivitiesResponse
import com.fenvenix.moment2.datatypes.Notification
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.fcm.buildIntentForNotification
import com.fenvenix.moment2.fcm.extractIdFromUrl
import com.fenvenix.moment2.modules.intro.ClassInvitationsActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.services.NotificationCountService
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Activity tab: the user's notifications, newest first, paged, pull to refresh, swipe to
 * delete.
 */
class ActivitiesFragment : BaseFragment() {

    lateinit var activitiesSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var activitiesRecyclerView: RecyclerView
    lateinit var activitiesLoadingView: ProgressBar
    lateinit var noNetworkStub: ViewStub
    lateinit var activitiesEmptyStateViews: List<View>
    @JvmField var orange: Int = 0

    /**
     * The observer clears and refills this list in place, so the adapter keeps seeing the same
     * instance.
     */
    private val activities = ArrayList<Notification>()
    /**
     * This is null when there is no next page or while a page request is running, because
     * onRefresh clears it before asking.
     */
    private var nextUrl: String? = null
    /**
     * True only while a next-page request is pending; it makes the observer append instead of
     * replace.
     */
    private var loadingMore = false
    private lateinit var adapter: ActivitiesAdapter

    /**
     * Scoped to this fragment. A recreated fragment gets the retained view model and sets a fresh
     * repository on it.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ActivitiesViewModel::class.java).apply {
            setActivitiesRepository(ActivitiesRepository())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_activities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        adapter = ActivitiesAdapter(requireContext(), activities, activitiesListener)
        activitiesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        activitiesRecyclerView.adapter = adapter
        activitiesSwipeRefreshLayout.setColorSchemeColors(orange)
        // Pulling to refresh also enqueues the unread-count service before reloading the first
        // page.
        activitiesSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshCallback {
            NotificationCountService.enqueue(requireContext())
            refresh()
        })
        // Swiping left or right deletes a row; dragging is off because no drag directions are
        // given and onMove refuses.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // adapterPosition can be -1 for a holder no longer bound; removeActivity ignores
                // it.
                removeActivity(viewHolder.adapterPosition)
            }
        }).attachToRecyclerView(activitiesRecyclerView)
        // The spinner stays up until the observer's first result hides it.
        activitiesLoadingView.show()
        refresh()
    }

    private fun refresh() {
        // Resetting the flag makes the next result replace the list, even if a page load was
        // pending.
        loadingMore = false
        viewModel.getActivities(false, null)?.observe(viewLifecycleOwner, activitiesObserver)
    }

    /**
     * Deletes the notification on the server and takes its row out of the list.
     */
    fun removeActivity(position: Int) {
        // Ignores positions outside the list, such as -1.
        if (position !in activities.indices) return
        val notification = activities[position]
        // The request only starts here, and the row is removed below before any callback can run.
        ApiClient.apiService.deleteNotification(notification.id).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    // Success only refreshes the unread count. context is null once the fragment
                    // is detached.
                    context?.let { NotificationCountService.enqueue(it) }
                } else {
                    restoreActivity(position, notification)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                restoreActivity(position, notification)
            }
        })
        // The row is removed locally at once, before the server answers.
        adapter.removeItem(position)
    }

    private fun restoreActivity(position: Int, notification: Notification) {
        // Nothing is done when an equal notification is already in the list.
        if (activities.contains(notification)) return
        // The list may have shrunk meanwhile, so the index is clamped. For example, old position 5
        // with 3 rows left reinserts at index 3, the end.
        val index = position.coerceAtMost(activities.size)
        activities.add(index, notification)
        adapter.notifyItemInserted(index)
        updateEmptyState()
    }

    /**
     * Shared by first-page and next-page requests.
     */
    private val activitiesObserver = Observer<ActivitiesResponse> { response ->
        activitiesLoadingView.hide()
        activitiesSwipeRefreshLayout.isRefreshing = false
        // A first-page result replaces everything; a next-page result is appended.
        if (!loadingMore) {
            activities.clear()
        }
        loadingMore = false
        response.activities?.let { activities.addAll(it) }
        // A null value here stops onRefresh from asking for more.
        nextUrl = response.nextUrl
        adapter.notifyDataSetChanged()
        updateEmptyState()
    }

    private fun updateEmptyState() {
        // The empty-state views show only when there are no rows.
        activitiesEmptyStateViews.forEach { it.visibility = if (activities.isEmpty()) View.VISIBLE else View.GONE }
    }

    private val activitiesListener = object : ActivitiesAdapter.ActivitiesListener {
        override fun onPrimaryAction(position: Int) {
            // getOrNull ignores stale positions.
            val notification = activities.getOrNull(position) ?: return
            // Invitations open the invitations screen with just this notification. Other types
            // open webUrl, falling back to mobileUrl, and do nothing when both are null.
            if (notification.getType() == NotificationType.MANUAL_MEMBERSHIP_INVITATION) {
                startActivity(ClassInvitationsActivity.createIntent(requireContext(), arrayListOf(notification)))
            } else {
                (notification.webUrl ?: notification.mobileUrl)?.let { openLink(it) }
            }
        }

        override fun onSecondaryAction(position: Int) {
            val notification = activities.getOrNull(position) ?: return
            // This path prefers mobileUrl, the reverse of the primary action, for extracting the
            // reference id.
            val referenceId = extractIdFromUrl(notification.mobileUrl ?: notification.webUrl)
            startActivity(buildIntentForNotification(requireContext(), notification.getType(), referenceId))
        }

        override fun onItemRemoved(position: Int) {
            updateEmptyState()
        }

        override fun onRefresh() {
            // Clearing nextUrl first makes calls while a page is loading do nothing. The observer
            // sets it again from the response.
            val url = nextUrl ?: return
            nextUrl = null
            loadingMore = true
            viewModel.getActivities(true, url)?.observe(viewLifecycleOwner, activitiesObserver)
        }
    }

    companion object {
        fun newInstance() = ActivitiesFragment()
    }
}
