/*
 * Checks that InviteClassActivity sends its typed message to the server. The send button starts
 * disabled and is clicked after text is entered, after which a rosterInvitations record whose
 * description equals the text must appear, followed by the activity finishing.
 */
package com.fenvenix.moment2.group

import android.widget.Button
import android.widget.EditText
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.group.InviteClassActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InviteClassActivityTest {

    @Test
    fun invitationMessageReachesTheServer() {
        StandIn.server
        Session.signIn("priya.patel@example.com", "parent123")
        val activity = Robolectric.buildActivity(InviteClassActivity::class.java).setup().get()
        val send = activity.findViewById<Button>(R.id.inviteclass_button_send)
        // Send stays disabled while the message is empty; a click on a disabled button would do
        // nothing.
        assertFalse(send.isEnabled)

        activity.findViewById<EditText>(R.id.inviteclass_edittext_message).setText("Please add the Tulips class, Ms. Green")
        send.performClick()

        Session.waitUntil {
            StandIn.server.list("rosterInvitations").any {
                it.asJsonObject.get("description").asString == "Please add the Tulips class, Ms. Green"
            }
        }
        // Finishing is awaited separately, after the server record is seen.
        Session.waitUntil { activity.isFinishing }
    }
}
