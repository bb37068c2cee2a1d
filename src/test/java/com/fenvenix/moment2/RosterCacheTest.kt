/*
 * Checks the Room roster DAO: a roster stored with its school and unread count reads back equal,
 * and a second insert under id 7 replaces the first row.
 */
package com.fenvenix.moment2

import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.School
import com.fenvenix.moment2.utils.DatabaseHolder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RosterCacheTest {

    /** Room refuses queries on the main thread, which is the test's thread here. */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    @Test
    fun storedRosterReadsBackAndIsReplacedUnderItsId() {
        val dao = DatabaseHolder.database.rosterDao()
        val roster = Roster(7, "Class A", school = School(3, "Hill School", "hill", true), unreadPostCount = 2)

        offMain { dao.insert(roster) }
        assertEquals(roster, offMain { dao.getById(7) })

        offMain { dao.insert(Roster(7, "Class B")) }
        // A single-element list shows the second insert replaced the row rather than adding one.
        assertEquals(listOf(Roster(7, "Class B")), offMain { dao.getAll() })
    }
}
