/*
 * Describes the audio to encode as a list of sources plus an extra audio file Uri. Construction
 * throws IllegalArgumentException if more than one source is a Mic, so micSource (the first Mic,
 * or null) is unambiguous.
 */
package com.fenriro.sdk.core.encoding

import android.net.Uri

class AudioEncodeData(
    val sources: List<AudioEncodeSource>,
    val extraAudioFileUri: Uri
) {
    val micSource: AudioEncodeSource.Mic?
        get() = sources.firstOrNull(AudioEncodeSource::isMic) as? AudioEncodeSource.Mic

    fun hasNoSources(): Boolean = sources.isEmpty()

    init {
        require(sources.count(AudioEncodeSource::isMic) <= 1)
    }

    /**
     * Compares sources element by element. Default does not override equals, so two separate
     * Default instances make otherwise identical data unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioEncodeData) return false
        if (sources != other.sources) return false
        if (extraAudioFileUri != other.extraAudioFileUri) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sources.hashCode()
        result = 31 * result + extraAudioFileUri.hashCode()
        return result
    }

    override fun toString(): String {
        return "AudioEncodeData(sources=$sources, extraAudioFileUri=$extraAudioFileUri)"
    }

    companion object {
        @JvmStatic
        fun withEmptySources(extraAudioFileUri: Uri) : AudioEncodeData =
            AudioEncodeData(emptyList(), extraAudioFileUri)

        /**
         * Builds data holding a single Default source.
         */
        @JvmStatic
        fun withMicSource(extraAudioFileUri: Uri) : AudioEncodeData =
            AudioEncodeData(listOf(AudioEncodeSource.Default()), extraAudioFileUri)
    }
}
