/*
 * Opens NoCommunicationActivity with an email address and checks that its email button starts a
 * chooser wrapping an ACTION_SENDTO mailto intent for that address.
 */
package com.fenvenix.moment2.activities

import android.content.Intent
import android.content.IntentFilter
import android.content.ComponentName
import org.robolectric.RuntimeEnvironment
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.modules.activities.NoCommunicationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoCommunicationActivityTest {

    @Test
    fun emailButtonWritesToTheAdmins() {
        val context = RuntimeEnvironment.getApplication()
        val mailApp = ComponentName("org.example.mail", "org.example.mail.Compose")
        // A mail component answering ACTION_SENDTO with the mailto scheme is registered, so the
        // package manager has an activity to resolve the intent to.
        shadowOf(context.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(context.packageManager).addIntentFilterForActivity(mailApp,
            IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        val activity = Robolectric.buildActivity(NoCommunicationActivity::class.java,
            NoCommunicationActivity.createIntent(context, "ana.rivera@maplegrove.example")).setup().get()

        activity.findViewById<android.view.View>(ViewIds.sendEmailButton).performClick()

        // The started intent is the chooser; the mail intent sits in its EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:ana.rivera@maplegrove.example", mail.dataString)
    }
}
