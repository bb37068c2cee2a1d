/*
 * Runs the app's entry flows end to end: HelperActivity's start routing, the connect, sign-in,
 * sign-up and forgot-password pages of IntroActivity, the welcome screen, class invitations and
 * logout. The helpers build on each other: connect() types an email and taps the check button,
 * signIn() waits for flipper page 2, types the password and taps again, and waitForStart() polls
 * for the next started activity and asserts its class. Robolectric does not launch started
 * activities, so a test builds the next screen itself from the returned intent when it needs it.
 * Outcomes are checked on AppPreferences and on the lists kept by StandIn.server.
 */
package com.fenvenix.moment2.intro

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.MomentApplication
import com.fenvenix.moment2.datatypes.Notification
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.fcm.MyFirebaseMessagingService
import com.fenvenix.moment2.profile.ProfileHost
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.fenvenix.moment2.modules.intro.ClassInvitationsActivity
import com.fenvenix.moment2.modules.intro.IntroActivity
import com.fenvenix.moment2.modules.intro.TermsAndConditionsDialogFragment
import com.fenvenix.moment2.modules.intro.WelcomeToMomentActivity
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.squarecamera.CameraActivity
import com.fenvenix.moment2.squarecamera.CameraPickerTest
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.DatabaseHolder
import com.fenvenix.moment2.utils.HelperActivity
import java.io.File
import java.util.concurrent.CountDownLatch
import java.nio.file.Files
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start, connect, sign in, sign up, forgot password, welcome, class invitation and logout jobs,
 * each run from the app's own screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class IntroFlowTest {

    private val app get() = RuntimeEnvironment.getApplication() as MomentApplication

    @Before
    fun setUp() {
        // Reading StandIn.server before each test evaluates the property, with whatever setup it
        // performs, before any screen runs.
        StandIn.server
    }

    /**
     * The application's shadow is read, so starts made from any activity in the app are seen; each
     * call takes the intent it returns.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun waitForStart(activityClass: Class<out Activity>): Intent {
        var intent: Intent? = null
        // intent is reassigned on every poll, so the wait ends on the first start found, and that
        // one is checked and returned.
        waitUntil {
            intent = nextStarted()
            intent != null
        }
        // Fails if the first start after the wait is another class, even when the expected one
        // would follow.
        assertEquals(activityClass.name, intent!!.component!!.className)
        return intent!!
    }

    private fun connect(email: String): IntroActivity {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.findViewById<EditText>(R.id.intro_edittext_email).setText(email)
        intro.findViewById<View>(R.id.intro_button_check).performClick()
        return intro
    }

    /**
     * Across these tests, child 0 is the connect page, 1 sign up and 2 sign in.
     */
    private fun page(intro: IntroActivity) = intro.findViewById<ViewFlipper>(R.id.flipper).displayedChild

    private fun signIn(email: String, password: String): IntroActivity {
        val intro = connect(email)
        // The password is typed only once the flipper shows the sign-in page, which needs the
        // email check to come back first.
        waitUntil { page(intro) == 2 }
        intro.findViewById<EditText>(R.id.signin_edittext_password).setText(password)
        intro.findViewById<View>(R.id.intro_button_check).performClick()
        return intro
    }

    @Test
    fun startWithoutTokenReachesTheConnectPage() {
        Robolectric.buildActivity(HelperActivity::class.java).setup()
        // With no session, the start screen must route to the intro, which opens on the connect
        // page.
        val intent = waitForStart(IntroActivity::class.java)
        val intro = Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get()
        assertEquals(0, page(intro))
    }

    @Test
    fun startWithTheVersionFileMissingStillReachesTheConnectPage() {
        val server = System.getProperty("moment.server")
        // The server address is pointed below the configured one only while the start screen is
        // set up, and restored in finally even if setup throws.
        System.setProperty("moment.server", "$server/missing")
        try {
            Robolectric.buildActivity(HelperActivity::class.java).setup()
        } finally {
            System.setProperty("moment.server", server)
        }
        waitForStart(IntroActivity::class.java)
    }

    @Test
    fun anEmailLinkToAPostOpensItWhenSignedIn() {
        Session.signIn("priya.patel@example.com", "parent123")
        // A view link whose path names post 42 must open MainActivity with postId 42 when a
        // session exists; the default of -1 makes a missing extra fail.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/emails/click/posts/42/"))
        Robolectric.buildActivity(HelperActivity::class.java, link).setup()
        val intent = waitForStart(MainActivity::class.java)
        assertEquals(42, intent.getIntExtra("postId", -1))
    }

    @Test
    fun minimumVersionAboveOursShowsTheUpdateDialog() {
        // The seed is copied with its minimum_android_version raised by one into a temp file, and
        // a second server is started from that copy.
        val seed = String(Files.readAllBytes(Paths.get("stubs/server/seed.json")))
                .replace("\"minimum_android_version\": 31", "\"minimum_android_version\": 32")
        val seedFile = Files.createTempFile("seed", ".json")
        Files.write(seedFile, seed.toByteArray())
        val newer = stubserver.StandInServer.start(seedFile)
        val url = System.getProperty("moment.server")
        // The address is swapped before setup, then restored and the extra server shut down in
        // finally.
        System.setProperty("moment.server", newer.url())
        try {
            Robolectric.buildActivity(HelperActivity::class.java).setup()
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            // The update dialog cannot be cancelled, and no next screen is started.
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
            assertNull(nextStarted())
        } finally {
            System.setProperty("moment.server", url)
            newer.shutdown()
        }
    }

    @Test
    fun anUnknownEmailReachesSignUp() {
        val intro = connect("nobody.yet@example.com")
        // An email the server does not know leads to sign up, with the address carried into its
        // email field.
        waitUntil { page(intro) == 1 }
        assertEquals("nobody.yet@example.com", intro.findViewById<EditText>(R.id.signup_edittext_email).text.toString())
    }

    @Test
    fun aWrongPasswordShowsTheError() {
        val intro = signIn("priya.patel@example.com", "not-her-password")
        val error = intro.findViewById<TextView>(ViewIds.customButtonErrorTextView)
        waitUntil { error.text.toString() == app.getString(R.string.error_wrong_password) }
        // A failed sign-in shows the wrong-password text and stores no token.
        assertEquals("", AppPreferences.token)
    }

    @Test
    fun signInStoresTheTokenAndOpensWelcome() {
        signIn("priya.patel@example.com", "parent123")
        waitForStart(WelcomeToMomentActivity::class.java)
        assertTrue(AppPreferences.token.isNotEmpty())
        // The profile is saved along with the token, so me can be read right after the start.
        assertEquals("Priya", AppPreferences.me?.firstName)
    }

    @Test
    fun signUpAfterAgreeingToTheTermsCreatesTheAccount() {
        val intro = connect("nora.quinn@example.com")
        waitUntil { page(intro) == 1 }
        // The avatar comes from the camera picker, opened for result through showPhotoChooser.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        intro.findViewById<View>(R.id.intro_imageview_profile).performClick()
        val picker = waitForStart(CameraActivity::class.java)
        // A small JPEG built by CameraPickerTest.jpeg is written to a temp file and returned under
        // the uris extra, as the picker's result would be.
        val photo = File.createTempFile("avatar", ".jpg").apply { writeBytes(CameraPickerTest.jpeg(40, 30)) }
        shadowOf(intro).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("uris", arrayListOf(Uri.fromFile(photo))))
        // Taps are debounced until the main looper runs again.
        shadowOf(Looper.getMainLooper()).idle()
        intro.findViewById<EditText>(R.id.signup_edittext_name).setText("Nora Quinn")
        intro.findViewById<EditText>(R.id.signup_edittext_password).setText("secret12")
        intro.findViewById<View>(R.id.intro_button_check).performClick()
        // The sign-up tap opens the terms dialog, whose checkbox is ticked before Agree is
        // pressed.
        waitUntil { intro.supportFragmentManager.fragments.any { it is TermsAndConditionsDialogFragment } }
        val terms = intro.supportFragmentManager.fragments.first { it is TermsAndConditionsDialogFragment }.requireView()
        terms.findViewById<CheckBox>(ViewIds.termsAcceptCheckBox).isChecked = true
        terms.findViewById<Button>(ViewIds.termsAgreeButton).performClick()
        waitForStart(WelcomeToMomentActivity::class.java)
        assertTrue(AppPreferences.token.isNotEmpty())
        val user = StandIn.server.list("users").map { it.asJsonObject }.first { it.get("email").asString == "nora.quinn@example.com" }
        // The avatar must have reached the server with the new account's record.
        assertTrue(user.get("avatar").asString.isNotEmpty())
    }

    @Test
    fun forgotPasswordSendsTheResetMail() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.findViewById<EditText>(R.id.intro_edittext_email).setText("priya.patel@example.com")
        // Forgot password uses the email typed on the connect page.
        intro.findViewById<View>(R.id.signin_textview_forgot_password).performClick()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The dialog is awaited first, then the server's emails list must hold a mail to that
        // address.
        assertTrue(StandIn.server.list("emails").any { it.asJsonObject.get("to").asString == "priya.patel@example.com" })
    }

    @Test
    fun welcomeListsTheClassesAndGetStartedOpensMain() {
        Session.signIn("priya.patel@example.com", "parent123")
        val welcome = Robolectric.buildActivity(WelcomeToMomentActivity::class.java).setup().get()
        val groups = welcome.findViewById<ViewGroup>(R.id.welcome_layout_groupscontainer)
        // Class rows are added to the container as the list arrives; the first one must read
        // Sunflowers.
        waitUntil { groups.childCount > 0 }
        assertEquals("Sunflowers", groups.getChildAt(0).findViewById<TextView>(R.id.group_textview_name).text.toString())
        welcome.findViewById<View>(R.id.welcome_view_getstarted).performClick()
        waitForStart(MainActivity::class.java)
    }

    @Test
    fun aClaimedInvitationIsGoneFromTheList() {
        signIn("omar.haddad@example.com", "parent123")
        // This account has a pending invitation, so sign-in must open ClassInvitationsActivity.
        val intent = waitForStart(ClassInvitationsActivity::class.java)
        // visible() attaches the window, so the list lays out and creates view holders.
        val invitations = Robolectric.buildActivity(ClassInvitationsActivity::class.java, intent).setup().visible().get()
        val list = invitations.findViewById<RecyclerView>(R.id.invitations_recyclerview)
        waitUntil {
            list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.invitation_layout_confirm)?.visibility == View.VISIBLE
        }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.invitation_layout_confirm).performClick()
        // Confirming must finish the screen, remove the invitation from the server and then open
        // welcome.
        waitUntil { invitations.isFinishing }
        assertTrue(StandIn.server.list("invitations").none { it.asJsonObject.get("contact_email").asString == "omar.haddad@example.com" })
        waitForStart(WelcomeToMomentActivity::class.java)
    }

    @Test
    fun confirmingTheFirstOfTwoInvitationsAddsItsOwnStudent() {
        val me = ProfileHost.newParent("Park Family")
        // Both invitations are for roster 1; the inner invitation id is the negative of the outer
        // id, and only the member's first name differs.
        fun invitation(id: Int, student: String) = Gson().fromJson("""{"id":$id,"type":"manual-membership-invitation",
            "data":{"manual_membership_invitation":{"id":-$id,"member_first_name":"$student","member_last_name":"Park",
            "membership":{"roster":{"id":1,"name":"Sunflowers","school":{"name":"Maple Grove"}}}}}}""", Notification::class.java)
        val screen = Robolectric.buildActivity(ClassInvitationsActivity::class.java, ClassInvitationsActivity.createIntent(
            RuntimeEnvironment.getApplication(), arrayListOf(invitation(1, "Leo"), invitation(2, "Nora")))).setup().visible().get()
        val list = screen.findViewById<RecyclerView>(R.id.invitations_recyclerview)
        fun confirm(position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(R.id.invitation_layout_confirm)
        // The second invitation's name is edited, then the first is confirmed with no student picked.
        waitUntil { confirm(0)?.visibility == View.VISIBLE }
        // Scrolling rebinds rows, so confirm(0) can be null until the first row is bound again,
        // which the wait at the end covers.
        list.scrollToPosition(1)
        waitUntil { confirm(1)?.visibility == View.VISIBLE }
        // The edit is made on the second row only, and it must not change what the first row
        // confirms.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<EditText>(R.id.invitation_edittext_name).setText("Norah")
        list.scrollToPosition(0)
        waitUntil { confirm(0) != null }
        confirm(0)!!.performClick()

        val familyId = ProfileHost.familyId(me, "Park Family")
        // Students are filtered to the new family, so records from other families do not count.
        fun students() = StandIn.server.list("students").map { it.asJsonObject }.filter { it.get("family").asInt == familyId }
        waitUntil { students().isNotEmpty() }
        // Exactly one student, named as in the first invitation, must exist after confirming that
        // one alone.
        assertEquals(listOf("Leo"), students().map { it.get("first_name").asString })
    }

    @Test
    fun logoutClearsTheSessionAndTheDevicesTokenAndReturnsToIntro() {
        val token = Session.signIn("priya.patel@example.com", "parent123").get("token").asString
        AppPreferences.savePushToken("priyas-phone")
        // The device token is registered on the server through the hello call, so logout has a
        // server-side token to remove.
        Session.call("POST", "v2/profiles/me/hello/", token, """{"type":"mobile","device":{"token":"priyas-phone"}}""")
        val welcome = Robolectric.buildActivity(WelcomeToMomentActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.welcome_textview_logout).performClick()
        waitForStart(IntroActivity::class.java)
        assertEquals("", AppPreferences.token)
        // Logout must clear the stored session token and remove the device's entry from the
        // server's pushTokens list.
        assertTrue(StandIn.server.list("pushTokens").none { it.toString().contains("priyas-phone") })
    }

    @Test
    fun theWelcomeScreenListsAClassTheUserWasJustAddedTo() {
        val me = ProfileHost.newParent()
        val welcome = Robolectric.buildActivity(WelcomeToMomentActivity::class.java).setup().get()
        // The welcome screen for the new parent is awaited until its flipper shows child 1 before
        // anything changes.
        waitUntil { welcome.findViewById<ViewFlipper>(R.id.welcome_viewflipper).displayedChild == 1 }
        // The class cache holds an older list, and the background queue waits until the server's
        // answer has shown, so a read of the cache would land last.
        val queueHeld = CountDownLatch(1)
        // AsyncTask.execute uses the default serial executor, so the cache reset to one class runs
        // first, and the next task then blocks the queue until the latch is released.
        AsyncTask.execute { DatabaseHolder.database.rosterDao().run { deleteAll(); insertAll(listOf(Roster(1, "Sunflowers"))) } }
        AsyncTask.execute { queueHeld.await() }
        // Priya makes the new parent a caregiver of her family, so of Arjun's two classes.
        val priya = Session.token("priya.patel@example.com", "parent123")
        Session.call("POST", "families/contacts/", priya, """{"family":2,"first_name":"Noor","email":"${me.get("email").asString}"}""")

        // The push service is created directly and given a message whose custom data carries the
        // ADDED_TO_ROSTER key, as an incoming push would be.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("moment@push")
            .addData("custom", """{"type":"${NotificationType.ADDED_TO_ROSTER.key}"}""").build())

        val groups = welcome.findViewById<ViewGroup>(R.id.welcome_layout_groupscontainer)
        fun names() = (0 until groups.childCount).map { groups.getChildAt(it).findViewById<TextView>(R.id.group_textview_name).text.toString() }
        // The latch is released in finally, so the queue is freed even when the wait fails.
        try { waitUntil { groups.childCount == 2 } } finally { queueHeld.countDown() }
        val queueDone = CountDownLatch(1)
        // This task runs only after everything queued before it, so when its latch reaches zero
        // any earlier cache read has finished.
        AsyncTask.execute { queueDone.countDown() }
        waitUntil { queueDone.count == 0L }
        // Idling the main looper delivers whatever those tasks posted back before the names are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // Both server classes must still show in order, so a late cache read did not replace them
        // with the older one-class list.
        assertEquals(listOf("Sunflowers", "Little Oaks"), names())
    }
}
