/*
 * The source of a mask effect, which the mask renderer draws over the video: the effect it plays.
 */
package unnamed;

import android.net.Uri;

import androidx.annotation.Nullable;

public interface EffectSource extends DrawableSource {

    @Nullable
    Uri getUri();
}
