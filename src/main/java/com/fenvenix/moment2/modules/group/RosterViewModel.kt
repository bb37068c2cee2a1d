/*
 * Exposes roster lookups by delegating to an injected RosterRepository; getRoster returns null
 * until setRosterRepository has been called.
 */
package com.fenvenix.moment2.modules.group

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.fenvenix.moment2.datatypes.Roster

class RosterViewModel: ViewModel() {
    private var repository: RosterRepository? = null
    fun getRoster(id: Int): LiveData<Roster>? {
        return repository?.loadRoster(id)
    }

    fun setRosterRepository(rosterRepository: RosterRepository) {
        this.repository = rosterRepository
    }

}
