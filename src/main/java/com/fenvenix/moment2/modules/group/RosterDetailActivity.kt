/*
 * Shows one class's members: it hosts a RosterFragment for the class id passed in the intent and
 * titles the toolbar with the passed name, or with the loaded class's name when no name was
 * passed.
 */
package com.fenvenix.moment2.modules.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar

/**
 * One class's members (the Class tab's list) for a class given by id.
 */
class RosterDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_roster_detail)
        val toolbar = findViewById<CustomToolbar>(ViewIds.toolbar)
        val name = intent.getStringExtra(NAME)
        toolbar.setToolbarTitle(name ?: "")
        // A link passes the id alone: the title then comes with the loaded class.
        if (name == null) {
            // A missing id extra reads as -1, the same default the fragment below is given.
            RosterRepository().loadRoster(intent.getIntExtra(ID, -1)).observe(this, Observer { toolbar.setToolbarTitle(it.name) })
        }
        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // again would stack a second list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(ViewIds.container, RosterFragment.newInstance(intent.getIntExtra(ID, -1)))
                .commit()
        }
    }

    companion object {
        private const val ID = "rosterId"
        private const val NAME = "rosterName"

        /**
         * A null name is stored as a null extra, so onCreate takes the path that titles the screen
         * from the loaded class.
         */
        fun createIntent(context: Context, id: Int, name: String?) =
            Intent(context, RosterDetailActivity::class.java).putExtra(ID, id).putExtra(NAME, name)
    }
}
