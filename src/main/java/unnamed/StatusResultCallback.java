/*
 * Receives a Status result and hands it, together with the completion source stored at
 * construction, to a static helper.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class StatusResultCallback extends IStatusCallback.Stub {
    /**
     * Set once in the constructor and reused for every onResult call.
     */
    private final TaskCompletionSource<Void> completionSource;

    StatusResultCallback(GoogleApi<?> holder, TaskCompletionSource<Void> completionSource) {
        super();
        this.completionSource = completionSource;
    }

    @Override
    public final void onResult(Status status) {
        TaskUtil.setResultOrApiException(status, completionSource);
    }
}
