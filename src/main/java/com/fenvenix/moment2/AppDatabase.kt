/*
 * Abstract Room database whose only member hands out the roster data access object.
 */
package com.fenvenix.moment2

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun rosterDao(): RosterDao
}
