/*
 * Fetches or updates the user's profile, Me, on the IntentService worker thread and reports the
 * outcome by local broadcast. onHandleIntent sets the action of the shared statusIntent to getMe
 * or updateMe. fetchMe or updateMe then builds a call, which runCall executes synchronously.
 * runCall feeds the result into meCallback, so both paths share one handler: a successful response
 * is saved with saveMe and broadcast with meStatus 1, anything else with meStatus -1.
 */
package com.fenvenix.moment2.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.squarecamera.BitmapEncoder
import com.fenvenix.moment2.utils.saveMe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MeService: IntentService("MeService") {

    private val broadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    private val statusIntent: Intent by lazy {
        Intent()
    }

    private val meCallback = object : Callback<Me> {
        override fun onResponse(call: Call<Me>, response: Response<Me>) {
            if(response.isSuccessful) {
                response.body()!!.saveMe()
                statusIntent.putExtra("meStatus", 1)
                // Broadcast as a copy, so the action and status that receivers see stay fixed if a
                // later call changes statusIntent.
                broadcastManager.sendBroadcast(Intent(statusIntent))
            } else {
                statusIntent.putExtra("meStatus", -1)
                broadcastManager.sendBroadcast(Intent(statusIntent))
            }
        }

        override fun onFailure(call: Call<Me>, t: Throwable) {
            statusIntent.putExtra("meStatus", -1)
            broadcastManager.sendBroadcast(Intent(statusIntent))
            Log.d("MeService", "fail")
        }

    }

    /**
     * An exception thrown by execute, such as a network error, goes to onFailure, and the method
     * returns without calling onResponse.
     */
    private fun runCall(call: Call<Me>) {
        val response = try {
            call.execute()
        } catch (e: Exception) {
            meCallback.onFailure(call, e)
            return
        }
        meCallback.onResponse(call, response)
    }

    private fun fetchMe() {
        runCall(ApiClient.apiService.getMe())
    }

    private fun updateMe(me: Me, avatarUri: Uri?, coverUri: Uri?) {
        // A null Uri leaves that image field of me as it was passed in.
        if(avatarUri != null) {
            // Reading and encoding happen on the worker thread before the request is sent.
            me.avatar = BitmapEncoder.encode(
                MediaStore.Images.Media.getBitmap(
                    contentResolver, avatarUri
                )
            )
        }

        if(coverUri != null) {
            me.backgroundImage = BitmapEncoder.encode(
                MediaStore.Images.Media.getBitmap(
                    contentResolver, coverUri
                )
            )
        }

        runCall(ApiClient.apiService.updateMyProfile(me))
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            val action = it.action
            if("getMe" == action) {
                statusIntent.action = "getMe"
                fetchMe()
            }else if("updateMe" == action) {
                statusIntent.action = "updateMe"
                val me: Me? = it.getParcelableExtra("Me")
                // Both coverUri and backgroundUri are read from the coverUri extra, and
                // backgroundUri is the one updateMe uses for the cover image.
                val coverUri: Uri? = (if(it.getStringExtra("coverUri") != null) Uri.parse(it.getStringExtra("coverUri")) else null)
                val backgroundUri: Uri? = (if(it.getStringExtra("coverUri") != null) Uri.parse(it.getStringExtra("coverUri")) else coverUri)
                val avatarUri = if(it.getStringExtra("avatarUri") != null) Uri.parse(it.getStringExtra("avatarUri")) else null
                // An updateMe intent must carry a Me extra; without one this throws.
                updateMe(me!!, avatarUri, backgroundUri)
            }
        }
    }

    companion object {
        /**
         * The Uri arguments travel as strings and are parsed back in onHandleIntent; a null string
         * means that image is not changed.
         */
        fun enqueueUpdate(context: Context, me: Me, avatarUri: String?, coverUri: String?) {
            val intent = Intent(context, MeService::class.java)
            val bundle = Bundle()
            bundle.putParcelable("Me", me)
            bundle.putString("coverUri", coverUri)
            bundle.putString("avatarUri", avatarUri)
            intent.action = "updateMe"
            intent.putExtras(bundle)

            context.startService(intent)
        }
    }
}
