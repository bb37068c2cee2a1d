/*
 * Screen listing event attendees split by RSVP answer. It reads the list passed in by createIntent
 * and sorts each attendee into accepted, no response or declined by responseStatus. The three
 * lists go to RsvpAdapter, which also supplies the sticky headers. Without the extra the screen
 * shows only its layout.
 */
package com.fenvenix.moment2.modules.events

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.datatypes.Attendee
import com.fenvenix.moment2.modules.profile.ProfileActivity
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

class RsvpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rsvp)
        val intent = getIntent()
        if (intent != null) {
            val allAttendees = intent.getParcelableArrayListExtra<Attendee>(EXTRA_ATTENDEES)
            if (allAttendees != null) {
                val accepted = ArrayList<Attendee>()
                val noResponse = ArrayList<Attendee>()
                val declined = ArrayList<Attendee>()
                // needsAction and tentative both count as no response. Any other status, null
                // included, leaves the attendee out of every list.
                for (attendee in allAttendees) {
                    if ("accepted" == attendee.responseStatus) {
                        accepted.add(attendee)
                    } else if ("declined" == attendee.responseStatus) {
                        declined.add(attendee)
                    } else if ("needsAction" == attendee.responseStatus
                        || "tentative" == attendee.responseStatus
                    ) {
                        noResponse.add(attendee)
                    }
                }
                val adapter = RsvpAdapter(this, accepted, noResponse, declined,
                    object : RsvpAdapter.AttendeeListener {
                        override fun onIndexSelected(position: Int) {
                            // Only positions above zero open a profile, and the list position
                            // itself is what ProfileActivity receives.
                            if (isValidPosition(position)) {
                                startActivity(ProfileActivity.IntentFactory.createIntent(this@RsvpActivity, position))
                            }
                        }
                    })
                val recyclerView = findViewById<RecyclerView>(ViewIds.rsvpRecyclerView)
                recyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
                recyclerView.setAdapter(adapter)
                // The decoration takes header ids and views from the same adapter instance that
                // supplies the rows.
                recyclerView.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
            }
        }
    }

    private fun isValidPosition(position: Int): Boolean {
        return position > 0
    }

    companion object {
        private const val EXTRA_ATTENDEES = "attendees"

        /**
         * onCreate reads the list back under the same EXTRA_ATTENDEES key, so the screen needs to
         * be launched through this factory.
         */
        fun createIntent(context: Context, attendees: ArrayList<Attendee>): Intent =
            Intent(context, RsvpActivity::class.java).putParcelableArrayListExtra(EXTRA_ATTENDEES, attendees)
    }
}
