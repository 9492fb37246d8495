/*
 * Library internal of Play services measurement (one call to the measurement service), written from its
 * subclasses: notes the wall-clock and elapsed time when it is made; run makes the call, and when the call
 * fails (no service bound, or the service threw) the subclass's onFailure answers instead.
 */
package unnamed;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

public abstract class RemoteTask implements Runnable {
    final long timestamp;
    final long elapsedTime;
    private final boolean logErrors;

    RemoteTask(ClientHolder holder, boolean logErrors) {
        this.timestamp = System.currentTimeMillis();
        this.elapsedTime = SystemClock.elapsedRealtime();
        this.logErrors = logErrors;
    }

    abstract void execute() throws RemoteException;

    protected void onFailure() {
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            if (logErrors) {
                Log.w("FA", "Measurement service call failed", e);
            }
            onFailure();
        }
    }
}
