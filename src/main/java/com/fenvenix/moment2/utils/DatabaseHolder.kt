package com.fenvenix.moment2.utils

import androidx.room.Room
import com.fenvenix.moment2.AppDatabase
import com.fenvenix.moment2.core.MomentApplication

object DatabaseHolder {

    val instance: DatabaseHolder
        get() = this

    lateinit var database: AppDatabase
        private set

    fun initialize() {
        database =
            run {
                // Built for each application start (MomentApplication.onCreate). The application
                // instance must already exist, otherwise the !! throws.
                val context = MomentApplication.instance!!

                val builder = Room.databaseBuilder(context, AppDatabase::class.java, "MomentDb")
                // A schema version change without a migration drops and recreates the tables,
                // losing their data.
                builder.fallbackToDestructiveMigration()
                builder.build()

            }
    }

}
