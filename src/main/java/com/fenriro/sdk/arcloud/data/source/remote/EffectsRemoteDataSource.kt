/*
 * Downloads the effects catalogue and individual effect archives on the IO dispatcher, turning
 * every failure into Result.Error instead of throwing. An effect download first checks free space
 * in the effects directory. It then streams the body to a temporary zip there, unpacks it and
 * returns the unpacked directory path. The zip is deleted afterwards, so only the unpacked content
 * remains.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import android.os.StatFs
import android.util.Log
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.arcloud.data.source.model.toArEffect
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.HttpException
import unnamed.ArEffectsResourceManager
import unnamed.BadCredentialsException
import unnamed.EffectUrlUtils
import unnamed.FaultTolerantException
import unnamed.InsufficientStorageException
import unnamed.ZipUtils
import java.io.File
import java.io.InputStream

internal class EffectsRemoteDataSource(
    private val effectsApi: EffectsApi,
    private val arEffectsCloudUrl: Lazy<String>,
    private val arEffectsResourceManager: ArEffectsResourceManager,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * The catalogue URL is resolved lazily on the first call; any network or parsing failure is
     * logged and returned as Result.Error.
     */
    suspend fun getEffectsList(): Result<List<ArEffect>>{
        return withContext(ioDispatcher) {
            try {
                val response = effectsApi.getEffects(arEffectsCloudUrl.value)
                Result.Success(response.effects.map { it.toArEffect() })
            } catch (e: Exception) {
                Log.w(LOG_TAG, e)
                Result.Error(e)
            }
        }
    }

    suspend fun getEffectData(url: String): Result<String> {
        return withContext(ioDispatcher) {
            try {
                val responseBody = effectsApi.getEffectData(url).also {
                    try {
                        validateEffectSize(it)
                    } catch (e: Exception) {
                        it.close()
                        throw e
                    }
                }
                // writeEffectToMemory handles its own failures, so errors from writing or
                // unzipping arrive here as a Result rather than an exception.
                return@withContext writeEffectToMemory(responseBody, EffectUrlUtils.fileNameFromUrl(url))
            } catch (e: HttpException) {
                Log.w(LOG_TAG, e)
                // HTTP codes map to SDK errors: 404 becomes BadCredentialsException(404), 503
                // becomes FaultTolerantException(503), and a code outside both ranges, such as
                // 429, keeps the original HttpException.
                val error = when (e.code()) {
                    in 400..415 -> BadCredentialsException(e.code())
                    in 500..505 -> FaultTolerantException(e.code())
                    else -> e
                }
                Result.Error(error)
            } catch (e: Exception) {
                Log.w(LOG_TAG, e)
                Result.Error(e)
            }
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun writeEffectToMemory(responseBody: ResponseBody, id: String): Result<String> {
        return withContext(ioDispatcher) {
            val zipFile = File("${arEffectsResourceManager.effectsDir}/$id.zip")
            try {
                saveStreamToFile(responseBody.byteStream(), responseBody.contentLength(), zipFile)
                val dir = ZipUtils.unzip(zipFile)
                Result.Success(dir.toString())
            } catch (e: Exception) {
                Log.w(LOG_TAG, e)
                Result.Error(e)
            } finally {
                // Runs on success and failure alike, so the downloaded archive is removed whether
                // unzipping finished or failed.
                zipFile.delete()
            }
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun saveStreamToFile(responseBodyStream: InputStream, bodyContentLength: Long, zipFile: File) {
        withContext(ioDispatcher) {
            responseBodyStream.use { inputStream ->
                zipFile.outputStream().use { outStream ->
                    inputStream.copyTo(outStream)
                }
            }
        }
    }

    // The effect archive plus its unpacked content needs about three times the download size
    private fun validateEffectSize(responseBody: ResponseBody) {
        val diskPath = arEffectsResourceManager.effectsDir.path
        val freeInternalStorage = StatFs(diskPath).availableBytes
        // For a 10 MB body, 30 MB must be free; an unknown length reported as -1 gives -3, so the
        // check passes.
        val requiredInternalStorageCapacity = 3 * responseBody.contentLength()
        if (requiredInternalStorageCapacity > freeInternalStorage) {
            throw InsufficientStorageException()
        }
    }

    companion object {
        private const val LOG_TAG = "EffectsRemoteDataSource"
    }
}
