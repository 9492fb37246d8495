/*
 * Sealed set of audio source kinds: Default, or Mic with an echo-canceler flag.
 */
package com.fenriro.sdk.core.encoding

sealed class AudioEncodeSource {

    class Default : AudioEncodeSource()

    class Mic(val enableEchoCanceler: Boolean) : AudioEncodeSource() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Mic) return false
            return enableEchoCanceler == other.enableEchoCanceler
        }

        override fun hashCode(): Int = if (enableEchoCanceler) 1 else 0

        override fun toString(): String {
            return "Mic(enableEchoCanceler=$enableEchoCanceler)"
        }
    }

    /**
     * Taken from the shared counter at construction, so every instance gets a new id starting from
     * 1, even when two Mic values are equal.
     */
    internal val sourceId = counter.incrementAndGet()

    fun isMic(): Boolean = this is Mic

    /** The source id, for Java callers that hand it to AudioFrameCallback.onFrame. */
    fun getId(): Int = sourceId
}
