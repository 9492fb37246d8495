/*
 * Supplies the value that SchedulerModule.provide builds from a Clock2 taken from the injected
 * provider. get takes a fresh Clock2 and calls provideScheduler on every call, with no caching
 * here. A null result is rejected through Preconditions.checkNotNull before it is returned. create
 * is a static shortcut for the constructor.
 */
package unnamed;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

public final class SchedulerProvider implements ValueProvider<SchedulerConfig> {
  private final javax.inject.Provider<Clock> contextProvider;

  public SchedulerProvider(javax.inject.Provider<Clock> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static SchedulerConfig provideScheduler(Clock context) {
    SchedulerConfig scheduler = SchedulerConfig.getDefault(context);
    Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method");
    return scheduler;
  }

  public static SchedulerProvider create(javax.inject.Provider<Clock> contextProvider) {
    return new SchedulerProvider(contextProvider);
  }

  @Override
  public SchedulerConfig get() {
    return provideScheduler(contextProvider.get());
  }
}
