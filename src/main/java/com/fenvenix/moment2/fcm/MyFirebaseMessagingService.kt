/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging and turns them into
 * system notifications and in-process broadcasts. For a data message, onMessageReceived parses the
 * "custom" JSON into a MomentNotification, takes a reference id from the "url" field, and picks by
 * notification type whether to show a notification, send a local broadcast, or both. Showing goes
 * through sendNotification, which gets the tap target from buildIntentForNotification and hands it
 * to showNotification. A new token is stored in the shared pushToken value before
 * RegistrationIntentService is started, because that service reads the token from there rather
 * than from its intent.
 */
package com.fenvenix.moment2.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.MomentApplication
import com.fenvenix.moment2.datatypes.MomentNotification
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.utils.ClientHolder
import com.fenvenix.moment2.utils.pushToken
import java.io.IOException

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Starting a service while the app is in the background can throw IllegalStateException on
     * newer Android versions; the failure is only logged, so the token is not registered on this
     * call.
     */
    private fun startRegistrationService() {
        try {
            startService(RegistrationIntentService.createIntent(this))
        } catch (e: IllegalStateException) {
            Log.e("FirebaseMessaging", "Create post service couldn't started. App is in background.")
        }
    }

    /**
     * Every notification reuses request code 0 and notification id 0, so a new notification
     * replaces the one already shown; FLAG_UPDATE_CURRENT gives its tap the new target's extras.
     */
    private fun showNotification(message: String?, intent: Intent) {
        //message will contain the Push Message

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets this PendingIntent fire only once, so a second tap on the same
        // notification does nothing.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // On API 26+ the notification must name a channel, and its sound comes from the channel
        // settings; older builders have no channel, so the default notification sound is set
        // explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationBuilder = Notification.Builder(this, "moment_general")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Moment")
                .setContentText(message)
                .setChannelId("moment_general").setAutoCancel(true)
                .setContentIntent(pendingIntent)
            notificationManager.notify(0, notificationBuilder.build())
        } else {
            val notificationBuilderOther =
                NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle("Moment")
                    .setContentText(message).setAutoCancel(true).setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
            notificationManager.notify(0, notificationBuilderOther.build())
        }

    }

    /**
     * Calling this for every message is harmless, because creating a channel whose id already
     * exists does not add a second channel.
     */
    private fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mChannel = NotificationChannel("moment_general", "Moment General", NotificationManager.IMPORTANCE_DEFAULT)
        mChannel.description = "Moment Push Notifications"
        notificationManager.createNotificationChannel(mChannel)
    }


    /**
     * Only messages with a data payload are handled; a message carrying only a notification
     * payload is ignored here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            try {
                // The channel must exist before showNotification posts to "moment_general" on API
                // 26+.
                createNotificationChannel(this)
                val notification = ClientHolder.getClient()
                    .fromJson(remoteMessage.data["custom"], MomentNotification::class.java)
                // A null parse result (for example, a missing "custom" key) means nothing is shown
                // and nothing is broadcast.
                if (notification != null) {
                    val url = remoteMessage.data["url"]
                    val type = notification.type
                    val referenceId = extractIdFromUrl(url)
                    // The visible text is the body of the message's notification payload and may
                    // be null, in which case the notification has a title but no text.
                    val message =  remoteMessage.getNotification()?.getBody()

                    when (type) {

                        NotificationType.MOMENT_EVENT_CREATED, NotificationType.MOMENT_EVENT_UPDATED, NotificationType.MOMENT_EVENT_REMINDER -> {
                            sendNotification(notification, message, referenceId)
                            broadcastNotificationType(type, null)
                        }



                        // A null reference id makes buildIntentForNotification open the calendar
                        // screen instead of a specific event.
                        NotificationType.MOMENT_EVENT_CANCELLED -> {
                            sendNotification(notification, message, null)
                            broadcastNotificationType(NotificationType.MOMENT_EVENT_CANCELLED, null)
                        }

                        // This type shows a notification but sends no broadcast.
                        NotificationType.ADDED_TO_FAMILY -> {
                            sendNotification(notification, message, referenceId)
                        }


                        // These types only broadcast to listeners inside the app and never post a
                        // system notification.
                        NotificationType.MANUAL_MEMBERSHIP_INVITATION, NotificationType.ADDED_AS_SCHOOL_ADMIN, NotificationType.ADDED_AS_ROSTER_ADMIN,
                        NotificationType.PAYMENT_CANCELLED_BY_ADMIN, NotificationType.PAYMENT_FAILED, NotificationType.PAYMENT_SUCCESSFUL,
                        NotificationType.REFUND_SUCCESSFUL, NotificationType.PAYMENT_METHOD_DOES_NOT_EXISTS, NotificationType.NEW_SCHEDULED_PAYMENT,
                        NotificationType.PENDING_QUESTIONS_AND_WAIVERS, NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_STARTED,
                        NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_ABOUT_TO_END, NotificationType.SCHOOL_SUBSCRIPTION_GRACE_PERIOD_END,
                        NotificationType.SCHOOL_SUBSCRIPTION_PAYMENT_FAILED, NotificationType.ROSTER_INSTALLMENT_PLAN_UPDATED -> {
                            broadcastNotificationType(type, null)
                        }


                        // Shows and broadcasts only when MomentApplication.token differs from the
                        // message's threadId as a string; when they match, the message is dropped
                        // silently.
                        NotificationType.CHAT_NEW_MESSAGE -> if (MomentApplication.token != notification.threadId.toString()) {
                            sendNotification(notification, message, referenceId)
                            broadcastNotificationType(NotificationType.CHAT_NEW_MESSAGE, null)
                        }

                        NotificationType.POSTED_A_PRIVATE_POST_FOR_YOU -> {
                            sendNotification(notification, message, referenceId)
                            broadcastNotificationType(type, null)
                        }

                        // The broadcast goes out before the notification is shown, unlike the
                        // other types, which show first.
                        NotificationType.ADDED_TO_ROSTER -> {
                            broadcastNotificationType(type, null)
                            sendNotification(notification, message, referenceId)

                        }

                        NotificationType.LIKED_YOUR_POST, NotificationType.COMMENTED_ON_YOUR_POST -> {
                            sendNotification(notification, message, referenceId)
                            broadcastNotificationType(type, null)
                        }


                        else -> {
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * pushToken must be set before the service starts, because RegistrationIntentService reads the
     * shared value and skips registration when it is blank.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pushToken = token
        startRegistrationService()
    }

    /**
     * The broadcast action is the type's key, so receivers register for each key they care about.
     * LocalBroadcastManager delivers only within this process. A "threadId" extra is added only
     * when integer is non-null.
     */
    private fun broadcastNotificationType(type: NotificationType, integer: Int?) {
        val broadcastManager =
            LocalBroadcastManager.getInstance(this@MyFirebaseMessagingService)
        val broadcastIntent = Intent()
        integer?.let {
            broadcastIntent.putExtra("threadId", it)
        }
        broadcastIntent.action = type.key
        broadcastManager.sendBroadcast(broadcastIntent)
    }


    /**
     * Only the notification's type is used to choose the tap target.
     */
    private fun sendNotification(notification: MomentNotification, message: String?, referenceId: String?) {
        val baseIntent = buildIntentForNotification(this, notification.type, referenceId)
        showNotification(message, baseIntent)
    }

}
