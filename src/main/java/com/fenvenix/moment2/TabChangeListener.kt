package com.fenvenix.moment2

import com.google.android.material.tabs.TabLayout

/**
 * Gives every TabLayout selection callback an empty default body, so implementers override only
 * the callbacks they need.
 */
interface TabChangeListener : TabLayout.OnTabSelectedListener {

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
