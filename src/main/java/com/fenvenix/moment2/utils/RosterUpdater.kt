/*
 * Saves one roster's timestamp. When that roster's id is -99 and the context is an Activity, it
 * also saves the timestamp for every stored roster in the background.
 */
package com.fenvenix.moment2.utils

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import com.fenvenix.moment2.datatypes.Roster

class RosterUpdater {

    fun updateRoster(context: Context, roster: Roster?, timeStamp: Double) {
        AppPreferences.saveRosterTimestamp(roster, timeStamp)

        if (roster?.id == -99) {
            if (context is Activity) {
                AsyncTask.execute(RosterUpdateTask(timeStamp))
            }
        }
    }
}
