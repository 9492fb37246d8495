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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ExoAudioPlayer(private val context: Context) : AudioPlayer {
    private val player by lazy { ll0.b(context).x() }

    /**
     * Built without locking because it is only reached from blocks run through doInPlayerScope.
     */
    private val mediaSourceFactory by lazy(LazyThreadSafetyMode.NONE) {
        val dataSourceFactory = a51(context, e81.a0(context, "sampleapp"))

        val extractorsFactory = as0()
        extractorsFactory.d(true)
        t01.b(dataSourceFactory, extractorsFactory)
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
            player.x(false)
        }
    }

    override fun play(isLooped: Boolean, position: Long) {
        Log.d("ExoAudioPlayer", "play")
        doInPlayerScope {
            // Repeat mode: 2 when looped, 0 otherwise
            player.E(if (isLooped) 2 else 0)

            player.V(position)
            player.x(true)
        }
    }

    override fun resume() {
        Log.d("ExoAudioPlayer", "resume")
        doInPlayerScope {
            player.x(true)
        }
    }

    override fun seekTo(position: Long) {
        doInPlayerScope {
            player.V(position)
        }
    }

    override fun reset() {
        Log.d("ExoAudioPlayer", "stop")
        doInPlayerScope {
            player.W()
            player.b()
        }
    }

    override fun prepareTrack(uri: Uri) {
        Log.d("ExoAudioPlayer", "prepareTrack - ${uri.path}")
        doInPlayerScope {
            val mediaSource = mediaSourceFactory.b(nk0.b(uri))
            player.a1(mediaSource, true)
            player.a()
        }
    }

    override fun setRepeat(isLooped: Boolean) {
        doInPlayerScope {
            // Repeat mode: 2 when looped, 0 otherwise
            player.E(if (isLooped) 2 else 0)
        }
    }

    /**
     * Reads the player directly rather than queuing, so this and isReady can reflect state from
     * before still-pending commands.
     */
    override fun isPlaying(): Boolean {
        return player.i()
    }

    override fun isReady(): Boolean {
        return player.playbackState != 1
    }
}
