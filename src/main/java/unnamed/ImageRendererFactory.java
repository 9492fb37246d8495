/*
 * Each call returns a new SizedRenderer for the given size, overriding its base class.
 */
package unnamed;

import android.util.Size;

import androidx.annotation.NonNull;

public final class ImageRendererFactory
	extends com.fenriro.sdk.effects.ve.visual.VisualEffectBase {

	@Override
	@NonNull
	public FrameRenderer createDrawable(@NonNull Size sz) {
		return new SizedRenderer(sz);
	}
}
