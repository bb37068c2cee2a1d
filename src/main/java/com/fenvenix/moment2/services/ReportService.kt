/*
 * Sends an abuse report for a post or comment id taken from the intent's action and "id" extra.
 * The request is enqueued with Retrofit, and its callback broadcasts the outcome locally under the
 * action it was started with, so a screen can listen on that same string. Actions other than the
 * two known ones make no request.
 */
package com.fenvenix.moment2.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.datatypes.responseclasses.AbuseReportResponse
import com.fenvenix.moment2.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reports a post or a comment as abuse and broadcasts the result under the same action, with
 * "reportStatus" 1 or -1.
 */
class ReportService : IntentService("ReportService") {
    private val broadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    /**
     * One callback per request, holding the action so the result goes out under it.
     */
    private fun callbackFor(action: String?) = object : Callback<AbuseReportResponse> {
        override fun onResponse(call: Call<AbuseReportResponse>, response: Response<AbuseReportResponse>) {
            // A response with a non-2xx status counts as failure, the same as a network error.
            broadcastManager.sendBroadcast(Intent(action).putExtra("reportStatus", if (response.isSuccessful) 1 else -1))
        }

        override fun onFailure(call: Call<AbuseReportResponse>, t: Throwable) {
            broadcastManager.sendBroadcast(Intent(action).putExtra("reportStatus", -1))
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            // A missing id reads as -1 and is sent as it is.
            val id = it.getIntExtra("id", -1)
            // Any other action makes no request and broadcasts nothing.
            val call = when (it.action) {
                ACTION_REPORT_POST -> ApiClient.apiService.reportPostAbuse(id)
                ACTION_REPORT_COMMENT -> ApiClient.apiService.reportCommentAbuse(id)
                else -> null
            }
            // enqueue returns at once, so onHandleIntent ends before the result arrives; the
            // result is broadcast from the callback.
            call?.enqueue(callbackFor(it.action))
        }
    }

    companion object {
        private const val ACTION_REPORT_POST = "com.fenvenix.momentapp.services.ReportPost"
        private const val ACTION_REPORT_COMMENT = "com.fenvenix.momentapp.services.ReportComment"

        /**
         * Either action constant above must be passed for any request to be made.
         */
        fun start(context: Context, id: Int, action: String) {
            val intent = Intent(context, ReportService::class.java).apply {
                this.action = action
                putExtra("id", id)
            }
            context.startService(intent)
        }
    }
}
