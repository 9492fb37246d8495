/*
 * Holds raw 16-bit PCM samples with their sample rate and channel count, and compares instances by
 * array contents instead of identity.
 */
package unnamed

class PcmSamples(
    val sampleRate : Int,
    val channel: Int,
    val samples : ShortArray
){

    /**
     * ShortArray equality is by reference, so contentEquals lets two separately filled buffers
     * with the same samples count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PcmSamples) return false

        if (sampleRate != other.sampleRate) return false
        if (channel != other.channel) return false
        if (!samples.contentEquals(other.samples)) return false

        return true
    }

    /**
     * The hash mixes fields with 31 and hashes the array by content, so equal objects always get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = sampleRate
        result = 31 * result + channel
        result = 31 * result + samples.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "Sample rate: $sampleRate, Number of channels: $channel Data size: ${samples.size}"
    }

}
