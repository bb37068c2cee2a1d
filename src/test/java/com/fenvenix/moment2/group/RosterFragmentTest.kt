package com.fenvenix.moment2.group

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.group.RosterDetailActivity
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
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            list.texts().containsAll(listOf("Ana Rivera", "Mia Lee", "Sam Lee"))
        }
        assertTrue(list.texts().contains("Arjun Patel"))
    }
}
