/*
 * Forwards roster-list and unread-count requests to an injected RostersRepository. Until one is
 * set, through the setter or the rostersRepository property, every method does nothing or returns
 * null.
 */
package com.fenvenix.moment2.modules.group

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.fenvenix.moment2.datatypes.Roster

class RostersViewModel: ViewModel() {
    private var repository: RostersRepository? = null
    fun getRosters(fromNetwork: Boolean = true, skipCache: Boolean = false): LiveData<List<Roster>>? {
        return repository?.loadRosters(fromNetwork, skipCache)
    }

    fun refresh() {
        // Uses the same arguments as getRosters' defaults, but drops the returned LiveData.
        repository?.loadRosters(true, false)
    }

    fun setRostersRepository(rostersRepository: RostersRepository) {
        this.repository = rostersRepository
    }

    var rostersRepository: RostersRepository?
        get() = repository
        /**
         * The JvmName keeps this setter's JVM signature from clashing with setRostersRepository.
         */
        @JvmName("assignRostersRepository") set(value) { repository = value }

    /**
     * The count arrives as the "actionGetUnreadCount" broadcast.
     */
    fun getUnreadPostCount() {
        repository?.loadUnreadPostCount()
    }

}
