/*
 * Maps fixed numeric ids to effect classes and their resource identifiers, in three groups: video
 * ids 101–126, speed ids 201–202 and voice ids 301–307. Callers pass a set of ids to a group
 * getter to get the descriptors of the effects they enable, or go from a class back to its id
 * through findIdByClass. The tables are read-only and shared by all callers.
 */
package unnamed

object EffectRegistry {

    /**
     * The resource identifier does not have to follow the class name, e.g. 114 pairs RaveEffect2
     * with "rave".
     */
    private val VIDEO_EFFECTS = mapOf<Long, EffectDescriptor<out com.fenriro.sdk.effects.ve.visual.VisualEffectBase>>(
        101L to EffectDescriptor(AcidWhipEffect::class.java, "acid_whip"),
        102L to EffectDescriptor(CathodeEffect::class.java, "cathode"),
        103L to EffectDescriptor(FlashEffect::class.java, "flash"),
        104L to EffectDescriptor(GlitchEffect::class.java, "glitch"),
        105L to EffectDescriptor(Glitch2Effect::class.java, "glitch2"),
        106L to EffectDescriptor(Glitch3Effect::class.java, "glitch3"),
        107L to EffectDescriptor(HeatMapEffect::class.java, "heat_map"),
        108L to EffectDescriptor(DslrKaleidoscopeEffect::class.java, "dslr_kaleidoscope"),
        109L to EffectDescriptor(KaleidoscopeEffect::class.java, "kaleidoscope"),
        110L to EffectDescriptor(LumiereEffect::class.java, "lumiere"),
        111L to EffectDescriptor(PixelDynamicEffect::class.java, "pixel_dynamic"),
        112L to EffectDescriptor(PixelStaticEffect::class.java, "pixel_static"),
        113L to EffectDescriptor(PolaroidEffect::class.java, "polaroid"),
        114L to EffectDescriptor(RaveEffect2::class.java, "rave"),
        115L to EffectDescriptor(SoulEffect::class.java, "soul"),
        116L to EffectDescriptor(StarsEffect::class.java, "stars"),
        117L to EffectDescriptor(Transition1Effect::class.java, "transition1"),
        118L to EffectDescriptor(Transition2Effect::class.java, "transition2"),
        119L to EffectDescriptor(Transition3Effect::class.java, "transition3"),
        120L to EffectDescriptor(Transition4Effect::class.java, "transition4"),
        121L to EffectDescriptor(TvFoamEffect::class.java, "tv_foam"),
        122L to EffectDescriptor(DvCamEffect::class.java, "dv_cam"),
        123L to EffectDescriptor(VhsEffect::class.java, "vhs"),
        124L to EffectDescriptor(Vhs2Effect::class.java, "vhs2"),
        125L to EffectDescriptor(ZoomEffect::class.java, "zoom"),
        126L to EffectDescriptor(Zoom2Effect::class.java, "zoom2"),
    )
    private val SPEED_EFFECTS = mapOf<Long, EffectDescriptor<out SpeedEffect2>>(
        201L to EffectDescriptor(RapidEffect::class.java, "rapid"),
        202L to EffectDescriptor(SlowMotionEffect::class.java, "slow_motion")
    )

    /**
     * 304 pairs PitchDownEffect with "giant" and 305 pairs EchoAudioFilter with "robot", so ids
     * and identifiers are the reliable keys here, not class names.
     */
    private val VOICE_EFFECTS = mapOf<Long, EffectDescriptor<out AudioFilter>>(
        301L to EffectDescriptor(BaritoneVoiceEffect::class.java, "baritone"),
        302L to EffectDescriptor(EchoFilter::class.java, "echo"),
        303L to EffectDescriptor(ElfVoiceEffect::class.java, "elf"),
        304L to EffectDescriptor(PitchDownEffect::class.java, "giant"),
        305L to EffectDescriptor(EchoAudioFilter::class.java, "robot"),
        306L to EffectDescriptor(SquirrelVoiceEffect::class.java, "squirrel"),
        307L to EffectDescriptor(VibratoFilter::class.java, "vibrato"),
    )

    @JvmStatic
    fun findIdByClass(clazz: Class<*>): Long {
        // The three maps are merged on every call, and their id ranges don't overlap, so no entry
        // is lost. The match uses exact class equality, so a subclass gets -1. For example,
        // SlowMotionEffect::class.java returns 202 and String::class.java returns -1.
        return (VIDEO_EFFECTS + SPEED_EFFECTS + VOICE_EFFECTS).firstNotNullOfOrNull { entryPair ->
            if (entryPair.value.clazz == clazz) {
                entryPair.key
            } else {
                null
            }
        } ?: -1
    }

    fun getVoiceEffects(ids: Set<Long>): Collection<EffectDescriptor<out AudioFilter>> {
        // The result follows table order, not the order of the set, and unknown ids are dropped.
        // For example, {999, 302} gives only the echo descriptor, and an empty set gives an empty
        // collection.
        return VOICE_EFFECTS.filterKeys { key -> ids.contains(key) }.values
    }

    fun getSpeedEffects(ids: Set<Long>): Collection<EffectDescriptor<out SpeedEffect2>> {
        // This follows the same filtering rules as getVoiceEffects, over 201–202 only.
        return SPEED_EFFECTS.filterKeys { key -> ids.contains(key) }.values
    }

    fun getVideoEffects(ids: Set<Long>): Collection<EffectDescriptor<out com.fenriro.sdk.effects.ve.visual.VisualEffectBase>> {
        // This follows the same filtering rules, over the video ids 101–126.
        return VIDEO_EFFECTS.filterKeys { key -> ids.contains(key) }.values
    }

    data class EffectDescriptor<T : Any>(val clazz: Class<T>, val resourceIdentifier: String) {
        override fun toString(): String {
            // Every group prints this same label, speed and voice descriptors included.
            return "VideoEditorEffect(clazz=$clazz, resourceIdentifier=$resourceIdentifier)"
        }
    }

}
