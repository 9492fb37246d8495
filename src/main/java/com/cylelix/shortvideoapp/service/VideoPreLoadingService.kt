/*
 * Walks a list of URL strings taken from the intent's "URL" extra, one entry per step:
 * onHandleIntent stores the list and hands it to preCacheVideo, which removes the head entry,
 * writes its first block into the shared cache, then launches a coroutine that calls
 * itself on the same shrinking list. When the list is empty the service calls stopSelf. onDestroy
 * cancels the service job that parents every launched step.
 */
package com.cylelix.shortvideoapp.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.cylelix.shortvideoapp.R
import com.cylelix.shortvideoapp.application.MyApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util

class VideoPreLoadingService : IntentService(VideoPreLoadingService::class.java.simpleName) {

    private lateinit var mContext: Context
    /**
     * Same list object that preCacheVideo removes from, so this field shrinks along with each
     * step.
     */
    private var urls: ArrayList<String>? = null
    /**
     * Overwritten by every step, so it only ever refers to the latest launched job.
     */
    private var preCacheJob: Job? = null
    private val serviceJob = Job()

    private object Constants {
        const val BLOCK_SIZE: Long = 512000
        const val DATA_KEY = "URL"
    }

    /**
     * With ["a", "b"], the first call takes "a" and leaves ["b"], the launched call takes "b", and
     * a third call finds the list empty and stops the service; a blank entry ends the chain
     * without launching another step.
     */
    private fun preCacheVideo(urls: ArrayList<String>?) {
        val url = if (!urls.isNullOrEmpty()) {
            val url = urls[0]
            urls.removeAt(0)
            url
        } else {
            stopSelf()
            null
        }

        if (!url.isNullOrBlank()) {

            val dataSpec = DataSpec(Uri.parse(url), 0, Constants.BLOCK_SIZE, null)

            val userAgent = Util.getUserAgent(this, getString(R.string.app_name))

            val cacheDataSource = DefaultDataSourceFactory(mContext, userAgent).createDataSource()
            // A URL that cannot be read (a 404, say) is skipped; the chain goes on with the next one.
            try {
                MyApplication.simpleCache?.let { CacheWriter(CacheDataSource(it, cacheDataSource), dataSpec, null, null).cache() }
            } catch (e: java.io.IOException) {
            }

            // Continue with the remaining URLs in the background
            preCacheJob = CoroutineScope(serviceJob + Dispatchers.IO).launch { preCacheVideo(urls) }
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // Must be set before preCacheVideo runs, because that method reads the lateinit mContext.
        mContext = applicationContext

        val simpleCache: SimpleCache? = MyApplication.simpleCache
        if (intent != null) {
            val bundle: Bundle? = intent.extras
            urls = bundle?.getStringArrayList(Constants.DATA_KEY)
            if (!urls.isNullOrEmpty()) preCacheVideo(urls)
            runBlocking { while (serviceJob.children.any()) serviceJob.children.forEach { it.join() } }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        preCacheJob?.cancel()
        serviceJob.cancel()
    }
}
