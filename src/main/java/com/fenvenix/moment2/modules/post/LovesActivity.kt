/*
 * Lists the caregivers who loved a post, loaded one page at a time. onCreate reads the post id,
 * sets the adapter and asks for the first page. When the adapter nears its end it calls onRefresh,
 * which requests the stored next-page URL. Both requests share responseCallback, and the
 * refreshing flag decides whether the list is cleared before new results are added. nextUrl is
 * cleared as soon as a page is requested, so repeated onRefresh calls before the response send
 * nothing. The response then sets nextUrl again from the body.
 */
package com.fenvenix.moment2.modules.post

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.modules.profile.ProfileActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.AppPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LovesActivity : BaseActivity() {

    @BindView(R.id.loves_recyclerview)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.loves_progressbar_loading)
    lateinit var loadingView: View

    private val caregivers = ArrayList<Caregiver>()
    /**
     * True means the next response replaces the list, and false means it is appended.
     */
    private var refreshing: Boolean = true
    /**
     * lazy delays creating the adapter until onCreate first reads it. By then itemListener, which
     * is declared below, has been initialized.
     */
    private val adapter by lazy { LovesAdapter(caregivers, itemListener) }
    private var postId: Int = 0
    /**
     * Holds only the latest request, which is the one onDestroy cancels.
     */
    private var call: Call<PaginatedResponse<Caregiver>>? = null
    private var nextUrl: String? = null

    private val responseCallback = object : Callback<PaginatedResponse<Caregiver>> {
        override fun onResponse(call: Call<PaginatedResponse<Caregiver>>, response: Response<PaginatedResponse<Caregiver>>) {
            loadingView.visibility = View.GONE
            if (response.isSuccessful) {
                val body = response.body()
                // A null next means the last page was loaded, so onRefresh does nothing from then
                // on.
                nextUrl = body?.next
                if (refreshing) {
                    caregivers.clear()
                }
                caregivers.addAll(body!!.results!!)
                adapter.notifyDataSetChanged()
            }
        }

        override fun onFailure(call: Call<PaginatedResponse<Caregiver>>, throwable: Throwable) {
            loadingView.visibility = View.GONE
        }
    }

    private val itemListener = object : LovesAdapter.LovesListener {
        override fun onIndexSelected(position: Int) {
            // A caregiver with no id opens nothing. Otherwise the id is converted to Int for the
            // profile intent.
            caregivers[position].id?.let {
                startActivity(ProfileActivity.createIntent(this@LovesActivity, it.toInt()))
            }
        }

        override fun onRefresh() {
            nextUrl?.let { requestSearch(it) }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loves)
        ButterKnife.bind(this)

        // Falls back to -1 when the intent carries no id.
        postId = intent.getIntExtra(ARG_ID, -1)

        val slug = AppPreferences.roster.school?.slug

        trackScreen("Loves", mapOf(
                "post id" to postId,
                "school_slug" to slug
        ))

        recyclerView.adapter = adapter

        requestLoves()
    }

    override fun onDestroy() {
        // Cancelled before the activity is torn down, so no page arrives for a destroyed screen.
        call?.cancel()
        super.onDestroy()
    }

    private fun requestLoves() {
        refreshing = true
        call = ApiClient.apiService.getPostLikes(postId)
        call?.enqueue(responseCallback)
    }

    /**
     * query is the full next-page URL taken from the previous response, not search text.
     */
    private fun requestSearch(query: String) {
        loadingView.visibility = View.VISIBLE
        refreshing = false
        call = ApiClient.apiService.getCaregiversByUrl(query)
        call?.enqueue(responseCallback)
        nextUrl = null
    }

    companion object {

        private const val ARG_ID = "id"

        fun newIntent(context: Context, postId: Int): Intent {
            val intent = Intent(context, LovesActivity::class.java)
            intent.putExtra(ARG_ID, postId)
            return intent
        }
    }
}
