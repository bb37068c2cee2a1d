/*
 * Exercises the profile screens: the signed-in user's profile, another user's profile, editing the
 * name and avatar, changing the password, and changing the mobile number with a code. Each test
 * makes a parent through ProfileHost, builds the activity with Robolectric, acts on its views, and
 * waits on the server's stored rows or on the screen's state. The edit test builds MeService from
 * the started intent and runs it itself.
 */
package com.fenvenix.moment2.profile

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.profile.ChangeMobilePhoneActivity
import com.fenvenix.moment2.modules.profile.ChangePasswordActivity
import com.fenvenix.moment2.modules.profile.EditProfileActivity
import com.fenvenix.moment2.modules.profile.ProfileActivity
import com.fenvenix.moment2.services.MeService
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.squarecamera.CameraPickerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun ownProfileShowsNameAndBothFamilies() {
        // Two names give the parent two families, each expected as a row of the profile list.
        val me = ProfileHost.newParent("Haddad Family", "Haddad Cousins")
        val intent = ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), me.get("id").asInt)
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.profileRecyclerView)
        // The list is read only once it is visible.
        Session.waitUntil { list.visibility == View.VISIBLE }

        assertEquals("Noor Haddad", activity.findViewById<TextView>(R.id.profileNameTextView).text.toString())
        // The list is measured and laid out at 1080 by 4000 so the RecyclerView binds its rows as
        // children. The tall height lets every row exist at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Rows without a family name view give null through the ?. chain and are dropped.
        val names = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.family_textview_name)?.text?.toString() }
        assertEquals(setOf("Haddad Family", "Haddad Cousins"), names.toSet())
        assertEquals(3, list.adapter!!.itemCount) // and the "send us a message" row
    }

    @Test
    fun aTeachersProfileLeavesTheUsersOwnFamiliesSaved() {
        ProfileHost.newParent("Haddad Family")
        // Opens the profile of user id 1, shown below as Ana Rivera, while the new parent stays
        // signed in.
        val intent = ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 1)
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        Session.waitUntil { activity.findViewById<RecyclerView>(R.id.profileRecyclerView).visibility == View.VISIBLE }

        assertEquals("Ana Rivera", activity.findViewById<TextView>(R.id.profileNameTextView).text.toString())
        // Viewing another profile leaves AppPreferences.me holding the signed-in parent's single
        // family.
        assertEquals(listOf("Haddad Family"), AppPreferences.me!!.families!!.map { it.name })
    }

    @Test
    fun newNameSavedInEditProfileReachesTheServer() {
        val me = ProfileHost.newParent("Haddad Family")
        // A 40x30 JPEG from CameraPickerTest.jpeg, base64-encoded into the PATCH body as the
        // avatar.
        val avatar = Base64.getEncoder().encodeToString(CameraPickerTest.jpeg(40, 30))
        Session.call("PATCH", "profiles/me/", ProfileHost.token(me), """{"avatar":"$avatar"}""")
        // Gives every notification setting a value before the edit screen loads.
        ProfileHost.setAllNotifications(me)
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        // The saved avatar shows, cropped to a circle, with no error from Picasso on the main looper.
        val avatarView = activity.findViewById<ProfileImageView>(R.id.editprofile_imageview_profile).imageView
        // A 40x30 source only ends the wait once the shown bitmap is square; as? keeps the
        // condition false while the drawable is not a bitmap.
        Session.waitUntil { (avatarView.drawable as? BitmapDrawable)?.bitmap?.let { it.width == it.height } == true }
        activity.findViewById<EditText>(R.id.editprofile_edittext_name).setText("Nora")
        ProfileHost.tap(activity.findViewById(R.id.editprofile_textview_save))

        // The save starts MeService. Robolectric only records started services, so the test builds
        // the IntentService from that intent and runs handleIntent itself.
        Robolectric.buildIntentService(MeService::class.java, shadowOf(activity).nextStartedService).create().handleIntent()
        // The outcome is the stored user's first_name, and then the activity finishing.
        Session.waitUntil { ProfileHost.row("users", me.get("id").asInt)!!.get("first_name").asString == "Nora" }
        Session.waitUntil { activity.isFinishing }
    }

    @Test
    fun wrongCurrentPasswordShowsTheError() {
        val me = ProfileHost.newParent("Haddad Family")
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        activity.findViewById<EditText>(ViewIds.oldPasswordEditText).setText("not-my-password")
        activity.findViewById<EditText>(ViewIds.newPasswordEditText).setText("secret2")
        activity.findViewById<EditText>(ViewIds.newPasswordAgainEditText).setText("secret2")
        activity.findViewById<View>(ViewIds.saveButton).performClick()

        // Waits until the latest dialog exists and its message text is not empty.
        Session.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.isNotEmpty() == true }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.something_went_wrong), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // The stored password is still "secret1", the one newParent set, so the failed change
        // wrote nothing.
        assertEquals("secret1", ProfileHost.row("users", me.get("id").asInt)!!.get("password").asString)
    }

    @Test
    fun invalidNumberIsRefusedAndTheRightCodeChangesIt() {
        val me = ProfileHost.newParent("Haddad Family")
        val id = me.get("id").asInt
        val activity = Robolectric.buildActivity(ChangeMobilePhoneActivity::class.java).setup().get()
        val send = activity.findViewById<TextView>(R.id.changemobilephone_view_send)
        val phone = activity.findViewById<EditText>(R.id.changemobilephone_edittext_phone)

        // Five digits leave send disabled, and no phoneCodes row exists for this user.
        phone.setText("12345")
        assertFalse(send.isEnabled)
        assertTrue(StandIn.server.list("phoneCodes").none { it.asJsonObject.get("user").asInt == id })

        // Ten digits enable send.
        phone.setText("6502530000")
        assertTrue(send.isEnabled)
        ProfileHost.tap(send)
        Session.waitUntil { StandIn.server.list("phoneCodes").any { it.asJsonObject.get("user").asInt == id } }
        val sent = StandIn.server.list("phoneCodes").map { it.asJsonObject }.first { it.get("user").asInt == id }
        // The number is sent with a +1 prefix: "6502530000" becomes "+16502530000".
        assertEquals("+16502530000", sent.get("phone_number").asString)

        // The code field appears only after the send. The same send view then submits the code.
        Session.waitUntil { activity.findViewById<View>(R.id.changemobilephone_edittext_verificationcode).isShown }
        // The code is read from the server's phoneCodes row for this user.
        activity.findViewById<EditText>(R.id.changemobilephone_edittext_verificationcode).setText(sent.get("code").asString)
        ProfileHost.tap(send)
        // phone_number may be JSON null before the change, so takeIf drops it and the comparison
        // stays false.
        Session.waitUntil { ProfileHost.row("users", id)!!.get("phone_number")?.takeIf { !it.isJsonNull }?.asString == "+16502530000" }
    }
}
