/*
 * Shows one chat thread as a bottom-anchored message list, sends text or image messages to it, and
 * receives new messages live over a WebSocket. On start the thread id from the intent drives
 * loadChat, whose callback sets the title and member ids, then requests the first page of messages
 * and opens the socket with the tokens it returned. Scrolling near the newest end fetches further
 * pages through nextPageUrl, while socket messages are inserted at index 0 of the shared messages
 * list. Sending uses createMessage for an existing thread, or createChat when newThread is set,
 * after which the returned id becomes the thread id. onDestroy clears the application token,
 * cancels the pending calls, closes the socket and shuts down the socket client's executor.
 */
package com.fenvenix.moment2.modules.inbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.core.MomentApplication
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.customviews.MessageBoxView
import com.fenvenix.moment2.datatypes.Chat
import com.fenvenix.moment2.datatypes.ChatMembers
import com.fenvenix.moment2.datatypes.ChatTokens
import com.fenvenix.moment2.datatypes.Message
import com.fenvenix.moment2.datatypes.MessageBoxStatus
import com.fenvenix.moment2.datatypes.MessageRaw
import com.fenvenix.moment2.datatypes.SocketMessage
import com.fenvenix.moment2.datatypes.requestclasses.CreateChatRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateMessageRequest
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.modules.post.ImageDetailActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.squarecamera.BitmapEncoder
import com.fenvenix.moment2.utils.ClientHolder
import com.fenvenix.moment2.utils.getMe
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.joinMemberNames
import com.fenvenix.moment2.utils.show

import java.io.IOException

import kotlin.math.min

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows a chat thread and sends messages to it.
 * The thread id is read from the intent extras; when it is empty, sending a message
 * creates a new chat with [ChatDetailActivity.memberIds].
 * While the screen is open its thread id is handed to MomentApplication.
 */
class ChatDetailActivity : BaseActivity() {

    /**
     * Holds only the most recent page request, whether first page or next page, so onDestroy
     * cancels just that one.
     */
    private var pageCall: Call<PaginatedResponse<Message>>? = null
    /**
     * Profile ids of the thread members, filled from the thread response; null until that arrives,
     * and used both as the createChat member list and by the toolbar title check.
     */
    private var memberIds: List<Int>? = null
    private var sendCall: Call<Message>? = null
    /**
     * True when the thread id is empty; set by isThreadIdEmpty, cleared after createChat succeeds,
     * and chooses which endpoint onSendRequested calls.
     */
    private var newThread: Boolean = false
    private var chatTitle: String? = null
    /**
     * URL of the next page from the last page response; null makes loadNextPage do nothing.
     */
    private var nextPageUrl: String? = null
    /**
     * Guards the scroll listener so a second page request is not started while one is in flight.
     */
    private var loadingMore: Boolean = false
    /**
     * Thread and membership tokens from the thread response; connectSocket does nothing while this
     * is null.
     */
    private var tokens: ChatTokens? = null
    private var webSocket: WebSocket? = null
    /**
     * Newest message sits at index 0, which the reversed layout draws at the bottom; updates
     * happen on the main thread, the socket path reaching it through runOnUiThread.
     */
    private val messages = ArrayList<Message>()
    private var threadId: String = ""
    /**
     * Client used only for the WebSocket; its dispatcher executor is shut down in onDestroy.
     */
    private val httpClient = OkHttpClient()
    /**
     * Lazy because property initializers run in order and messageClickListener is declared below;
     * the adapter is first read in onCreate, once the listener exists.
     */
    private val adapter: MessagesAdapter by lazy { MessagesAdapter(this, messages, messageClickListener) }


    /**
     * Opens the image viewer with the tapped message's image URL; a message without an image still
     * opens it, with an empty list.
     */
    private val messageClickListener = object : MessagesAdapter.OnItemClickListener {
        override fun onItemClick(position: Int) {
            val message = messages[position]
            val uris = ArrayList<String>()
            message.image?.url?.let {
                uris.add(it)
            }
            hideKeyboard(findViewById(ViewIds.chatDetailMessageBoxView))
            startActivity(ImageDetailActivity.createUrlsIntent(this@ChatDetailActivity, uris))
        }

    }

