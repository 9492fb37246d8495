/*
 * Kind of visual source TimelineEditor tells apart on the timeline: one drawn as an effect over
 * the whole frame.
 */
package unnamed

interface EffectClip : DrawableSource
