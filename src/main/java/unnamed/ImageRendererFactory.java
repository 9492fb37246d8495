package unnamed;

import android.util.Size;

import androidx.annotation.NonNull;

public final class ImageRendererFactory
	extends com.fenriro.sdk.effects.ve.visual.b {

	@Override
	@NonNull
	public FrameRenderer e(@NonNull Size sz) {
		return new SizedRenderer(sz);
	}
}
