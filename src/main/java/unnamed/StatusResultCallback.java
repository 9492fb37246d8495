/*
 * Receives a Status result and hands it, together with the completion source stored at
 * construction, to a static helper.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

final class StatusResultCallback extends BaseStatusCallback {
    /**
     * Set once in the constructor and reused for every onResult call.
     */
    private final yv2 completionSource;

    StatusResultCallback(ld1 holder, yv2 completionSource) {
        super();
        this.completionSource = completionSource;
    }

    @Override
    public final void onResult(Status status) {
        com.google.android.gms.common.api.internal.s.a(status, completionSource);
    }
}
