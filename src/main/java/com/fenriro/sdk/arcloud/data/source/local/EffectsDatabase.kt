/*
 * Declares the Room database that holds the ArEffect table at schema version 1 and exposes
 * EffectDao for all access to it.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

@Database(entities = [ArEffect::class], version = 1, exportSchema = false)
abstract class EffectsDatabase : RoomDatabase() {

    abstract fun effectDao(): EffectDao

    companion object {

        fun createDatabase(context: Context): EffectsDatabase {
            // Uses the application context, and every call builds a new instance of the database
            // named Effects.
            return Room.databaseBuilder(
                context.applicationContext,
                EffectsDatabase::class.java,
                "Effects"
            ).build()
        }
    }
}
