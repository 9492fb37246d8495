/*
 * Shifts pitch down by 8 semitones, while the tempo change keeps the duration.
 */
package unnamed

class PitchDownEffect : AudioFilter() {
    override fun getFilterDescription() = "asetrate=44100*2^(-8/12),atempo=1/2^(-8/12)"
}
