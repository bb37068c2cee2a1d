/*
 * Tests the student detail screen for the seeded student and membership 1, seen by the parent and
 * by a teacher. miasDetail signs in, builds StudentDetailActivity and waits until the class info
 * and a stable contacts tab show. pickupRow, openTab, questionViews and layOut then reach into the
 * tab fragment held in studentDetailFrameLayout and the tab menu dialog. Tests change checkboxes,
 * answers, waivers and uploads, tap save, and wait for rows in the server lists. Tests write to
 * the same seeded membership, and untickedPickupIsSavedToTheMembership restores its pickups in a
 * finally block.
 */
package com.fenvenix.moment2.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.profile.StudentCaregiversFragment
import com.fenvenix.moment2.modules.profile.StudentDetailActivity
import com.fenvenix.moment2.modules.profile.studentdetail.SingleLineQuestionView
import com.fenvenix.moment2.modules.profile.studentdetail.UploadQuestionView
import com.fenvenix.moment2.modules.profile.studentdetail.WaiverView
import com.google.gson.JsonParser
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Mia Lee (student 1 of the seed) in Sunflowers (membership 1), seen by her primary caregiver Sam Lee. */
@RunWith(RobolectricTestRunner::class)
class StudentDetailTest {

    private fun miasDetail(email: String = "sam.lee@example.com", password: String = "parent123"): StudentDetailActivity {
        Session.signIn(email, password, rosterId = 1)
        // The boolean is true only for an email starting with "sam"; the teacher's sign-in passes
        // false.
        val intent = StudentDetailActivity.createIntent(RuntimeEnvironment.getApplication(), null, email.startsWith("sam"), 1)
        val activity = Robolectric.buildActivity(StudentDetailActivity::class.java, intent).setup().get()
        // The student and then the membership load, and each answer puts up a new contacts tab:
        // wait until the tab shows its rows and stays the same for half a second.
        var shown: Any? = null
        // since holds when the fragment now in the frame first appeared. It only works because the
        // waitUntil condition is evaluated again and again.
        var since = 0L
        Session.waitUntil {
            val tab = activity.supportFragmentManager.findFragmentById(R.id.studentDetailFrameLayout)
            // !== compares identity, so a new fragment instance, even of the same class, restarts
            // the half-second count.
            if (tab !== shown) { shown = tab; since = System.currentTimeMillis() }
            activity.findViewById<View>(R.id.studentDetailClassInfoLayout).isShown && pickupRow(activity, "Tom Lee") != null &&
                System.currentTimeMillis() - since > 500
        }
        return activity
    }

