/*
 * Library internal of transport-runtime (its time module, whose provider methods are package-private in
 * the served library), written from ProvidedInstanceFactory: the event clock is the wall clock.
 */
package unnamed;

import com.google.android.datatransport.runtime.time.Clock;

final class ClockModule {
    private ClockModule() {
    }

    static Clock clock() {
        return new SystemClock2();
    }
}
