/*
 * Stand-in of the SDK's GL upsampling layer (its shaders are not in the tree): it keeps the
 * context and resources it would load them from and its parameters.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

public final class UnpoolingLayer {
    public final Context context;
    public final Resources resources;
    public final UnpoolingParams params;

    public UnpoolingLayer(Context context, Resources resources, UnpoolingParams params) {
        this.context = context;
        this.resources = resources;
        this.params = params;
    }
}
