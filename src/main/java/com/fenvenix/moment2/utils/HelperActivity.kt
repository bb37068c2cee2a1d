/*
 * Acts as a routing screen that picks one destination from its launch intent and then finishes. A
 * notification payload is handled only when a login token exists. Otherwise a deep link in the
 * intent data is routed, and when there is neither, the minimum app version is fetched before
 * going home. Every destination checks the token from AppPreferences: it starts MainActivity when
 * the token is non-empty, or the IntroActivity intent for the same target when it is empty.
 */
package com.fenvenix.moment2.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.MomentNotification
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.datatypes.responseclasses.AppVersionResponse
import com.fenvenix.moment2.fcm.buildIntentForNotification
import com.fenvenix.moment2.fcm.extractIdFromUrl
import com.fenvenix.moment2.modules.intro.IntroActivity
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.EmailClickTarget.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class HelperActivity : AppCompatActivity() {

    /**
     * Tries the store app's URI first; when no activity can handle it, the
     * ActivityNotFoundException switches to the web store page. This method does not finish the
     * activity.
     */
    private fun openPlayStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }

    }


    /**
     * The other openers below follow the same pattern: the login token picks MainActivity or the
     * matching IntroActivity intent, and finish removes this routing screen once the target has
     * started.
     */
    private fun openPostDetail(id: Int) {
        if (isLoggedIn())
            startActivity(MainActivity.postIntent(this@HelperActivity, id))
        else
            startActivity(IntroActivity.createPostDetailIntent(this@HelperActivity, id))
        finish()
    }

    private fun openStudentDetail(id: Int) {
        if (isLoggedIn())
            startActivity(MainActivity.studentIntent(this@HelperActivity, id))
        else
            startActivity(IntroActivity.createStudentDetailIntent(this@HelperActivity, id))
        finish()
    }


    /**
     * Only a successful HTTP response is checked against the app version. An error status or a
     * failed call skips the update dialog and navigates home.
     */
    private val versionCallback = object : Callback<AppVersionResponse> {

        override fun onResponse(call: Call<AppVersionResponse>, response: Response<AppVersionResponse>) {
            if (response.isSuccessful) {
                // A missing body counts as version 0, which never exceeds the app version, so the
                // user goes home.
                val androidVersion = response.body()?.androidVersion ?: 0
                onVersionChecked(androidVersion)
            } else {
                navigateHome()
            }
        }

        override fun onFailure(call: Call<AppVersionResponse>, t: Throwable) {
            navigateHome()
        }
    }

    private fun onVersionChecked(androidVersion: Int) {
        // Compared against the server minimum: a minimum of 32 gives 31 < 32 and shows the update
        // dialog, while a minimum of 31 or lower goes home.
        val appVersionCode = 31
        if (appVersionCode < androidVersion) {
            showUpdateDialog()
        } else {
            navigateHome()
        }
    }

    private fun showUpdateDialog() {
        val description: String = getString(R.string.new_update_available)
        val title: String = getString(R.string.new_version_found)
        val positiveText: String = getString(R.string.update_now)


        // There is no negative button, and the dialog cannot be cancelled. Confirm does not
        // dismiss a non-cancelable dialog, so the dialog stays in place while the store opens.
        showAlertDialog(this@HelperActivity,
            description = description,
            title = title,
            centered = true,
            positiveText = positiveText,
            hideNegative = true,
            cancelable = false,
            listener = object : DialogListener {

                override fun onConfirm() {
                    openPlayStore()
                }
            })
    }

    private fun requestMinVersion() {
        // The base comes from the moment.server system property, or a built-in default, with the
        // JSON file name appended. enqueue runs the call asynchronously, and Retrofit delivers the
        // callback on the main thread.
        val call = ApiClient.apiService.getAppVersion((System.getProperty("moment.server") ?: "https://versions.example") + "/minimum-app-version.json")
        call.enqueue(versionCallback)
    }


    private fun navigateHome() {
        val token = AppPreferences.token
        if (!TextUtils.isEmpty(token)) {
            startActivity(MainActivity.newIntent(this))
            finish()
        } else {
            val intent = IntroActivity.createIntent(this@HelperActivity)
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_helper)

        val intent = intent
        // The custom extra holds notification JSON; when there is no token it is ignored and the
        // launch is handled like any other.
        val customData = intent.getStringExtra("custom")
        val token = AppPreferences.token

        if (!TextUtils.isEmpty(customData) && !TextUtils.isEmpty(token)) {
            // We've got a notification intent.
            try {
                // A null parse result and an IOException both fall back to navigateHome.
                val notification = ClientHolder.getClient().fromJson(customData, MomentNotification::class.java)
                if (notification != null) {
                    val type = notification.type
                    // A missing url extra becomes an empty string before the id is extracted.
                    val notificationUrl = getIntent().getStringExtra("url")
                    openNotification(type, notificationUrl ?: "")
                } else {
                    navigateHome()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                navigateHome()
            }

        } else {
            // A deep link returns early, so the version check runs only for a plain launch.
            if (intent.data != null) {
                handleDeepLink(intent.data)
                return
            }
            requestMinVersion()
        }
    }


    private fun openNotification(type: NotificationType, url: String) {
        val intent = buildIntentForNotification(this, type, extractIdFromUrl(url))
        startActivity(intent)
        finish()
    }


    /**
     * Branches are tried in order, with prefix matches for detail paths and exact matches for list
     * paths. Event ids pass through as strings, while message, post, student and love ids must
     * parse as Int; for example, if the extracted id is abc under the message prefix, nothing
     * opens.
     */
    private fun handleDeepLink(data: Uri?) {
        val path = data?.path
        if (path != null) {
            val id = extractIdFromUrl(path)
            val idToInt = id.toIntOrNull()

            if (path.startsWith(EVENT_DETAIL.path)) {
                openEventDetail(id)
            } else if (path == VIEW_CALENDAR.path) {
                openCalendar()
            } else if (path == VIEW_ACTIVITIES.path) {
                openActivities()
            } else if (path == VIEW_ALL_CLASSES_POSTS.path || path == SCHOOLS_POSTS.path) {
                openPostsList(path)
            } else if (path.startsWith(MESSAGE_DETAIL.path)) {
                idToInt?.let { openMessageDetail(it.toString()) }
            } else if (path.startsWith(POST_DETAIL.path)) {
                idToInt?.let { openPostDetail(it) }
            } else if (path.startsWith(STUDENT_DETAIL.path)) {
                idToInt?.let { openStudentDetail(it) }
            } else if (path.startsWith(LOVE_POST.path)) {
                idToInt?.let { openLovePost(it) }
            } else if (path.startsWith(LOGIN.path)) {
                openLogin()
            }

        }
    }

    private fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(AppPreferences.token)
    }

    /**
     * Unlike the other openers, this one calls finish before startActivity; the launch still
     * happens because finish only schedules this activity's teardown.
     */
    private fun openLogin() {
        val intent = IntroActivity.createIntent(this@HelperActivity)
        finish()
        startActivity(intent)
    }

    private fun openLovePost(id: Int) {
        if (isLoggedIn())
            startActivity(MainActivity.loveIntent(this@HelperActivity, id))
        else
            startActivity(IntroActivity.createLovePostIntent(this@HelperActivity, id))
        finish()
    }


    private fun openPostsList(path: String) {
        if (isLoggedIn())
            startActivity(MainActivity.actionIntent(this@HelperActivity, path))
        else
            startActivity(IntroActivity.createActionIntent(this@HelperActivity, path))
        finish()
    }

    private fun openMessageDetail(id: String) {
        if (isLoggedIn())
            startActivity(MainActivity.messageIntent(this@HelperActivity, id))
        else
            startActivity(IntroActivity.createMessageDetailIntent(this@HelperActivity, id))
        finish()
    }

    private fun openEventDetail(id: String) {
        if (isLoggedIn())
            startActivity(MainActivity.eventIntent(this@HelperActivity, id))
        else
            startActivity(IntroActivity.createEventDetailIntent(this@HelperActivity, id))
        finish()
    }


    private fun openCalendar() {
        if (isLoggedIn())
            startActivity(MainActivity.calendarIntent(this@HelperActivity))
        else
            startActivity(IntroActivity.createCalendarIntent(this@HelperActivity))
        finish()
    }


    private fun openActivities() {
        if (isLoggedIn())
            startActivity(MainActivity.activitiesIntent(this@HelperActivity))
        else
            startActivity(IntroActivity.createActivitiesIntent(this@HelperActivity))
        finish()
    }
}
