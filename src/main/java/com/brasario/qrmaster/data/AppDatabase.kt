/*
 * Declares the Room database for ScanHistory rows and hands out one shared instance per process.
 */
package com.brasario.qrmaster.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ScanHistory::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun scanHistoryDao(): ScanHistoryDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /** The one database of the app, opened on first use. */
        fun getDatabase(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock keeps two threads that both saw null from
                // building two databases; the application context keeps no activity alive.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, "qr_master_database"
                ).build().also { INSTANCE = it }
            }
    }
}
