package com.fenvenix.moment2.modules.group

import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.core.MomentApplication
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.requestclasses.UnreadPostsRequest
import com.fenvenix.moment2.datatypes.responseclasses.UnreadPostCountResponse
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DatabaseHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves the roster list from the local database and the network into one LiveData per load.
 */
class RostersRepository {

    private var rostersCall: Call<PaginatedResponse<Roster>>? = null
    /**
     * Handler() binds to the constructing thread's looper; posted results are delivered there.
     */
    private val handler: Handler = Handler()

    class FetchRostersRunnable(private val repository: RostersRepository, private val liveData: MutableLiveData<List<Roster>>): Runnable {
        class PostRostersRunnable(private val list: List<Roster>, private val fetchRostersRunnable: FetchRostersRunnable): Runnable {
            override fun run() {
                fetchRostersRunnable.liveData.value = list
            }
        }

        override fun run() {
            val list = DatabaseHolder.database.rosterDao().getAll()
            // An empty table posts nothing, so the LiveData stays unset until the network answers.
            if (list.isNotEmpty()) {
                repository.handler.post(PostRostersRunnable(list, this))
            }
        }
    }

    class RostersCallback(private val liveData: MutableLiveData<List<Roster>>): Callback<PaginatedResponse<Roster>> {
        class CacheRostersRunnable(private val body: PaginatedResponse<Roster>): Runnable {
            override fun run() {
                // Replaces the whole table with the received page; delete must run first so stale
                // rows do not survive. results must be non-null.
                DatabaseHolder.database.rosterDao().deleteAll()
                DatabaseHolder.database.rosterDao().insertAll(body.results!!)
            }
        }
        override fun onFailure(call: Call<PaginatedResponse<Roster>>, t: Throwable) {

        }

        override fun onResponse(call: Call<PaginatedResponse<Roster>>, response: Response<PaginatedResponse<Roster>>) {
            if (response.isSuccessful) {
                // A successful response with a null body is ignored, leaving any cached value in
                // place.
                response.body()?.let {
                    AsyncTask.execute(CacheRostersRunnable(it))
                    liveData.value = it.results
                }
            }

        }

    }

    /**
     * skipCache false reads the database first; fromNetwork true also fetches. With fromNetwork
     * false and skipCache true, the returned LiveData never receives a value.
     */
    fun loadRosters(fromNetwork: Boolean, skipCache: Boolean): LiveData<List<Roster>> {
        val liveData: MutableLiveData<List<Roster>> = MutableLiveData()

        if (!skipCache) {
            AsyncTask.execute(FetchRostersRunnable(this, liveData))
        }
        if (fromNetwork) {
            // Cancel the request if already in progress
            rostersCall?.cancel()
            rostersCall = ApiClient.apiService.getRosters()
            rostersCall?.enqueue(RostersCallback(liveData))
        }

        return liveData
    }

    fun loadUnreadPostCount() {
        ApiClient.apiService.fetchUnreadPostCounts(UnreadPostsRequest()).enqueue(object : Callback<UnreadPostCountResponse> {
            override fun onResponse(call: Call<UnreadPostCountResponse>, response: Response<UnreadPostCountResponse>) {
                response.body()?.let {
                    LocalBroadcastManager.getInstance(MomentApplication.instance!!)
                        .sendBroadcast(Intent("actionGetUnreadCount").putExtra("unreadPostResponse", it))
                }
            }

            override fun onFailure(call: Call<UnreadPostCountResponse>, t: Throwable) {
            }
        })
    }
}
