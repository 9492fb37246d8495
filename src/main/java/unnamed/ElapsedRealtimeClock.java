package unnamed;

import android.os.SystemClock;

public class ElapsedRealtimeClock implements Clock2 {
  @Override
  public long elapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }
}