    /**
     * Handles the createChat reply: any outcome returns the box to SENT, but only success adopts
     * the new thread id and shows the returned last message.
     */
    private val sendChatCallback = object : Callback<Chat> {
        override fun onFailure(call: Call<Chat>, t: Throwable) { findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).status = MessageBoxStatus.SENT }
        override fun onResponse(call: Call<Chat>, response: Response<Chat>) {
            findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).status = MessageBoxStatus.SENT
            findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).resetInput()
            if (response.isSuccessful) {
                newThread = false
                threadId = response.body()!!.id!!
                MomentApplication.token = threadId
                val lastMessage = response.body()!!.lastMessage
                if (lastMessage?.createTime != null) // checks if the message has been created
                    messages.add(lastMessage)
                adapter.notifyDataSetChanged()
                findViewById<RecyclerView>(ViewIds.chatDetailRecyclerView).smoothScrollToPosition(messages.size)
            }
        }
    }

    /**
     * Appends the next page after the current items, so a 20-item list plus a 20-item page becomes
     * 40; next is stored, and a null next ends paging.
     */
    private val loadMoreCallback = object : Callback<PaginatedResponse<Message>> {
        override fun onFailure(call: Call<PaginatedResponse<Message>>, t: Throwable) {
            loadingMore = false
            hide(findViewById(ViewIds.chatDetailLoadMoreProgressBar))
        }

        override fun onResponse(call: Call<PaginatedResponse<Message>>, response: Response<PaginatedResponse<Message>>) {
            loadingMore = false
            hide(findViewById(ViewIds.chatDetailLoadMoreProgressBar))
            if (response.isSuccessful) {
                nextPageUrl = response.body()!!.next
                response.body()?.results?.forEach {
                    messages.add(it)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Handles the first page; the loading bar is hidden on both outcomes, and next is stored for
     * the scroll listener.
     */
    private val loadLatestCallback = object : Callback<PaginatedResponse<Message>> {
        override fun onFailure(call: Call<PaginatedResponse<Message>>, t: Throwable) { hide(findViewById(ViewIds.chatDetailLoadingProgressBar)) }
        override fun onResponse(call: Call<PaginatedResponse<Message>>, response: Response<PaginatedResponse<Message>>) {

            hide(findViewById(ViewIds.chatDetailLoadingProgressBar))
            if (response.isSuccessful) {
                nextPageUrl = response.body()?.next
                // The list is cleared only on the first load; results are appended after
                // anything already in the list.
                if (messages.isEmpty()) {
                    messages.clear()
                }
                response.body()?.results?.forEach {
                    messages.add(it)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs whether or not the thread request succeeds: on failure it still fetches messages but
     * opens no socket, since no tokens were received.
     */
    private val chatMembersCallback = object : Callback<Chat> {
        override fun onFailure(call: Call<Chat>, t: Throwable) { fetchLatestMessages() }
        override fun onResponse(call: Call<Chat>, response: Response<Chat>) {
            response.body()?.members?.let {
                updateTitle(it)
                // Each member must have an id, otherwise the non-null assertion throws here.
                memberIds = it.members?.map { profile -> profile.id!! }
            }
            fetchLatestMessages()
            // Tokens must be assigned before connectSocket, which reads them.
            tokens = response.body()?.tokens
            connectSocket()
        }
    }

    /**
     * Resets the message box on any outcome; the list is not changed here.
     */
    private val sendMessageCallback = object : Callback<Message> {
        override fun onFailure(call: Call<Message>, t: Throwable) { findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).status = MessageBoxStatus.SENT }
        override fun onResponse(call: Call<Message>, response: Response<Message>) {
            findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).status = MessageBoxStatus.SENT
            findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).resetInput()
        }
    }

    /**
     * Opens the members screen only when the thread has at least one member other than me: ids [7,
     * 12] with my id 7 gives [12] and opens it, [7] alone or unloaded memberIds does nothing.
     */
    private val toolbarClickListener = object : CustomToolbar.ToolbarTitleClickListener {
        override fun onTitleClick() {
            val ids = mutableListOf<Int>()
            memberIds?.forEach {
                // getMe() must be non-null here, otherwise the assertion throws.
                if (it != getMe()!!.id) // Excludes me from navigating to the members list
                    ids.add(it)
            }
            if (ids.size > 0) {
                hideKeyboard(findViewById(ViewIds.chatDetailMessageBoxView))
                startActivity(ChatMembersActivity.newIntent(this@ChatDetailActivity, threadId))
            }
        }
    }

    private val messageBoxListener: MessageBoxView.MessageBoxListener = object : MessageBoxView.MessageBoxListener {

        // An empty text becomes a null body; a picked image is decoded from its content URI and
        // encoded on the calling thread before the request is built.
        override fun onSendRequested() {
            val messageBoxView = findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView)
            messageBoxView.status = MessageBoxStatus.SENDING
            val comment = if (TextUtils.isEmpty(messageBoxView.message)) null else messageBoxView.message
            val uri = messageBoxView.uri
            val encodedImage = if (uri == null) null else BitmapEncoder.encode(MediaStore.Images.Media.getBitmap(contentResolver, uri))
            if (!newThread) {
                sendCall = ApiClient.apiService.createMessage(threadId, CreateMessageRequest(body = comment, image = encodedImage))
                sendCall!!.enqueue(sendMessageCallback)
            } else {
                createChat(memberIds, comment, encodedImage)
            }
            trackAction("Send Message", mapOf("profile id" to getMe()?.id) as Map<String, Any>)
        }

        override fun onCommentOpened() {
            val messagesView = findViewById<RecyclerView>(ViewIds.chatDetailRecyclerView)
            // min(0, messages.size) is 0 for any non-negative size, so this scrolls to position 0,
            // the bottom of the reversed list, after 400 ms.
            messagesView.postDelayed({ messagesView.smoothScrollToPosition( min(0, messages.size)) }, 400)
        }

        override fun onPhotoPickRequested() {
            findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).post { hideKeyboard(findViewById(ViewIds.chatDetailMessageBoxView)) }
            showPhotoChooser(false, null)
        }
    }

    /**
     * Sets loadingMore before enqueueing; both outcomes of loadMoreCallback clear it again.
     */
    private fun loadNextPage(nextPageUrl: String?) {
        if (nextPageUrl != null)  {
            show(findViewById(ViewIds.chatDetailLoadMoreProgressBar))
            loadingMore = true
            pageCall = ApiClient.apiService.getMessagesByUrl(nextPageUrl)
            pageCall?.enqueue(loadMoreCallback!!)
        }
    }

    /**
     * Has a side effect: it records the result in newThread as well as returning it.
     */
    private fun isThreadIdEmpty(threadId: String) : Boolean {
        newThread = threadId.isEmpty()
        return newThread
    }

    /**
     * Callbacks run on OkHttp threads, which is why addIncomingMessage switches to the UI thread.
     */
    private val socketListener = object : WebSocketListener() {

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            // The text is parsed as JSON into SocketMessage; frames that yield no message are
            // ignored.
            val incomingMessage = ClientHolder.getClient().fromJson(text, SocketMessage::class.java)
            incomingMessage?.message?.let {
                addIncomingMessage(it)
            }
        }


        // A failed socket is closed and not reopened, unlike the closing case below.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) {
            super.onFailure(webSocket, t, response)
            closeSocket()
        }

        // When the server starts closing, the socket is closed and a new one opened with the same
        // tokens.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            closeSocket()
            connectSocket()

        }

    }

    /**
     * Inserts at index 0, the newest end, then scrolls there so the new message is visible at the
     * bottom.
     */
    private fun addIncomingMessage(message: Message) {
        runOnUiThread {
            messages.add(0, message)
            adapter.notifyDataSetChanged()
            findViewById<RecyclerView>(ViewIds.chatDetailRecyclerView).smoothScrollToPosition(0)
        }
    }


    /**
     * Builds the toolbar title from every member except me; members with a null id are kept.
     */
    private fun updateTitle(chatMembers: ChatMembers?) {
        if (chatMembers != null) {
            val members = mutableListOf<String>()
            chatMembers.members?.let {
                for (member in it) {
                    val me = getMe()!!
                    if ( (member.id == null || member.id != me.id)) {
                        // it.size counts me too, so me plus one other already gives 2 and uses
                        // first names; the full name is used only when the list has a single
                        // entry.
                        val name = if (it.size > 1) member.firstName!! else member.fullName
                        members.add(name)
                    }
                }
            }
            chatTitle = joinMemberNames(members, chatMembers.count)
            findViewById<CustomToolbar>(ViewIds.chatDetailToolbar).setToolbarTitle(chatTitle!!)
        }
    }

    /**
     * userIds must be non-null here, otherwise the assertion throws before any request is sent.
     */
    private fun createChat(userIds: List<Int>?, message: String?, image: String?) {
        val apiService = ApiClient.apiService
        val messageRaw = MessageRaw(body = message, image = image)
        apiService.createChat(CreateChatRequest(members = userIds!!, message = messageRaw)).enqueue(sendChatCallback)
    }

    private fun connectSocket() {
        tokens?.let {
            val paths = String.format("ws/chat/?thread_token=%1s&membership_token=%2s", it.thread, it.membership)
            // The server base comes from the system property moment.server, falling back to a
            // fixed default when it is unset.
            val request = Request.Builder().url((System.getProperty("moment.server") ?: "https://chat.example") + "/" + paths).build()
            webSocket = httpClient.newWebSocket(request, socketListener)
        }
    }

    private fun closeSocket() {
        // Code 1000 is the WebSocket normal-closure status; nothing happens when no socket was
        // opened.
        webSocket?.close(1000, null)
    }

    /**
     * The loading bar shown here is hidden by loadLatestCallback, reached after the thread request
     * on both outcomes.
     */
    private fun loadChat() {
        show(findViewById(ViewIds.chatDetailLoadingProgressBar))
        ApiClient.apiService.getChatThread(threadId).enqueue(chatMembersCallback)
    }

    /**
     * Replaces pageCall, so any earlier request reference is dropped.
     */
    private fun fetchLatestMessages() {
        pageCall = ApiClient.apiService.getChatMessages(threadId)
        pageCall?.enqueue(loadLatestCallback!!)
    }

    /**
     * Always asks the base class for photo mode, whatever requestVideo says.
     */
    override fun openCamera(requestVideo: Boolean) {
        super.openCamera(false)
        findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).hideKeyboard()
    }

    /**
     * Only the first picked URI is shown in the message box.
     */
    override fun onImagesPicked(imageUris: ArrayList<Uri>) {
        super.onImagesPicked(imageUris)
        try {
            findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).setImage(imageUris[0])
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        hideKeyboard(findViewById(ViewIds.chatDetailMessageBoxView))
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)
        ButterKnife.bind(this)
        trackScreen("Message Thread")
        // reverseLayout is true, so adapter position 0 is drawn at the bottom.
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        findViewById<RecyclerView>(ViewIds.chatDetailRecyclerView).adapter = adapter
        findViewById<RecyclerView>(ViewIds.chatDetailRecyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(ViewIds.chatDetailRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads more only when idle, scrolling with negative dy, and the first visible
                // position is under 5, for example 3.
                if (!loadingMore && dy < 0) {
                    val firstItem = linearLayoutManager.findFirstVisibleItemPosition()
                    if (firstItem < 5) {
                        loadNextPage(nextPageUrl)
                    }
                }
            }
        })
        findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView).setMessageBoxListener(messageBoxListener)
        findViewById<CustomToolbar>(ViewIds.chatDetailToolbar).setToolbarTitleClickListener(toolbarClickListener)
        if (intent.getBooleanExtra("keyboardOpen", false)) {
            // check if I need to open the keyboard
            val messageBox = findViewById<MessageBoxView>(ViewIds.chatDetailMessageBoxView)
            messageBox.show()
        }
        // Without extras, isThreadIdEmpty never runs, so newThread stays false while threadId
        // stays empty.
        intent.extras?.let {
            threadId = it.getString("threadId", "")
            if (!isThreadIdEmpty(threadId)) {
                MomentApplication.token = threadId
                loadChat()
            }
        }
    }

    /**
     * Clears the application token first, then stops network work before the executor is shut
     * down.
     */
    override fun onDestroy() {
        MomentApplication.token = null
        pageCall?.cancel()
        sendCall?.cancel()
        closeSocket()
        httpClient.dispatcher.executorService.shutdown()
        super.onDestroy()
    }

    override fun onStop() {
        hideKeyboard(findViewById(ViewIds.chatDetailMessageBoxView))
        super.onStop()
    }

    companion object {

        /**
         * The keys written here are the ones onCreate reads; an empty threadId makes the screen
         * start a new chat when sending.
         */
        fun createIntent(context: Context, threadId: String, keyboardOpen: Boolean): Intent {
            val bundle = Bundle()
            bundle.putString("threadId", threadId)
            bundle.putBoolean("keyboardOpen", keyboardOpen)
            val intent = Intent(context, ChatDetailActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }

    }

}
