/*
 * The source of a mask effect, which the mask renderer draws over the video.
 */
package unnamed;

public interface EffectSource extends DrawableSource {
}
