/*
 * Combines timestamped audio buffers from several sources into single time-aligned segments. Each
 * source has its own queue, and addSamples enqueues one buffer and then calls mixNext, which
 * returns null until every queue holds data. A segment runs from the earliest unmixed time across
 * sources to the earliest time any source runs out, capped at 30000 bytes. A native routine blends
 * each source into the segment using that source's mode, and a buffer's position marks how much of
 * it has already been mixed.
 */
package com.fenriro.sdk.core.encoding

import android.util.SparseArray
import android.util.SparseIntArray
import androidx.core.util.valueIterator
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedList
import kotlin.math.min
import unnamed.RecordingParams.audioBytesToNanos
import unnamed.RecordingParams.nanosToAudioBytes

internal class AudioEncodeSourceMixer(
    audioSources: List<AudioEncodeSource>,
) {

    internal companion object {
        /**
         * Runs when the companion is first used, so the native library is loaded before mixSamples
         * is called.
         */
        init {
            System.loadLibrary("native-core-sdk")
        }

        @JvmStatic
        external fun mixSamples(buffer: ByteBuffer, mixBuffer: ByteBuffer, mode: Int)

        fun mix(buffer: ByteBuffer, mixBuffer: ByteBuffer, mode: Int) {
            mixSamples(buffer, mixBuffer, mode)
        }
    }

    /**
     * Holds one FIFO queue per source, keyed by sourceId and created up front, so the set of
     * sources stays fixed for the mixer's lifetime.
     */
    private val pendingSamples = SparseArray<LinkedList<AudioSamplesHolder>>(audioSources.size)
        .apply {
            audioSources.forEach {
                put(
                    it.sourceId,
                    LinkedList()
                )
            }
        }
    private val sourceModes =
        SparseIntArray(audioSources.size).apply {
            val hasMicSource = audioSources.any(AudioEncodeSource::isMic)
            audioSources.forEach { source ->
                // Native mixing mode: non-mic sources get 32 when a mic source is present, otherwise 256
                val mode =
                    if (hasMicSource && !source.isMic()) 32 else 256
                put(source.sourceId, mode)
            }
        }

    /**
     * sourceId must belong to a source given to the constructor, because only those sources have a
     * queue. Rewinding makes position 0 mean that none of the buffer has been mixed yet.
     */
    fun addSamples(sourceId: Int, buffer: ByteBuffer, timestampNs: Long): AudioSamplesHolder? {
        buffer.rewind()
        pendingSamples[sourceId].add(
            AudioSamplesHolder(
                timeStampNs = timestampNs,
                buffer = buffer
            )
        )
        return mixNext()
    }

    // Mixes the segment covered by all sources once every source has pending samples
    private fun mixNext(): AudioSamplesHolder? {
        if (pendingSamples.valueIterator().asSequence().any(List<*>::isEmpty)) {
            return null
        }

        // With a single source there is nothing to blend, so the queued buffer is returned exactly
        // as it was added.
        if (pendingSamples.size() == 1) {
            return pendingSamples.valueAt(0).pop()
        }

        // Start is the earliest unmixed time across sources, and end is where the first source
        // runs out. For example, if A is queued 0–100 ms and used to 20 ms, and B is queued 10–80
        // ms and unused, then start = min(20, 10) = 10 and end = min(100, 80) = 80.
        var mergeSegmentTimestampNs = Long.MAX_VALUE
        var mergeSegmentEndTimestampNs = Long.MAX_VALUE
        for (i in 0 until pendingSamples.size()) {
            val sources = pendingSamples.valueAt(i)
            sources.first.apply {
                val availableEndTimestamp = presentationTime + audioBytesToNanos(samples.position())
                mergeSegmentTimestampNs = min(availableEndTimestamp, mergeSegmentTimestampNs)
            }
            sources.last.apply {
                val availableEndTimestamp = presentationTime + audioBytesToNanos(samples.limit())
                mergeSegmentEndTimestampNs = min(availableEndTimestamp, mergeSegmentEndTimestampNs)
            }
        }

        // Caps a single segment at the duration of 30000 audio bytes past its start.
        mergeSegmentEndTimestampNs = min(
            audioBytesToNanos(30000) + mergeSegmentTimestampNs,
            mergeSegmentEndTimestampNs
        )

        val mergedSegment =
            ByteBuffer.allocateDirect(nanosToAudioBytes(mergeSegmentEndTimestampNs - mergeSegmentTimestampNs))
                .order(ByteOrder.nativeOrder())

        for (i in 0 until pendingSamples.size()) {
            val sourceId = pendingSamples.keyAt(i)
            val sources = pendingSamples.valueAt(i)

            // Sums, in nanoseconds, each queued buffer's unmixed span clipped at the segment end,
            // counting zero for a buffer that starts after the end; the total is converted to
            // bytes below.
            var requiredBytes = 0L
            sources.forEach { source: AudioSamplesHolder ->
                val sourceTimestamp: Long = source.timeStampNs
                val sourceBuffer = source.buffer
                val actualSize =
                    if (sourceTimestamp + audioBytesToNanos(sourceBuffer.position()) > mergeSegmentEndTimestampNs) {
                        0L
                    } else {
                        minOf(
                            sourceTimestamp + audioBytesToNanos(sourceBuffer.limit()),
                            mergeSegmentEndTimestampNs
                        ) - (sourceTimestamp + audioBytesToNanos(sourceBuffer.position()))
                    }

                requiredBytes += actualSize
            }
            val requiredAudioBytes = nanosToAudioBytes(requiredBytes)

            // Right-aligns this source's data so it ends at the segment end, which means a source
            // starting after start does not write the segment's first bytes.
            mergedSegment.position(mergedSegment.limit() - requiredAudioBytes)

            val sourceSamplesIter = sources.iterator()
            while (sourceSamplesIter.hasNext()) {
                val sourceSamples = sourceSamplesIter.next().samples
                mix(sourceSamples, mergedSegment, sourceModes[sourceId])

                // Fully consumed buffers leave the queue, while a partly mixed buffer stays and
                // its position marks where the next segment resumes.
                if (!sourceSamples.hasRemaining()) {
                    sourceSamplesIter.remove()
                }
            }
        }
        // Rewinds so the consumer reads the segment from its first byte.
        mergedSegment.rewind()

        return AudioSamplesHolder(
            timeStampNs = mergeSegmentTimestampNs,
            buffer = mergedSegment
        )
    }

    /**
     * Pairs a buffer with its start time, and samples and presentationTime are plain aliases.
     * Equality uses ByteBuffer.equals, which compares remaining contents.
     */
    class AudioSamplesHolder(
        val timeStampNs: Long,
        val buffer: ByteBuffer,
    ) {
        val samples: ByteBuffer
            get() = buffer
        val presentationTime: Long
            get() = timeStampNs

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AudioSamplesHolder) return false
            if (timeStampNs != other.timeStampNs) return false
            if (buffer != other.buffer) return false

            return true
        }

        override fun hashCode(): Int {
            var result = timeStampNs.hashCode()
            result = 31 * result + buffer.hashCode()
            return result
        }

        override fun toString(): String {
            return "AudioSamplesHolder(timeStampNs=$timeStampNs, buffer=$buffer)"
        }
    }

}
