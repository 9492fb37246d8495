/*
 * Records the microphone for the music editor's voice tracks: 16-bit PCM from AudioRecord at the
 * sample rate and channel mask of RecordingParams, written raw to a new voice_record file in the
 * cache directory at each start (the editor adds the WAV header after stop, hence .wav). A writer
 * thread reads the microphone until stop; while paused the samples read are dropped.
 */
package unnamed

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder.AudioSource
import java.io.File
import java.io.FileOutputStream

class VoiceRecorder(private val context: Context) : MediaRecorder {

    private val bufferSize = AudioRecord.getMinBufferSize(
        RecordingParams.getAudioSampleRate(),
        RecordingParams.getChannelMask(),
        AudioFormat.ENCODING_PCM_16BIT
    ).coerceAtLeast(MIN_BUFFER_SIZE)

    private var audioRecord: AudioRecord? = null
    private var file: File? = null
    private var writer: Thread? = null
    @Volatile
    private var lastFrame: ByteArray? = null

    @Volatile
    private var frameCount = 0

    @Volatile
    private var recording = false

    @Volatile
    private var paused = false

    override val isActive: Boolean
        get() = recording

    override fun getFile(): File? = file

    override fun prepare() {
        if (audioRecord == null) {
            audioRecord = AudioRecord(
                AudioSource.MIC,
                RecordingParams.getAudioSampleRate(),
                RecordingParams.getChannelMask(),
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
            )
        }
    }

    override fun start() {
        prepare()
        val record = checkNotNull(audioRecord)
        val output = File(context.cacheDir, "voice_record_${System.currentTimeMillis()}.wav")
        file = output
        frameCount = 0
        record.startRecording()
        paused = false
        recording = true
        writer = Thread { write(record, output) }.also { it.start() }
    }

    private fun write(record: AudioRecord, output: File) {
        FileOutputStream(output).use { out ->
            val buffer = ByteArray(bufferSize)
            while (recording) {
                val read = record.read(buffer, 0, buffer.size)
                if (read > 0 && !paused) {
                    out.write(buffer, 0, read)
                    lastFrame = buffer.copyOf(read)
                    frameCount++
                }
            }
        }
    }

    override fun pause() {
        paused = true
    }

    override fun stop() {
        if (!recording) return
        recording = false
        writer?.join()
        writer = null
        audioRecord?.stop()
    }

    override fun release() {
        stop()
        audioRecord?.release()
        audioRecord = null
    }

    override fun getFrameData(): ByteArray? = lastFrame

    override fun getBufferSize(): Int = bufferSize

    override fun getFrameCount(): Int = frameCount

    private companion object {
        const val MIN_BUFFER_SIZE = 4096
    }
}
