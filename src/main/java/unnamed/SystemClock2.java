/*
 * Clock returning wall-clock milliseconds since the epoch; its values can jump when the system
 * time is changed.
 */
package unnamed;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Implementation of Clock interface using System.currentTimeMillis() for getting current time.
 */
public class SystemClock2 implements Clock {

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
