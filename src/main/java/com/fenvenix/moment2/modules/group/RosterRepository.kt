/*
 * Delivers one Roster by id through LiveData, combining a local database read with a network
 * fetch. loadRoster starts both on the same LiveData. The database result is posted back through
 * the shared Handler. A successful network response is written to the database in the background
 * and published directly. Observers end up with whichever result arrives last.
 */
package com.fenvenix.moment2.modules.group

import android.os.AsyncTask
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DatabaseHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RosterRepository {
    /**
     * Shared across loadRoster calls, so a new request can cancel the one still in flight.
     */
    private var rosterCall: Call<Roster>? = null
    /**
     * Bound to the looper of the thread that builds the repository, so it must be created on the
     * main thread for posted values to be set there.
     */
    private val handler: Handler = Handler()

    class FetchRosterRunnable(private val repository: RosterRepository, private val id: Int, private val liveData: MutableLiveData<Roster>): Runnable {
        class PostRosterRunnable(private val roster: Roster, private val fetchRosterRunnable: FetchRosterRunnable): Runnable {
            override fun run() {
                fetchRosterRunnable.liveData.value = roster
            }
        }

        override fun run() {
            val roster = DatabaseHolder.database.rosterDao().getById(id)
            roster?.let {
                // LiveData.value may only be set on the main thread, hence the hop through the
                // handler; a missing row posts nothing.
                repository.handler.post(PostRosterRunnable(roster, this))
            }
        }
    }

    class RosterCallback(private val liveData: MutableLiveData<Roster>): Callback<Roster> {
        class CacheRosterRunnable(private val response: Response<Roster>): Runnable {
            override fun run() {
                DatabaseHolder.database.rosterDao().insert(response.body()!!)
            }
        }
        override fun onFailure(call: Call<Roster>, t: Throwable) {

        }

        override fun onResponse(call: Call<Roster>, response: Response<Roster>) {
            if (response.isSuccessful) {
                // The body is cached off the main thread, while the LiveData is set directly here
                // because Retrofit delivers callbacks on the Android main thread; unsuccessful
                // responses leave the database value in place.
                AsyncTask.execute(CacheRosterRunnable(response))
                liveData.value = response.body()
            }

        }

    }

    fun loadRoster(id: Int): LiveData<Roster> {
        val liveData: MutableLiveData<Roster> = MutableLiveData()

        // -99 yields a Roster(-99) placeholder at once, with no database or network access.
        if (-99 == id) {
            liveData.value = Roster(-99)
        } else {
            AsyncTask.execute(FetchRosterRunnable(this, id, liveData))
            // Cancel the request if already in progress
            rosterCall?.cancel()
            rosterCall = ApiClient.apiService.getRosterDetail(id, true)
            rosterCall?.enqueue(RosterCallback(liveData))
        }
        return liveData
    }
}
