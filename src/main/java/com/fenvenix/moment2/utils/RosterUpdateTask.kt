/*
 * Runnable that saves the same timestamp for every stored roster; its Room query needs a
 * background thread.
 */
package com.fenvenix.moment2.utils

class RosterUpdateTask(private val timestamp: Double) : Runnable {
    override fun run() {
        val db = DatabaseHolder.database
        val rosters = db.rosterDao().getAll()

        for (extra in rosters) {
            AppPreferences.saveRosterTimestamp(extra, timestamp)
        }
    }
}
