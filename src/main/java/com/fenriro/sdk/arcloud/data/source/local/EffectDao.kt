/*
 * Room DAO for the areffect table, offering one observable query, one-shot suspend reads, and
 * inserts and deletes.
 */
package com.fenriro.sdk.arcloud.data.source.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

@Dao
interface EffectDao {

    @Query("SELECT * FROM areffect")
    fun getAllEffects(): LiveData<List<ArEffect>>

    /**
     * Returns null when no row has this name; if several rows match, Room returns the first one.
     */
    @Query("SELECT * FROM areffect WHERE name = :name")
    suspend fun getEffectByName(name: String): ArEffect?

    @Query("SELECT * FROM areffect")
    suspend fun getEffectsList(): List<ArEffect>

    /**
     * REPLACE overwrites any stored row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEffects(effects: List<ArEffect>)

    /**
     * Called by EffectsLocalDataSource.deleteInitialEffects; rows that carry a non-null eTag
     * survive.
     */
    @Query("DELETE FROM areffect WHERE eTag IS NULL")
    suspend fun deleteEffectsWithoutETag()

    @Delete
    suspend fun deleteEffect(effect: ArEffect)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEffect(effect: ArEffect)
}
