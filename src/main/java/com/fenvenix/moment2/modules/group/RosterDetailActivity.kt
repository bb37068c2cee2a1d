package com.fenvenix.moment2.modules.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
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
        findViewById<CustomToolbar>(ViewIds.toolbar).setToolbarTitle(intent.getStringExtra(NAME) ?: "")
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(ViewIds.container, RosterFragment.newInstance(intent.getIntExtra(ID, -1)))
                .commit()
        }
    }

    companion object {
        private const val ID = "rosterId"
        private const val NAME = "rosterName"

        fun createIntent(context: Context, id: Int, name: String?) =
            Intent(context, RosterDetailActivity::class.java).putExtra(ID, id).putExtra(NAME, name)
    }
}
