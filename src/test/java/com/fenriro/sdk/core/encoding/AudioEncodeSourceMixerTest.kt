/*
 * Feeds 16-bit PCM buffers to AudioEncodeSourceMixer. With two sources it returns null until every
 * source has delivered samples for a timestamp, then returns one mixed buffer. With a single
 * source the given buffer comes back as is.
 */
package com.fenriro.sdk.core.encoding

import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioEncodeSourceMixerTest {

    /**
     * Fills a direct buffer with count copies of value in native byte order and rewinds it, so
     * reads start at the first sample.
     */
    private fun samples(value: Short, count: Int): ByteBuffer =
        ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).apply {
            repeat(count) { putShort(value) }
            rewind()
        }

    @Test
    fun waitsForEverySourceThenMixesMusicDuckedUnderTheMic() {
        val mic = AudioEncodeSource.Mic(false)
        val music = AudioEncodeSource.Default()
        val mixer = AudioEncodeSourceMixer(listOf(mic, music))

        assertNull(mixer.addSamples(mic.sourceId, samples(1000, 200), 0L))
        val mixed = mixer.addSamples(music.sourceId, samples(800, 200), 0L)!!

        assertEquals(0L, mixed.timeStampNs)
        val out = mixed.buffer.order(ByteOrder.nativeOrder())
        // 200 samples of 2 bytes each.
        assertEquals(400, out.remaining())
        // mic at full level, music at 32/256 of its level
        assertEquals(1100.toShort(), out.getShort(0))
        // Offset 398 is the last sample: 1000 + 800 * 32 / 256 = 1100, the same as the first.
        assertEquals(1100.toShort(), out.getShort(398))
    }

    @Test
    fun singleSourceBufferPassesThroughUnchanged() {
        val mic = AudioEncodeSource.Mic(true)
        val mixer = AudioEncodeSourceMixer(listOf(mic))
        val buffer = samples(123, 10)
        assertSame(buffer, mixer.addSamples(mic.sourceId, buffer, 5L)!!.buffer)
    }
}
