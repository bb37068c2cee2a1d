/*
 * Fetches one page of notifications at a time through ApiClient and publishes it, with the
 * next-page URL, on a single MutableLiveData. loadActivities starts a fetch through fetchPage,
 * which cancels any call still in flight. The shared callback stores the page and the next URL,
 * then assigns setValue, whose observer builds the ActivitiesResponse and posts it. Each fetch
 * clears loadedNotifications, so a published response holds only the page just received.
 */
package com.fenvenix.moment2.modules.activities

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenvenix.moment2.datatypes.ActivitiesResponse
import com.fenvenix.moment2.datatypes.Notification
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.network.ApiClient
import kotlin.properties.Delegates
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivitiesRepository {

    private var activitiesResponse: ActivitiesResponse? = null
    /**
     * Kept so that a newer request can cancel the previous one.
     */
    private var activitiesCall: Call<PaginatedResponse<Notification>>? = null
    private val liveData = MutableLiveData<ActivitiesResponse>()
    private val loadedNotifications = arrayListOf<Notification>()
    /**
     * The same list object is refilled on every publish and passed to each ActivitiesResponse.
     */
    private val pendingNotifications = arrayListOf<Notification>()
    private var nextPage: String? = null
    private var loading: Boolean = false
    private val responseCallback: Callback<PaginatedResponse<Notification>>

    init {
        responseCallback = object : Callback<PaginatedResponse<Notification>> {
            override fun onResponse(
                call: Call<PaginatedResponse<Notification>>,
                response: Response<PaginatedResponse<Notification>>
            ) {
                if (response.isSuccessful) {
                    response.body()?.results?.let {
                        loadedNotifications.addAll(it)
                    }
                    // A failed HTTP status sets nextPage to null, which stops further paging. What
                    // is then published is the list fetchPage cleared, with nothing added.
                    nextPage = response.body()?.next
                } else nextPage = null
                loading = true
                setValue = true
            }

            // Network errors also publish, leaving nextPage as it was.
            override fun onFailure(
                call: Call<PaginatedResponse<Notification>>,
                t: Throwable
            ) {
                loading = true
                setValue = true
            }

        }
    }

    // Every assignment publishes the loaded notifications to the live data
    var setValue by Delegates.observable(false) { property, oldValue, newValue ->
        if (loading) {
            // Retrofit on Android runs callbacks on the main thread, which the direct
            // liveData.value assignment below needs.
            pendingNotifications.clear()
            pendingNotifications.addAll(loadedNotifications)
            activitiesResponse = ActivitiesResponse(pendingNotifications, nextPage)
            liveData.value = activitiesResponse
        }
    }

    fun loadActivities(nextUrl: String? = null): LiveData<ActivitiesResponse> {
        if (nextUrl != null) {
            loadedNotifications.clear()
            loading = true
        }
        fetchPage(nextUrl)
        // Every call returns the same LiveData, so an observer sees each later page on it.
        return liveData
    }

    private fun fetchPage(nextUrl: String?) {
        loadedNotifications.clear()
        activitiesCall?.cancel()
        activitiesCall = if (nextUrl == null) {
            ApiClient.apiService.getNotifications()
        } else {
            ApiClient.apiService.getNotificationsByUrl(nextUrl)
        }
        activitiesCall?.enqueue(responseCallback)
    }

}
