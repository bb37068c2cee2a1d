/*
 * Drives the family, student and caregiver screens under Robolectric against the server reached
 * through StandIn.server. Each test first makes its own parent with ProfileHost.newParent, whose
 * email carries System.nanoTime, so rows found by family id or email belong to that test alone. A
 * test builds an activity from its intent factory, fills views and taps through ProfileHost.tap.
 * It then uses Session.waitUntil to wait until the stored rows, read through ProfileHost.row or
 * StandIn.server.list, show the change. Menu actions go through chooseFromMenu, and confirmation
 * dialogs are answered with ProfileHost.confirmLatestDialog.
 */
package com.fenvenix.moment2.profile

import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.profile.AddCaregiverActivity
import com.fenvenix.moment2.modules.profile.AddStudentActivity
import com.fenvenix.moment2.modules.profile.CaregiverDetailActivity
import com.fenvenix.moment2.modules.profile.EditCaregiverActivity
import com.fenvenix.moment2.modules.profile.EditFamilyActivity
import com.fenvenix.moment2.modules.profile.FamilyDetailActivity
import com.fenvenix.moment2.utils.DatePickerFragment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FamilyTest {

    /**
     * Builds FamilyDetailActivity for the given id through setup (create, start, resume). Callers
     * still wait for the title before using the screen.
     */
    private fun familyScreen(familyId: Int) = Robolectric.buildActivity(FamilyDetailActivity::class.java,
        FamilyDetailActivity.createIdIntent(RuntimeEnvironment.getApplication(), familyId)).setup().get()

    /** Opens the family menu from the toolbar (it reloads the family first) and taps [entry]. */
    private fun chooseFromMenu(activity: FamilyDetailActivity, entry: Int) {
        // The toolbar's right action opens the family menu as a dialog.
        activity.findViewById<View>(ViewIds.rightActionLayout).performClick()
        // The safe-call chain keeps the condition false while there is no dialog yet, or while the
        // latest dialog lacks the entry or has not shown it. Clicking earlier would reach a
        // missing or hidden view.
        Session.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(entry)?.isShown == true }
        // Uses plain performClick rather than ProfileHost.tap, so the main looper is not idled
        // here. The caller's confirm step or wait carries the flow on.
        ShadowDialog.getLatestDialog().findViewById<View>(entry).performClick()
    }

    @Test
    fun familyIsRenamedThenDeleted() {
        // With one family name, newParent makes exactly one family, which familyId then finds by
        // that name.
        val me = ProfileHost.newParent("Haddad Family")
        val familyId = ProfileHost.familyId(me, "Haddad Family")
        val detail = familyScreen(familyId)
        // Waiting for the title to equal the family name shows that the family has loaded before
        // the menu is used.
        Session.waitUntil { detail.findViewById<TextView>(ViewIds.titleTextView).text.toString() == "Haddad Family" }

        chooseFromMenu(detail, R.id.familymenu_editfamily)
        // Robolectric records a started activity rather than launching it. The edit screen is
        // therefore built by hand from the intent taken off the detail screen's started-activity
        // queue.
        val edit = Robolectric.buildActivity(EditFamilyActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val name = edit.findViewById<EditText>(R.id.editfamily_edittext_familyname)
        name.requestFocus()
        name.setText("Haddad-Khoury Family")
        ProfileHost.tap(edit.findViewById(R.id.editfamily_button_save))
        // Success is read from the stored families row, not from the screen. The !! expects the
        // row to exist until the delete below.
        Session.waitUntil { ProfileHost.row("families", familyId)!!.get("name").asString == "Haddad-Khoury Family" }

        // The delete goes through the same detail screen, which is still held, followed by its
        // confirm dialog.
        chooseFromMenu(detail, R.id.familymenu_deletefamily)
        ProfileHost.confirmLatestDialog()
        // ProfileHost.row gives null once no families row has this id, which shows that the delete
        // reached the server.
        Session.waitUntil { ProfileHost.row("families", familyId) == null }
    }

    @Test
    fun aPrimaryCaregiverLeavesAFamilyThatKeepsAnotherPrimaryCaregiver() {
        val me = ProfileHost.newParent("Haddad Family")
        val familyId = ProfileHost.familyId(me, "Haddad Family")
        // Adds a second primary caregiver through the API, with a nanoTime-unique email, so the
        // family keeps a primary caregiver after the parent leaves.
        Session.call("POST", "families/contacts/", ProfileHost.token(me),
            """{"family":$familyId,"first_name":"Rami","email":"rami${System.nanoTime()}@example.com","type":"primary_caregiver"}""")
        // mine() lists this family's contact rows whose profile_id is the signed-in parent's id. A
        // missing or JSON-null profile_id gives null and never matches, so Rami's row is counted
        // only if it carries the parent's id.
        fun mine() = StandIn.server.list("contacts").map { it.asJsonObject }
            .filter { it.get("family").asInt == familyId && it.get("profile_id")?.takeUnless { p -> p.isJsonNull }?.asInt == me.get("id").asInt }
        // Before leaving, exactly one contact of this family is tied to the parent.
        assertEquals(1, mine().size)
        val detail = familyScreen(familyId)

        chooseFromMenu(detail, R.id.familymenu_leavefamily)
        ProfileHost.confirmLatestDialog()

        // Leaving is proven when mine() is empty; rows still held by other contacts of the family
        // do not count.
        Session.waitUntil { mine().isEmpty() }
    }

    @Test
    fun studentAddedWithABirthDateStoresThatDate() {
        val me = ProfileHost.newParent("Haddad Family")
        val familyId = ProfileHost.familyId(me, "Haddad Family")
        // AddStudentActivity receives the family id through its intent.
        val activity = Robolectric.buildActivity(AddStudentActivity::class.java,
            AddStudentActivity.createIntent(RuntimeEnvironment.getApplication(), familyId)).setup().get()
        activity.findViewById<EditText>(R.id.addstudent_edittext_name).setText("Layla")
        activity.findViewById<EditText>(R.id.addstudent_edittext_lastname).setText("Haddad")
        // ProfileHost.tap idles the main looper, so the date picker fragment is committed before
        // the lookup by its "datePicker" tag.
        ProfileHost.tap(activity.findViewById(R.id.addstudent_textview_birthday))
        val picker = activity.supportFragmentManager.findFragmentByTag("datePicker") as DatePickerFragment
        // Calls onDateSet directly, as the dialog would. The month argument is zero-based as in
        // DatePicker, so 4 means May.
        picker.onDateSet(DatePicker(activity), 2019, 4, 4)
        // The label gives month name, day, a comma without a space, then the year: 2019, 4, 4
        // shows as "May 4,2019".
        assertEquals("May 4,2019", activity.findViewById<TextView>(R.id.addstudent_textview_birthday).text.toString())
        // The gender, picked last, completes the form.
        ProfileHost.tap(activity.findViewById(R.id.addstudent_textview_gender))
        // The gender menu opens as a dialog, and its female entry is tapped there.
        ProfileHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.gendermenu_female))
        // Checks the enabled state that the gender pick produces before the save is tapped.
        assertTrue(activity.findViewById<View>(R.id.addstudent_button_save).isEnabled)
        ProfileHost.tap(activity.findViewById(R.id.addstudent_button_save))

        // The family is new, so the first students row carrying this family id is the student just
        // saved.
        Session.waitUntil { StandIn.server.list("students").any { it.asJsonObject.get("family").asInt == familyId } }
        val student = StandIn.server.list("students").map { it.asJsonObject }.first { it.get("family").asInt == familyId }
        assertEquals("Layla", student.get("first_name").asString)
        // Female is stored as "f".
        assertEquals("f", student.get("gender").asString)
        // The stored date is year-month-day without zero padding and uses the one-based month: the
        // picker's 2019, 4, 4 becomes "2019-5-4".
        assertEquals("2019-5-4", student.get("birth_date").asString)
    }

    @Test
    fun caregiverIsAddedEditedAndDeleted() {
        val me = ProfileHost.newParent("Haddad Family")
        val familyId = ProfileHost.familyId(me, "Haddad Family")
        val add = Robolectric.buildActivity(AddCaregiverActivity::class.java,
            AddCaregiverActivity.createIntent(RuntimeEnvironment.getApplication(), familyId)).setup().get()
        add.findViewById<EditText>(R.id.addcaregiver_edittext_name).setText("Omar")
        add.findViewById<EditText>(R.id.addcaregiver_edittext_lastname).setText("Haddad")
        add.findViewById<EditText>(R.id.addcaregiver_edittext_email).setText("omar.haddad@example.com")
        // The type field opens a menu dialog, and its secondary entry sets the caregiver type.
        ProfileHost.tap(add.findViewById(R.id.addcaregiver_textview_type))
        ProfileHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.caregivertypemenu_secondary))
        ProfileHost.tap(add.findViewById(R.id.addcaregiver_button_save))
        // stored() finds the contact by family and email. It returns null before the save and
        // again after the delete, and both waits rely on that.
        fun stored() = StandIn.server.list("contacts").map { it.asJsonObject }
            .firstOrNull { it.get("family").asInt == familyId && it.get("email")?.asString == "omar.haddad@example.com" }
        Session.waitUntil { stored() != null }
        assertEquals("secondary_caregiver", stored()!!.get("type").asString)

        // Fetches the new contact through the family contacts endpoint, picks it out of "results"
        // by email, and parses it with Gson into the Caregiver type that EditCaregiverActivity's
        // intent takes.
        val caregiver = Gson().fromJson(Session.call("GET", "families/$familyId/contacts/", ProfileHost.token(me))!!
            .asJsonObject.getAsJsonArray("results").first { it.asJsonObject.get("email").asString == "omar.haddad@example.com" }, Caregiver::class.java)
        val edit = Robolectric.buildActivity(EditCaregiverActivity::class.java,
            EditCaregiverActivity.createIntent(RuntimeEnvironment.getApplication(), caregiver)).setup().get()
        val role = edit.findViewById<EditText>(R.id.editcaregiver_edittext_role)
        role.requestFocus()
        role.setText("Uncle")
        ProfileHost.tap(edit.findViewById(R.id.editcaregiver_button_save))
        // The edit is seen in the stored row's role field; the ?. chain keeps the wait false while
        // the role is absent.
        Session.waitUntil { stored()?.get("role")?.asString == "Uncle" }

        // The delete runs on a freshly built EditCaregiverActivity made from the same Caregiver
        // object, not on the first edit screen.
        val again = Robolectric.buildActivity(EditCaregiverActivity::class.java,
            EditCaregiverActivity.createIntent(RuntimeEnvironment.getApplication(), caregiver)).setup().get()
        ProfileHost.tap(again.findViewById(R.id.editcaregiver_textview_deletecaregiver))
        ProfileHost.confirmLatestDialog()
        // The row is gone once stored() gives null.
        Session.waitUntil { stored() == null }
    }

    @Test
    fun invitationIsResent() {
        val me = ProfileHost.newParent("Haddad Family")
        val familyId = ProfileHost.familyId(me, "Haddad Family")
        // A unique address, so the emails check below matches only this invitation.
        val email = "rana" + System.nanoTime() + "@example.com"
        // The POST's reply is the new contact row; the !! expects a body.
        val contact = Session.call("POST", "families/contacts/", ProfileHost.token(me),
            """{"family":$familyId,"first_name":"Rana","last_name":"Haddad","email":"$email","type":"secondary_caregiver"}""")!!
        val caregiver = Gson().fromJson(contact, Caregiver::class.java)
        // The contact has no linked profile, which the test sets up before opening the detail
        // screen.
        assertNull(caregiver.profileId)
        val activity = Robolectric.buildActivity(CaregiverDetailActivity::class.java,
            CaregiverDetailActivity.createIntent(RuntimeEnvironment.getApplication(), caregiver, true)).setup().get()
        val resend = activity.findViewById<TextView>(R.id.caregiverdetail_view_resendinvitation)
        ProfileHost.tap(resend)

        // Two outcomes are awaited in turn: an emails row addressed to this contact, then the
        // resend label changing to the invitation_sent string.
        Session.waitUntil { StandIn.server.list("emails").any { it.asJsonObject.get("to").asString == email } }
        Session.waitUntil { resend.text.toString() == activity.getString(R.string.invitation_sent) }
    }
}