    /** The pickup row named [name] in the contacts tab the activity shows now. */
    private fun pickupRow(activity: StudentDetailActivity, name: String): View? {
        // as? gives null while another tab or no tab fills the frame, and pickupRow then returns
        // null.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.studentDetailFrameLayout) as? StudentCaregiversFragment
        val list = fragment?.view?.findViewById<RecyclerView>(ViewIds.container) ?: return null
        // The list is laid out before its children are read, since RecyclerView binds rows as
        // children only during layout.
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(ViewIds.pickupNameTextView)?.text == name }
    }

    private fun openTab(activity: StudentDetailActivity, tab: Int) {
        // The current tab label opens a dialog of tabs. tab is the id of the entry to tap there,
        // once the dialog is showing.
        ProfileHost.tap(activity.findViewById(R.id.studentDetailCurrentTabTextView))
        Session.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ProfileHost.tap(ShadowDialog.getLatestDialog().findViewById(tab))
    }

    /** Opens the questions tab and waits for both waivers and a question view of type [T]; gives the tab's views. */
    private inline fun <reified T : View> questionViews(activity: StudentDetailActivity): () -> List<View> {
        openTab(activity, ViewIds.questionsTextView)
        val container = activity.findViewById<LinearLayout>(ViewIds.questionContainerLayout)
        // A lambda rather than a list, so each call reads the container's children as they are at
        // that moment.
        val children = { (0 until container.childCount).map { container.getChildAt(it) } }
        // Waits for exactly two WaiverViews and at least one view of type T.
        Session.waitUntil { children().filterIsInstance<WaiverView>().size == 2 && children().any { it is T } }
        return children
    }

    private fun layOut(view: View) {
        // Width is exactly 1080 and height at most 8000, and the view is then laid out at its own
        // measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
    }

    @Test
    fun detailShowsTheStudentAndTheClass() {
        val activity = miasDetail()
        assertEquals("Mia Lee", activity.findViewById<TextView>(R.id.studentDetailNameTextView).text.toString())
        assertEquals("Female", activity.findViewById<TextView>(R.id.studentDetailGenderTextView).text.toString())
        assertEquals("Sunflowers", activity.findViewById<TextView>(ViewIds.classInfoNameTextView).text.toString())
    }

    @Test
    fun untickedPickupIsSavedToTheMembership() {
        val activity = miasDetail()
        // The parent's token, used in the finally block to restore the membership.
        val token = ProfileHost.token(Session.signIn("sam.lee@example.com", "parent123"))
        val row = pickupRow(activity, "Tom Lee")!!
        val box = row.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox)
        // Tom Lee starts ticked as a pickup.
        assertTrue(box.isChecked)
        box.performClick()
        ProfileHost.tap(activity.findViewById(R.id.studentDetailSaveButton))
        try {
            // Unticking and saving empties authorized_pickups, while the one emergency contact
            // stays.
            Session.waitUntil { ProfileHost.row("memberships", 1)!!.getAsJsonArray("authorized_pickups").size() == 0 }
            assertEquals(1, ProfileHost.row("memberships", 1)!!.getAsJsonArray("emergency_contacts").size())
        } finally {
            // Runs whether or not the assertions pass, so later tests opening membership 1 find
            // its pickups again.
            Session.call("PATCH", "memberships/1/", token, """{"authorized_pickups":[4]}""")
        }
    }

    @Test
    fun paymentsTabListsThePaymentWithItsInstallments() {
        val activity = miasDetail()
        openTab(activity, ViewIds.paymentsTextView)
        val list = activity.findViewById<RecyclerView>(ViewIds.container)
        // Waits for one row in the payments adapter, then lays the list out so that row exists as
        // a child.
        Session.waitUntil { list.adapter?.itemCount == 1 }
        layOut(list)
        val row = list.getChildAt(0)
        assertEquals("Tuition 2024-25", row.findViewById<TextView>(ViewIds.paymentNameTextView).text.toString())
        // The payment has two installment rows.
        assertEquals(2, row.findViewById<LinearLayout>(ViewIds.paymentInstallmentsLayout).childCount)
    }

    @Test
    fun answersAndWaiversAreSubmittedOnlyWhenComplete() {
        val activity = miasDetail()
        val children = questionViews<SingleLineQuestionView>(activity)
        // Both waivers are accepted.
        children().filterIsInstance<WaiverView>().forEach { it.findViewById<CheckBox>(R.id.waiverAcceptCheckBox).isChecked = true }
        // The optional T-shirt question stays unanswered.
        children().first { it.tag == 2 }.findViewById<RadioGroup>(ViewIds.answerRadioGroup).clearCheck()

        // The required allergy question is left empty: nothing is sent
        val allergies = children().first { it is SingleLineQuestionView }
        allergies.findViewById<EditText>(ViewIds.answerSingleLineEditText).setText("")
        // A snapshot of the answers list, compared after the tap to show that nothing was posted.
        val before = StandIn.server.list("answers")
        ProfileHost.tap(activity.findViewById(R.id.studentDetailSaveButton))
        // The message shows inside the save button's own error text view.
        assertEquals(activity.getString(R.string.please_fill_all_fields),
            activity.findViewById<View>(R.id.studentDetailSaveButton).findViewById<TextView>(ViewIds.customButtonErrorTextView).text.toString())
        assertEquals(before, StandIn.server.list("answers"))

        // The highest confirmation id before saving, or 0 when there is none, so that only
        // confirmations made by this save are counted below.
        val lastConfirmation = StandIn.server.list("waiverConfirmations").maxOfOrNull { it.asJsonObject.get("id").asInt } ?: 0
        allergies.findViewById<EditText>(ViewIds.answerSingleLineEditText).setText("Peanuts")
        // Save becomes enabled once the required answer is filled.
        Session.waitUntil { activity.findViewById<View>(R.id.studentDetailSaveButton).isEnabled }
        ProfileHost.tap(activity.findViewById(R.id.studentDetailSaveButton))
        Session.waitUntil {
            StandIn.server.list("answers").any { it.asJsonObject.get("membership").asInt == 1 && it.asJsonObject.get("body")?.asString == "Peanuts" }
        }
        // Two new confirmations for membership 1, one per waiver.
        assertEquals(2, StandIn.server.list("waiverConfirmations").map { it.asJsonObject }
            .count { it.get("membership").asInt == 1 && it.get("id").asInt > lastConfirmation })
    }

    @Test
    fun aTeacherSeesTheCaregiverCountTheAcceptedWaiversAndTheUploadedFile() {
        val sam = ProfileHost.token(Session.signIn("sam.lee@example.com", "parent123"))
        // As the parent, a small PDF is uploaded straight through OkHttp to the family attachments
        // endpoint, with the token in the Authorization header.
        val file = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "record.pdf", "record".toRequestBody("application/pdf".toMediaType())).build()
        val attachment = OkHttpClient().newCall(Request.Builder().url(StandIn.server.url() + "/api/families/1/attachments/")
            .header("Authorization", "Token $sam").post(file).build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        // Answers question 3 with that attachment and confirms waivers 1 and 2, before the teacher
        // opens the student.
        Session.call("POST", "memberships/1/answers-and-waiver-confirmations/", sam,
            """{"answers":[{"question":3,"attachments":[${attachment.get("id")}]}],"waiver_confirmations":[1,2]}""")

        // The teacher's email does not start with "sam", so the intent's flag is false.
        val activity = miasDetail("ana.rivera@maplegrove.example", "teacher123")
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.studentDetailFrameLayout) as StudentCaregiversFragment
        val list = fragment.requireView().findViewById<RecyclerView>(ViewIds.container)
        layOut(list)
        // Headers are read from the laid-out rows; the caregiver count appears in parentheses in
        // the header text.
        val headers = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(ViewIds.headerLeftTitleTextView)?.text?.toString() }
        assertTrue(headers.contains("Caregivers assigned to class (1)"))

        val children = questionViews<UploadQuestionView>(activity)
        // For the teacher, the unaccepted labels of both waivers and the upload question's
        // unanswered label are gone, as the answers sent above lead them to be.
        children().filterIsInstance<WaiverView>().forEach { assertEquals(View.GONE, it.findViewById<View>(R.id.waiverUnacceptedTextView).visibility) }
        assertEquals(View.GONE, children().first { it is UploadQuestionView }.findViewById<View>(R.id.unansweredTextView).visibility)
    }

    @Test
    fun uploadedFileBecomesTheAnswersAttachment() {
        val activity = miasDetail()
        val children = questionViews<UploadQuestionView>(activity)
        children().filterIsInstance<WaiverView>().forEach { it.findViewById<CheckBox>(R.id.waiverAcceptCheckBox).isChecked = true }
        // Every other required answer is filled, so only the upload is left to fill in.
        children().first { it is SingleLineQuestionView }.findViewById<EditText>(ViewIds.answerSingleLineEditText).setText("None")
        // check(1) selects the radio button whose view id is 1.
        children().first { it.tag == 2 }.findViewById<RadioGroup>(ViewIds.answerRadioGroup).check(1)
        val upload = children().first { it is UploadQuestionView }

        ProfileHost.tap(upload.findViewById(R.id.answerUploadButton))
        // The upload button starts an ACTION_OPEN_DOCUMENT picker for a result, which Robolectric
        // records.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val file = File.createTempFile("vaccination", ".pdf").apply { writeText("record") }
        // Feeds a temp PDF file's URI back as the picker's result, as if the user had chosen it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // One uploaded-file row shows in the upload view.
        Session.waitUntil { upload.findViewById<LinearLayout>(R.id.uploadedFileLayout).childCount == 1 }
        Session.waitUntil { activity.findViewById<View>(R.id.studentDetailSaveButton).isEnabled }
        ProfileHost.tap(activity.findViewById(R.id.studentDetailSaveButton))

        // The last attachments row is taken as the one this upload created.
        val attachment = StandIn.server.list("attachments").last().asJsonObject
        Session.waitUntil {
            StandIn.server.list("answers").map { it.asJsonObject }.any {
                // Attachment ids are compared as strings on both sides.
                it.get("membership").asInt == 1 && it.get("question").asInt == 3 && it.getAsJsonArray("attachments")?.any { a -> a.asString == attachment.get("id").asString } == true
            }
        }
    }
}
