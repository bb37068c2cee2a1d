/*
 * Tests of MyFirebaseMessagingService under Robolectric. The service is created with buildService
 * and its callbacks are called directly with RemoteMessage objects built in the test. Posted
 * notifications are read from the shadow NotificationManager, and each one's content PendingIntent
 * is unwrapped to check the activity and extras it opens. The token test follows the service the
 * push service started into RegistrationIntentService, then polls the server's stored push tokens.
 */
package com.fenvenix.moment2.fcm

import android.app.NotificationManager
import android.content.Context
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.utils.EmailClickTarget
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push: the cloud's side is played by the test, calling the service's entry points as it would. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @Test
    fun aDataMessagePostsANotificationThatOpensThePost() {
        // The service needs a signed-in session to build its notification.
        Session.signIn("sam.lee@example.com", "parent123")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        // "custom" carries the notification type as JSON. The post id, 42, is taken from the url's
        // path.
        service.onMessageReceived(RemoteMessage.Builder("moment@push")
            .addData("custom", """{"type":"${NotificationType.LIKED_YOUR_POST.key}"}""")
            .addData("url", "https://app.example/posts/42/")
            .build())

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification is showing. savedIntent is the intent the
        // notification would open.
        val opens = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        // The fallback 0 would mean the post id extra is missing.
        assertEquals(42, opens.getIntExtra("postId", 0))
    }

    @Test
    fun aLaterNotificationOpensItsOwnTarget() {
        Session.signIn("sam.lee@example.com", "parent123")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        fun push(type: NotificationType, url: String) = service.onMessageReceived(RemoteMessage.Builder("moment@push")
            .addData("custom", """{"type":"${type.key}"}""").addData("url", url).build())

        // single() below shows that the second push leaves one notification, and that its intent
        // belongs to the chat message, not the post.
        push(NotificationType.LIKED_YOUR_POST, "https://app.example/posts/42/")
        push(NotificationType.CHAT_NEW_MESSAGE, "https://app.example/messages/7/")

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val opens = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals("7", opens.getStringExtra("chatThreadId"))
        // The action extra holds the message-detail path.
        assertEquals(EmailClickTarget.MESSAGE_DETAIL.path, opens.getStringExtra("action"))
    }

    @Test
    fun aNewTokenReachesTheServer() {
        Session.signIn("sam.lee@example.com", "parent123")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        service.onNewToken("device-token-1")
        // The system starts the registration service the push service asked for.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // startCommand(0, 1) hands over the started intent with flags 0 and start id 1. The
        // registration may finish later, hence the poll.
        Robolectric.buildService(RegistrationIntentService::class.java, started).create().startCommand(0, 1)

        Session.waitUntil {
            // Passes once any stored push token's JSON text contains the new token.
            StandIn.server.list("pushTokens").any { it.toString().contains("device-token-1") }
        }
    }
}
