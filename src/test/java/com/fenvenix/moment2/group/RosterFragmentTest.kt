/*
 * Covers the class detail screen and the roster fragment. texts() walks a view tree depth first
 * and collects the text of every TextView, hidden ones included, so names can be matched anywhere
 * in a row. The detail tests start RosterDetailActivity for roster 1, once with its name and once
 * with a null name, and check the member list or the title. The fragment test hosts
 * RosterFragment.newInstance() in a bare AppCompatActivity and expects the empty-state prompt.
 */
package com.fenvenix.moment2.group

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.modules.group.RosterDetailActivity
import com.fenvenix.moment2.modules.group.RosterFragment
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RosterFragmentTest {

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun classDetailListsTeacherStudentAndCaregiver() {
        StandIn.server
        Session.signIn("priya.patel@example.com", "parent123")

        val activity = Robolectric.buildActivity(RosterDetailActivity::class.java,
            RosterDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 1, "Sunflowers")).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.roster_recyclerview)
        Session.waitUntil {
            // Measure and layout run inside the wait on each check, so rows that arrive after the
            // first pass are laid out before texts() reads them; the exact 1080 by 4000 box leaves
            // room for the member rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            list.texts().containsAll(listOf("Ana Rivera", "Mia Lee", "Sam Lee"))
        }
        // The fourth name is checked only after the wait, so it must already be present once the
        // other three are.
        assertTrue(list.texts().contains("Arjun Patel"))
    }

    @Test
    fun allClassesAsksForAClass() {
        StandIn.server
        Session.signIn("priya.patel@example.com", "parent123")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = RosterFragment.newInstance()
        // commitNow attaches the fragment synchronously, so its view exists when the asserts run
        // right after.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // No class is selected here, so the fragment shows the prompt instead of a list.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<TextView>(R.id.roster_textview_empty).visibility)
        assertEquals("Please select a class", fragment.requireView().findViewById<TextView>(R.id.roster_textview_empty).text.toString())
    }

    @Test
    fun aClassOpenedByItsIdAloneIsTitledWithItsName() {
        StandIn.server
        Session.signIn("priya.patel@example.com", "parent123")

        val activity = Robolectric.buildActivity(RosterDetailActivity::class.java,
            RosterDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 1, null)).setup().get()

        // With a null name, the title can reach the class name only from what the screen loads for
        // id 1.
        Session.waitUntil { activity.findViewById<TextView>(ViewIds.titleTextView).text.toString() == "Sunflowers" }
    }
}
