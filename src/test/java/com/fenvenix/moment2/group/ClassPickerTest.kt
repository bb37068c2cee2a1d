/*
 * Exercises the class picker bottom sheet that opens from the main screen's title. openPicker
 * saves a push token, signs in with rosterId = 1 and builds MainActivity. It waits until the title
 * shows Sunflowers, clicks the title layout, and waits until the sheet's list holds more than one
 * row; both tests start from the activity and sheet pair it returns. One test picks the All
 * Classes row and expects a rosterChanged local broadcast and a stored roster id of -99. The other
 * taps invite and expects InviteClassActivity to be the next started activity.
 */
package com.fenvenix.moment2.group

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.group.GroupSelectionBottomSheetFragment
import com.fenvenix.moment2.modules.group.InviteClassActivity
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.utils.AppPreferences
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClassPickerTest {

    private fun openPicker(): Pair<MainActivity, GroupSelectionBottomSheetFragment> {
        // The bare read of StandIn.server is kept only so the property is evaluated, with whatever
        // side effects it has, before anything signs in.
        StandIn.server
        AppPreferences.savePushToken("test-device-token")
        Session.signIn("priya.patel@example.com", "parent123", rosterId = 1)
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        // The title must show the class name before the tap, so roster 1 has loaded when the sheet
        // opens.
        Session.waitUntil { activity.findViewById<TextView>(ViewIds.titleTextView).text.toString() == "Sunflowers" }
        activity.findViewById<LinearLayout>(ViewIds.titleLayout).performClick()
        lateinit var sheet: GroupSelectionBottomSheetFragment
        Session.waitUntil {
            val found = activity.supportFragmentManager.fragments.filterIsInstance<GroupSelectionBottomSheetFragment>().firstOrNull()
            // The && short-circuits, so sheet is assigned only once the list has more than one
            // row; the also-expression is non-null whenever found is, so it never blocks the
            // condition itself.
            found?.view?.findViewById<RecyclerView>(R.id.groupselection_recyclerview)?.adapter?.itemCount?.let { it > 1 } == true
                && found.also { sheet = it } != null
        }
        return activity to sheet
    }

    @Test
    fun pickingAClassStoresItAndTellsTheTabs() {
        val (_, sheet) = openPicker()
        var changes = 0
        // The receiver is registered before the click so that the broadcast sent on selection is
        // counted.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                changes++
            }
        }, IntentFilter("rosterChanged"))

        val list = sheet.requireView().findViewById<RecyclerView>(R.id.groupselection_recyclerview)
        // RecyclerView creates child views only after measure and layout; measure(0, 0) passes
        // unspecified specs, and the 1000 by 2000 layout gives the rows room so the All Classes
        // row is among the children.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val allClasses = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.allrosters_textview_name).text == "All Classes" }
        allClasses.performClick()
        Session.waitUntil { changes > 0 }

        // The stored roster is read after the broadcast has arrived, so the test relies on the new
        // roster being saved no later than the broadcast is sent.
        assertEquals(-99, AppPreferences.roster.id)
    }

    @Test
    fun inviteOpensTheInviteScreen() {
        val (activity, sheet) = openPicker()

        sheet.requireView().findViewById<TextView>(R.id.groupselection_textview_invite).performClick()

        // The intent is read from the host activity's shadow, so the sheet has to start the invite
        // screen through its activity.
        assertEquals(InviteClassActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
