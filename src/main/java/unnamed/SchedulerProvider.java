/*
 * Supplies the value that SchedulerModule.provide builds from a Clock2 taken from the injected
 * provider. get takes a fresh Clock2 and calls provideScheduler on every call, with no caching
 * here. A null result is rejected through Preconditions.checkNotNull before it is returned. create
 * is a static shortcut for the constructor.
 */
package unnamed;

public final class SchedulerProvider implements ValueProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.n> {
  private final InstanceProvider<Clock2> contextProvider;

  public SchedulerProvider(InstanceProvider<Clock2> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static com.google.android.datatransport.runtime.scheduling.jobscheduling.n provideScheduler(Clock2 context) {
    com.google.android.datatransport.runtime.scheduling.jobscheduling.n scheduler = SchedulerModule.provide(context);
    Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method");
    return scheduler;
  }

  public static SchedulerProvider create(InstanceProvider<Clock2> contextProvider) {
    return new SchedulerProvider(contextProvider);
  }

  @Override
  public com.google.android.datatransport.runtime.scheduling.jobscheduling.n get() {
    return provideScheduler(contextProvider.get());
  }
}
