/*
 * Clock that reports milliseconds since boot, which keep counting through sleep and ignore
 * wall-clock changes.
 */
package unnamed;

import com.google.android.datatransport.runtime.time.Clock;

import android.os.SystemClock;

public class ElapsedRealtimeClock implements Clock {
  @Override
  public long getTime() {
    return SystemClock.elapsedRealtime();
  }
}
