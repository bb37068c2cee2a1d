/*
 * Shows the members of one chat as a paginated list. The chat id arrives as an Intent extra, and
 * readIntent sets up the RecyclerView and requests the first page. Later pages come from the
 * adapter's refresh callback, which follows the next-page URL returned with each page. Both kinds
 * of request share one callback. membersCall doubles as an in-flight flag: it is non-null only
 * while a request runs, which keeps page loads from overlapping.
 */
package com.fenvenix.moment2.modules.inbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.datatypes.Profile
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatMembersActivity : BaseActivity() {

    /**
     * Builds the "chatId" extra that readIntent reads back.
     */
    companion object IntentBuilder {
        fun newIntent(context: Context, chatId: String): Intent {
            val intent = Intent(context, ChatMembersActivity::class.java)
                    .putExtra("chatId", chatId)
            return intent
        }
    }

    private var membersCall: Call<PaginatedResponse<Profile>>? = null
    private val members: ArrayList<Profile> = ArrayList()
    private var adapter: ChatMembersAdapter? = null

    //Values indicating state
    private var nextCursor: String? = null
    /**
     * Read from the Intent; when it is null, loadMembers makes no request.
     */
    private var chatId: String? = null

    private val responseCallback = object: Callback<PaginatedResponse<Profile>> {
        override fun onFailure(call: Call<PaginatedResponse<Profile>>, t: Throwable) {
            // Clearing the call lets a later refresh retry, since loadNextPage only proceeds when
            // no call is stored.
            membersCall = null
            hide(findViewById<ProgressBar>(R.id.chatMembersLoadMoreProgressBar))
            hide(findViewById<ProgressBar>(R.id.chatMembersLoadMoreProgressBar))
        }

        override fun onResponse(call: Call<PaginatedResponse<Profile>>, response: Response<PaginatedResponse<Profile>>) {
            val result = response.body()
            // An unsuccessful response has no body, so the cursor becomes null and pagination
            // stops; a last page without a next URL ends it the same way.
            nextCursor = result?.next
            membersCall = null
            hide(findViewById<ProgressBar>(R.id.chatMembersLoadMoreProgressBar))
            result?.results?.let {
                appendMembers(it)
            }
        }

    }

    private val adapterListener = object: ChatMembersAdapter.Listener {
        override fun onIndexSelected(index: Int) {}

        override fun onRefresh() {
            loadNextPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_members)
        trackScreen("Message Details")
        readIntent()
    }

    override fun onDestroy() {
        membersCall?.cancel()
        super.onDestroy()
    }

    private fun readIntent() {
        val intent = getIntent()
        val bundle = intent.extras
        // Without extras nothing is set up, leaving the list empty.
        bundle?.let {
            this.chatId = bundle.getString("chatId")
            // The adapter is created before the first load so appendMembers has something to
            // notify.
            setupRecycler()
            clearMembers()
            loadMembers()
        }

    }

    private fun clearMembers() {
        members.clear()
        adapter?.notifyDataSetChanged()
    }

    private fun setupRecycler() {
        findViewById<RecyclerView>(R.id.chatMembersRecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter is given the same ArrayList that clearMembers and appendMembers mutate, so
        // those methods only call notifyDataSetChanged.
        adapter = ChatMembersAdapter(members, adapterListener)
        findViewById<RecyclerView>(R.id.chatMembersRecyclerView).adapter = adapter
    }


    private fun appendMembers(members: List<Profile>) {
        this.members.addAll(members)
        adapter?.let {
            it.notifyDataSetChanged()
        }
    }

    private fun loadMembers() {
        // The first page comes from getChatMembers; later pages go through getProfilesByUrl with
        // the stored cursor.
        val membersCall = chatId?.let { ApiClient.apiService.getChatMembers(it) }
        this.membersCall = membersCall
        membersCall?.enqueue(responseCallback)
    }

    private fun loadNextPage() {
        // Repeated onRefresh calls while a page is loading are ignored, and a null cursor means
        // there is nothing more to fetch.
        if (membersCall != null) return
        nextCursor?.let {
            show(findViewById<ProgressBar>(R.id.chatMembersLoadMoreProgressBar))
            val call = ApiClient.apiService.getProfilesByUrl(it)
            this.membersCall = call
            this.membersCall?.enqueue(responseCallback)
        }

    }

}
