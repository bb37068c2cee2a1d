/*
 * Supplies the five main-screen tab fragments to a ViewPager by position. It also keeps a lookup
 * of the fragments that are currently instantiated, so callers can reach a live page through
 * getRegisteredFragment. The lookup is filled in instantiateItem and cleared in destroyItem,
 * following the pager's attach and detach calls.
 */
package com.fenvenix.moment2.modules.main

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fenvenix.moment2.modules.activities.ActivitiesFragment
import com.fenvenix.moment2.modules.events.EventsFragment
import com.fenvenix.moment2.modules.group.RosterFragment
import com.fenvenix.moment2.modules.inbox.InboxFragment
import com.fenvenix.moment2.modules.post.PostsFragment

class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Keyed by page position; it holds only pages that are between instantiateItem and
     * destroyItem.
     */
    private val registeredFragments = SparseArray<Fragment>()

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, any)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Stores what super returns, which may be a fragment the FragmentManager already held
        // rather than a fresh getItem result.
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> PostsFragment.newInstance()
            1 -> EventsFragment.create()
            2 -> RosterFragment.newInstance()
            3 -> ActivitiesFragment.newInstance()
            4 -> InboxFragment.create()
            else -> Fragment()
        }
    }

    /**
     * Returns null for any position that is not currently instantiated.
     */
    fun getRegisteredFragment(position: Int): Fragment? {
        return registeredFragments.get(position)
    }

    override fun getCount(): Int {
        return 5
    }
}
