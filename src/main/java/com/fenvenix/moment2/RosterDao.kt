/*
 * Data access contract for Roster records: read all or one by id, insert, or clear them.
 */
package com.fenvenix.moment2

import com.fenvenix.moment2.datatypes.Roster

interface RosterDao {

    fun getAll() : List<Roster>

    fun getById(momentId: Int): Roster

    fun insert(roster: Roster)

    fun insertAll(rosters: List<Roster>)

    fun deleteAll()

}
