/*
 * Sends the current push token to the backend. The service is started with createIntent, reads the
 * shared pushToken value, and posts a PushToken built from it and basic device details through the
 * API client.
 */
package com.fenvenix.moment2.fcm

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.fenvenix.moment2.datatypes.Device
import com.fenvenix.moment2.datatypes.PushToken
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.pushToken
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationIntentService : IntentService("RegIntentService") {


    /**
     * The intent carries no data; the token comes only from the shared pushToken value, and a
     * blank token skips registration.
     */
    override fun onHandleIntent(intent: Intent?) {
            val token = pushToken
            if (token.isNotBlank()) {
                registerPushToken(token)
            }
        }


    private fun registerPushToken(token: String?) {
        val manufacturer = Build.MANUFACTURER
        val language = Locale.getDefault().language
        val device = Device(token, "android", manufacturer, language)
        val pushToken = PushToken("mobile", device, "2.2.5")
        // The request runs asynchronously through Retrofit's enqueue. Success and failure are both
        // only logged, and a failed request is not retried.
        ApiClient.apiService.registerPushToken(pushToken).enqueue(object : Callback<PushToken> {
            override fun onResponse(call: Call<PushToken>, response: Response<PushToken>) {
                Log.d("RegIntentService", "push token sent")
            }

            override fun onFailure(call: Call<PushToken>, t: Throwable) {
                Log.d("RegIntentService", "push token failed ")
            }
        })
    }

    companion object {

        /**
         * The intent has no extras, because the token is read from shared state when the service
         * runs.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, RegistrationIntentService::class.java)
        }
    }
}
