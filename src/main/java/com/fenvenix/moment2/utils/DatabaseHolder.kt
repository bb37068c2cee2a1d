package com.fenvenix.moment2.utils

import androidx.room.Room
import com.fenvenix.moment2.AppDatabase
import com.fenvenix.moment2.core.MomentApplication

object DatabaseHolder {

    val database: AppDatabase =
            run {
                // Built on first access. The application instance must already exist, otherwise
                // the !! throws.
                val context = MomentApplication.getInstance()!!

                val builder = Room.databaseBuilder(context, AppDatabase::class.java, "MomentDb")
                // A schema version change without a migration drops and recreates the tables,
                // losing their data.
                builder.fallbackToDestructiveMigration()
                builder.build()

            }

}
