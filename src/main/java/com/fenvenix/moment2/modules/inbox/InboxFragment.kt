/*
 * Shows the user's chat threads in a paged, pull-to-refresh list, with loading, empty and
 * no-network states and swipe-to-delete. refresh loads the first page and marks the list for
 * replacement. Scrolling near the end makes ChatsAdapter call onRefresh, which loads the next-page
 * URL from the last response and appends it. Both paths go through loadChats and chatsCallback,
 * which share the chats list with the adapter and drive showState. A local broadcast for new chat
 * messages, registered in onAttach and removed in onDetach, triggers a refresh and enqueues
 * NotificationCountService.
 */
package com.fenvenix.moment2.modules.inbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseFragment
import com.fenvenix.moment2.datatypes.Chat
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.services.NotificationCountService
import com.fenvenix.moment2.utils.SwipeToDeleteCallback
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InboxFragment : BaseFragment() {

    companion object {
        fun create() = InboxFragment()
    }

    interface InboxFragmentListener {
        fun onInboxStateChanged()
    }

    /**
     * Needs an attached context, so it is first touched from onAttach after super.onAttach.
     */
    private val localBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(context!!)
    }

    private var hasError = false
    private lateinit var messagesEmptyStateViews: List<View>
    private var emptyStateView: View? = null
    /**
     * Next-page URL from the last successful response; while it is null, onRefresh requests no
     * further page.
     */
    private var nextPageUrl: String? = null
    private var chatsAdapter: ChatsAdapter? = null
    private var listener: InboxFragmentListener? = null
    private var chatsCall: Call<PaginatedResponse<Chat>>? = null
    private var deleteCall: Call<Void>? = null
    /**
     * The same list instance is handed to ChatsAdapter, so the list shows changes made here once a
     * notify call follows.
     */
    private val chats = ArrayList<Chat>()
    /**
     * Set by refresh so the next response clears old rows before adding the first page instead of
     * appending to them.
     */
    private var isRefreshing = false
    private var hasMore = true

    private fun deleteChat(chatId: String) {
        deleteCall = ApiClient.apiService.deleteChatThread(chatId)
        deleteCall?.enqueue(deleteCallback)
    }

    /**
     * The loading state is skipped while hasError is set.
     */
    private fun refresh() {
        if (!hasError) {
            showState(0)
        }

        isRefreshing = true
        // An empty string, not null, selects the first-page endpoint in loadChats.
        loadChats("")
    }

    private fun loadChats(nextPageUrl: String?) {
        // Cancelling the previous request keeps only the latest page load in flight; that
        // cancelled call's onFailure then returns early on isCanceled.
        chatsCall?.cancel()
        chatsCall = when {
            nextPageUrl?.isEmpty() == true -> ApiClient.apiService.getChatThreads()
            else -> ApiClient.apiService.getChatsByUrl(nextPageUrl!!)
        }

        chatsCall?.enqueue(chatsCallback)
    }

    private fun registerNewMessageReceiver() {
        val filter = IntentFilter()
        filter.addAction(NotificationType.CHAT_NEW_MESSAGE.key)
        localBroadcastManager.registerReceiver(newMessageReceiver, filter)
    }

    /**
     * Chats without an id are not opened.
     */
    private fun openChat(chatPosition: Int) {
        chats[chatPosition].id?.let {
            startActivity(ChatDetailActivity.createIntent(context!!, it, false))
        }
    }

    private fun setupViews() {
        val root = view!!

        root.findViewById<SwipeRefreshLayout>(ViewIds.inboxSwipeRefreshLayout).setOnRefreshListener(
            RefreshListener(onRefreshCallback)
        )

        root.findViewById<SwipeRefreshLayout>(ViewIds.inboxSwipeRefreshLayout).setColorSchemeColors(
            ContextCompat.getColor(context!!, R.color.dusty_orange)
        )

        chatsAdapter = ChatsAdapter(context!!, chats, adapterListener)
        root.findViewById<RecyclerView>(ViewIds.inboxMessagesRecyclerView).adapter = chatsAdapter
        refresh()

        // The row is removed locally right away. DeleteChatCallback ignores both outcomes, so the
        // list is not restored if the delete request fails.
        val callback = object : SwipeToDeleteCallback(context!!) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                val position = viewHolder.adapterPosition
                chats[position].id?.let {
                    deleteChat(it)
                    chats.removeAt(position)
                    chatsAdapter?.notifyDataSetChanged()
                }
            }
        }

        ItemTouchHelper(callback).attachToRecyclerView(
            root.findViewById<RecyclerView>(ViewIds.inboxMessagesRecyclerView)
        )
    }

    /**
     * Pull-to-refresh also enqueues NotificationCountService work before reloading.
     */
    private val onRefreshCallback: () -> Unit = {
        NotificationCountService.enqueue(context!!)
        refresh()
    }

    private val newMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is checked again even though the filter only admits this action.
            if (NotificationType.CHAT_NEW_MESSAGE.key == intent.action) {
                refresh()
                NotificationCountService.enqueue(context)
            }
        }
    }

    private class DeleteChatCallback : Callback<Void> {
        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            //no-op
        }

        override fun onFailure(call: Call<Void>, t: Throwable) {
            //no-op
        }
    }

    private val chatsCallback : Callback<PaginatedResponse<Chat>> = object : Callback<PaginatedResponse<Chat>> {
        override fun onResponse(call: Call<PaginatedResponse<Chat>>, response: Response<PaginatedResponse<Chat>>) {
            // Both spinners are stopped first, whatever the outcome.
            view?.findViewById<SwipeRefreshLayout>(ViewIds.inboxSwipeRefreshLayout)?.let {
                it.isRefreshing = false
            }

            view?.findViewById<ProgressBar>(ViewIds.inboxLoadMoreProgressBar)?.let {
                hide(it)
            }

            // For a refresh, the old rows are cleared only once a response arrives. A refresh
            // answered with an error status therefore ends with an empty list and the empty state.
            if (isRefreshing) {
                chats.clear()
                chatsAdapter?.notifyDataSetChanged()

                if (hasError) {
                    listener?.onInboxStateChanged()
                    hasError = false
                }
                isRefreshing = false
            }

            if (response.isSuccessful) {
                nextPageUrl = response.body()?.next
                // hasMore becomes false once a page comes back with no results, which stops
                // further onRefresh page loads even if next is set.
                hasMore = response.body()?.results?.size!! > 0

                response.body()?.results?.let {
                   chats.addAll(it)
                }
                chatsAdapter?.notifyDataSetChanged()
            } else {
                hasMore = false

                if (hasError) {
                    listener?.onInboxStateChanged()
                }
                hasError = false
            }

            // State 2 when any rows exist, otherwise the empty state 1. For example, a next-page
            // request answered with an error status while 40 rows are loaded still shows the list.
            showState(if (chats.size > 0) 2 else 1)
        }

        override fun onFailure(call: Call<PaginatedResponse<Chat>>, t: Throwable) {
            // A cancelled call has been replaced by a newer request from loadChats, so it must not
            // change hasMore or the views.
            if (call.isCanceled) return
            hasMore = false

            view?.findViewById<SwipeRefreshLayout>(ViewIds.inboxSwipeRefreshLayout)?.let {
                it.isRefreshing = false
            }

            view?.findViewById<ProgressBar>(ViewIds.inboxLoadMoreProgressBar)?.let {
                hide(it)
            }

            if (hasError) {
                listener?.onInboxStateChanged()
            } else {
                // State 3 when rows already exist, 4 when none; both show the no-network view.
                showState(if (chats.size > 0) 3 else 4)
            }
            hasError = false
        }
    }

    private val deleteCallback = DeleteChatCallback()

    private val adapterListener = object : ChatsAdapter.ChatsListener {

        override fun onIndexSelected(chatPosition: Int) {
            // The unread flag is cleared locally and only that row is redrawn before the detail
            // screen opens.
            chats[chatPosition].let { chat ->

                if (chat.hasNewMessage) {
                    chat.hasNewMessage = false
                    chatsAdapter?.notifyItemChanged(chatPosition)
                }

                openChat(chatPosition)
            }
        }

        override fun onRefresh() {
            // Nothing is loaded when there is no next URL or the last page was empty. The
            // load-more bar is hidden again in chatsCallback.
            if (nextPageUrl != null && hasMore) {
                view?.findViewById<ProgressBar>(ViewIds.inboxLoadMoreProgressBar)!!.show()
                loadChats(nextPageUrl)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view hierarchy means the no-network stub must be inflated again, so any cached
        // view from an old hierarchy is dropped.
        emptyStateView = null

        messagesEmptyStateViews = listOf(
            view.findViewById<TextView>(ViewIds.inboxEmptyStateTextView),
            view.findViewById<AppCompatButton>(ViewIds.inboxCreateChatButton),
            view.findViewById<ImageView>(ViewIds.inboxEmptyStateImageView),
            view.findViewById<ImageView>(ViewIds.inboxEmptyStateIconImageView)
        )

        // Must follow the assignment above: setupViews calls refresh, whose showState reads the
        // lateinit messagesEmptyStateViews.
        setupViews()

        view.findViewById<AppCompatButton>(ViewIds.inboxCreateChatButton).setOnClickListener {
            startActivity(CreateChatActivity.createIntent(context!!))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The host must implement InboxFragmentListener; otherwise attaching fails with a
            // ClassCastException naming the host class.
            listener = context as InboxFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("${context.javaClass.simpleName}InboxFragmentListener")
        }

        // Paired with unregisterReceiver in onDetach, so broadcasts arrive while attached even
        // without a view; showState then returns early.
        registerNewMessageReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inbox, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        localBroadcastManager.unregisterReceiver(newMessageReceiver)
    }

    /**
     * 0 - loading, shows progress and hides empty state and rv
     * 1 - no chats, shows empty state and hides progress and rv
     * 2 - closes progress and empty state, shows rv
     * 3, 4 - error, hides progress and empty state, shows the no network view with retry
     */
    private fun showState(state: Int) {
        // Returns early when the view is gone or lacks the progress bar, e.g. for a response
        // arriving after the view is destroyed.
        val root = view ?: return
        if (root.findViewById<ProgressBar?>(ViewIds.inboxMessagesProgressBar) == null) return

        when(state) {
            0 -> {
                messagesEmptyStateViews.forEach {
                    hide(it)
                }

                root.findViewById<ProgressBar>(ViewIds.inboxMessagesProgressBar).show()
                root.findViewById<RecyclerView>(ViewIds.inboxMessagesRecyclerView).hide()
                emptyStateView?.hide()
            }

            1 -> {
                messagesEmptyStateViews.forEach {
                    show(it)
                }

                root.findViewById<ProgressBar>(ViewIds.inboxMessagesProgressBar).hide()
                root.findViewById<RecyclerView>(ViewIds.inboxMessagesRecyclerView).hide()
                emptyStateView?.hide()
            }

            2 -> {
                messagesEmptyStateViews.forEach {
                    hide(it)
                }

                root.findViewById<ProgressBar>(ViewIds.inboxMessagesProgressBar).hide()
                root.findViewById<RecyclerView>(ViewIds.inboxMessagesRecyclerView).show()
                emptyStateView?.hide()
            }

            3, 4 -> {
                root.findViewById<ProgressBar>(ViewIds.inboxMessagesProgressBar).hide()

                messagesEmptyStateViews.forEach {
                    hide(it)
                }


                // A ViewStub can be inflated only once, so the inflated view is cached and later
                // just shown.
                if (emptyStateView == null) {
                    emptyStateView = root.findViewById<ViewStub>(ViewIds.inboxNoNetworkViewStub).inflate()

                } else {
                    emptyStateView?.show()
                }

                // Retry resets to the loading state, enqueues the count service and reloads the
                // first page. The listener is set again on each call.
                emptyStateView?.findViewById<View?>(R.id.nonetwork_textview_retry)?.setOnClickListener {
                    showState(0)
                    NotificationCountService.enqueue(context!!)
                    refresh()
                }
            }
        }
    }
}
