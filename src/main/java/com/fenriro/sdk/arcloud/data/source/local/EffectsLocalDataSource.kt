/*
 * Wraps EffectDao so that every suspend read and write runs on the injected ioDispatcher. Reads
 * return Result values: a missing effect or any thrown Exception becomes Result.Error, and
 * exceptions are logged first. Writes and deletes let exceptions propagate to the caller.
 * getEffectsLiveData instead follows the DAO's observable query.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import unnamed.EffectNotFoundException

/**
 * Datasource for {@link EffectDao}
 */
internal class EffectsLocalDataSource(
    private val effectDao: EffectDao,
    private val ioDispatcher: CoroutineDispatcher
) {

    suspend fun deleteEffect(effect: ArEffect) {
        withContext(ioDispatcher) {
            effectDao.deleteEffect(effect)
        }
    }

    suspend fun deleteInitialEffects() {
        withContext(ioDispatcher) {
            effectDao.deleteEffectsWithoutETag()
        }
    }

    suspend fun getEffectsByName(effectName: String): Result<ArEffect> {
        return withContext(ioDispatcher) {
            try {
                val result = effectDao.getEffectByName(effectName)
                if (result != null) {
                    Result.Success(result)
                } else {
                    // A name with no matching row yields EffectNotFoundException instead of a null
                    // success.
                    Result.Error(EffectNotFoundException())
                }
            } catch (e: Exception) {
                // Database failures are logged as warnings and returned, not rethrown.
                Log.w("EffectsLocalDataSource", e)
                Result.Error(e)
            }
        }
    }

    suspend fun getEffectsList(): Result<List<ArEffect>> {
        return withContext(ioDispatcher) {
            try {
                Result.Success(effectDao.getEffectsList())
            } catch (e: Exception) {
                Log.w("EffectsLocalDataSource", e)
                Result.Error(e)
            }
        }
    }

    /**
     * Never emits Result.Error; every table change produces a fresh Success, and LiveData.map runs
     * on the main thread.
     */
    fun getEffectsLiveData(): LiveData<Result<List<ArEffect>>> {
        // Map LiveData<List<ArEffect>> to LiveData<Result>
        return effectDao.getAllEffects().map { Result.Success(it) }
    }

    suspend fun saveEffect(effect: ArEffect) {
        withContext(ioDispatcher) {
            effectDao.insertEffect(effect)
        }
    }

    /**
     * The whole list is sent in one DAO call, which Room runs as a single transaction.
     */
    suspend fun saveEffects(effects: List<ArEffect>) {
        withContext(ioDispatcher) {
            effectDao.insertEffects(effects)
        }
    }
}
