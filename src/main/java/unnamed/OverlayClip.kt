/*
 * Kind of visual source TimelineEditor tells apart on the timeline: one drawn as an overlay on
 * part of the frame.
 */
package unnamed

interface OverlayClip : DrawableSource
