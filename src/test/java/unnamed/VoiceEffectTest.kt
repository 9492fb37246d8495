package unnamed

import com.cylelix.videoeditor.FenriroSdkBootstrap
import com.fenriro.sdk.ve.media.WavWriter
import java.io.File
import kotlin.math.sin
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** S11: a voice effect of the music editor filters a voice recording through the editor's FFmpeg executable. */
@RunWith(RobolectricTestRunner::class)
class VoiceEffectTest {
    @Test
    fun theSquirrelVoiceFiltersARecording() {
        val app = RuntimeEnvironment.getApplication()
        stopKoin()
        val koin = FenriroSdkBootstrap.initDependencies(app).koin
        // half a second of a 440 Hz tone, kept as the recorder keeps a voice: 16-bit mono PCM under a WAV header
        val pcm = ByteArray(44100) { i -> (sin(2 * Math.PI * 440 * (i / 2) / 44100) * 8000).toInt().shr(8 * (i % 2)).toByte() }
        val record = File(app.cacheDir, "voice_record_1.wav")
        WavWriter.writeWav(record, pcm, 1, 44100)
        val filtered = File(app.cacheDir, "transformed_voice_record_1.wav").apply { createNewFile() }
        val squirrel = EffectRegistry.getVoiceEffects(setOf(306L)).single().clazz.getDeclaredConstructor().newInstance()

        assertTrue(koin.get<FfmpegEqualizer>().applyAudioFilter(record, filtered, squirrel.getFilterDescription()))
        assertTrue(filtered.length() > 1000)
    }
}
