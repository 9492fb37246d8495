/*
 * The voice effects of EffectRegistry that had no filter yet (301, 303, 306): FFmpeg filter graphs
 * that move the pitch of the recorded voice while the tempo change keeps its duration, like
 * PitchDownEffect.
 */
package unnamed

/** Four semitones down: a deeper voice. */
class BaritoneVoiceEffect : AudioFilter() {
    override fun getFilterDescription() = "asetrate=44100*2^(-4/12),atempo=1/2^(-4/12)"
}

/** Five semitones up: a light, bright voice. */
class ElfVoiceEffect : AudioFilter() {
    override fun getFilterDescription() = "asetrate=44100*2^(5/12),atempo=1/2^(5/12)"
}

/** Ten semitones up: a squeaky voice. */
class SquirrelVoiceEffect : AudioFilter() {
    override fun getFilterDescription() = "asetrate=44100*2^(10/12),atempo=1/2^(10/12)"
}
