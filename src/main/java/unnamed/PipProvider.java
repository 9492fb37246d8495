/*
 * Makes the picture-in-picture video source the camera mixer draws next to the camera.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

public interface PipProvider {

    @NonNull
    VideoSource create(@NonNull Context context);
}
