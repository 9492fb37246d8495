/*
 * A Handler on the current thread's looper that holds its target weakly, so a queued message does
 * not keep a finished thread or view alive; getTarget is null once the target is gone.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class WeakRefHandler<T> extends Handler {

    private final WeakReference<T> target;

    public WeakRefHandler(@NonNull T target) {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    @Nullable
    public T getTarget() {
        return target.get();
    }
}
