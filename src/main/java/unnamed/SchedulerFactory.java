/*
 * Picks a job scheduler class by Android API level: m from API 21 up, built without the clock, and
 * j below 21, which also receives the clock.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import android.content.Context;
import android.os.Build;

/**
 * Factory class containing convenience methods to create scheduler objects from SDK API version.
 */
public abstract class SchedulerFactory {

    /**
     * Returns the appropriate job scheduler based on device API version.
     *
     * @param context application context.
     * @param publicDb storage provider for events.
     * @param scheduleConfig scheduler configuration.
     * @param clock clock passed to the scheduler used below API 21.
     *
     * @return a scheduler chosen by the SDK's API version.
     */
    static WorkScheduler createJobScheduler(
            Context context,
            EventStore publicDb,
            SchedulerConfig scheduleConfig,
            Clock clock) {
        // For example, SDK_INT 21 or higher builds JobInfoScheduler and the clock argument goes unused; SDK_INT
        // 19 falls to AlarmManagerScheduler, the only branch that passes the clock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new JobInfoScheduler(context, publicDb, scheduleConfig);
        } else {
            return new AlarmManagerScheduler(context, publicDb, clock, scheduleConfig);
        }
    }
}
