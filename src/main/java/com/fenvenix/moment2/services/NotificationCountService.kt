/*
 * Fetches the unread message and activity counts and broadcasts them locally. enqueue submits work
 * to this JobIntentService under job id 1001. onHandleWork starts an asynchronous request, and the
 * callback puts both counts on the shared statusIntent and broadcasts it.
 */
package com.fenvenix.moment2.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.datatypes.responseclasses.GetNotificationCountResponse
import com.fenvenix.moment2.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationCountService: JobIntentService() {

    private val broadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    private val statusIntent: Intent by lazy {
        Intent("actionGetNotificationCount")
    }

    private val countCallback: Callback<GetNotificationCountResponse> = object : Callback<GetNotificationCountResponse> {
        override fun onResponse(
            call: Call<GetNotificationCountResponse>,
            response: Response<GetNotificationCountResponse>
        ) {
            if(response.isSuccessful) {
                // Only a successful response with a body is broadcast; errors, empty bodies and
                // failures send no update at all.
                response.body()?.let {
                    statusIntent.putExtra("messageCount", it.unreadMessageCount)
                    statusIntent.putExtra("activityCount", it.unreadNotificationCount)
                    broadcastManager.sendBroadcast(statusIntent)
                }
            }
        }

        override fun onFailure(call: Call<GetNotificationCountResponse>, t: Throwable) {

        }

    }

    private fun fetchNotificationCount() {
        // The request is enqueued, so onHandleWork returns before the counts arrive.
        ApiClient.apiService.getNotificationCount().enqueue(countCallback)
    }

    override fun onHandleWork(intent: Intent) {
        // Intents with any other action are ignored.
        if("actionGetNotificationCount" == intent.action) {
            fetchNotificationCount()
        }
    }

    companion object {
        fun enqueue(context: Context) {
            val intent = Intent(context, NotificationCountService::class.java)
            intent.action = "actionGetNotificationCount"
            JobIntentService.enqueueWork(context, NotificationCountService::class.java, 1001, intent);
        }
    }
}
