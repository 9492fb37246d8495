/*
 * Wraps a lazily built media player behind AudioPlayer and sends every command through coroutines
 * on the main scope, so the commands run in call order on the main thread. prepareTrack builds a
 * media source from the shared factory and hands it to the player, while play, pause, resume,
 * seekTo and reset act only on the player. A separate loop can report the playback position to
 * positionListener on the main thread.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ExoAudioPlayer(private val context: Context) : AudioPlayer {
    private val player by lazy { SimpleExoPlayer.Builder(context).build() }

    /**
     * Built without locking because it is only reached from blocks run through doInPlayerScope.
     */
    private val mediaSourceFactory by lazy(LazyThreadSafetyMode.NONE) {
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "sampleapp"))

        val extractorsFactory = DefaultExtractorsFactory()
        extractorsFactory.setConstantBitrateSeekingEnabled(true)
        ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
    }

    private val scope = MainScope()
    private var positionListener: ((Long) -> Unit)? = null

    /**
     * Returns at once, and the block runs later, queued behind earlier commands.
     */
    private fun doInPlayerScope(block: () -> Unit) = scope.launch {
        block()
    }

    /**
     * Starts lazily, so no polling happens until the job is started; once running, it posts the
     * current position every 33 ms while a listener is set.
     */
    private val positionUpdateJob = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
        while (isActive) {
            positionListener?.let { listener ->
                launch(Dispatchers.Main) {
                    listener(player.currentPosition)
                }
            }
            delay(33)
        }
    }

    override fun pause() {
        Log.d("ExoAudioPlayer", "pause")
        doInPlayerScope {
            player.setPlayWhenReady(false)
        }
    }

    override fun play(isLooped: Boolean, position: Long) {
        Log.d("ExoAudioPlayer", "play")
        doInPlayerScope {
            // Repeat mode: 2 when looped, 0 otherwise
            player.setRepeatMode(if (isLooped) 2 else 0)

            player.seekTo(position)
            player.setPlayWhenReady(true)
        }
    }

    override fun resume() {
        Log.d("ExoAudioPlayer", "resume")
        doInPlayerScope {
            player.setPlayWhenReady(true)
        }
    }

    override fun seekTo(position: Long) {
        doInPlayerScope {
            player.seekTo(position)
        }
    }

    override fun reset() {
        Log.d("ExoAudioPlayer", "stop")
        doInPlayerScope {
            player.stop()
            player.clearMediaItems()
        }
    }

    override fun prepareTrack(uri: Uri) {
        Log.d("ExoAudioPlayer", "prepareTrack - ${uri.path}")
        doInPlayerScope {
            val mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri))
            player.setMediaSource(mediaSource, true)
            player.prepare()
        }
    }

    override fun setRepeat(isLooped: Boolean) {
        doInPlayerScope {
            // Repeat mode: 2 when looped, 0 otherwise
            player.setRepeatMode(if (isLooped) 2 else 0)
        }
    }

    /**
     * Reads the player directly rather than queuing, so this and isReady can reflect state from
     * before still-pending commands.
     */
    override fun isPlaying(): Boolean {
        return player.isPlaying
    }

    override fun isReady(): Boolean {
        return player.playbackState != Player.STATE_IDLE
    }
}
