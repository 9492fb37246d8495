/*
 * Builds BackendRuntime instances from five providers: a wall clock, an uptime clock, the
 * scheduler config, the work scheduler and the executor. get() resolves every provider on each
 * call and passes the values to newInstance, so nothing is cached here and each call builds a new
 * runtime from whatever the providers return at that time. create is a static shortcut for the
 * constructor, and newInstance is the single place where the runtime's constructor is called.
 */
package unnamed;

public final class BackendRuntimeFactory implements InstanceFactory<BackendRuntime> {
  private final InstanceProvider<Clock2> wallClockProvider;

  private final InstanceProvider<Clock2> uptimeClockProvider;

  private final InstanceProvider<SchedulerConfig> schedulerConfigProvider;

  private final InstanceProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.o> workSchedulerProvider;

  private final InstanceProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.q> executorProvider;

  public BackendRuntimeFactory(InstanceProvider<Clock2> wallClockProvider,
      InstanceProvider<Clock2> uptimeClockProvider, InstanceProvider<SchedulerConfig> schedulerConfigProvider,
      InstanceProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.o> workSchedulerProvider,
      InstanceProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.q> executorProvider) {
    this.wallClockProvider = wallClockProvider;
    this.uptimeClockProvider = uptimeClockProvider;
    this.schedulerConfigProvider = schedulerConfigProvider;
    this.workSchedulerProvider = workSchedulerProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Providers are resolved in constructor order, so any side effects of provider lookup happen in
   * that same order.
   */
  @Override
  public BackendRuntime get() {
    return newInstance(wallClockProvider.get(), uptimeClockProvider.get(), schedulerConfigProvider.get(), workSchedulerProvider.get(), executorProvider.get());
  }

  /**
   * Same as the constructor, for callers that prefer a static factory.
   */
  public static BackendRuntimeFactory create(InstanceProvider<Clock2> wallClockProvider,
      InstanceProvider<Clock2> uptimeClockProvider, InstanceProvider<SchedulerConfig> schedulerConfigProvider,
      InstanceProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.o> workSchedulerProvider,
      InstanceProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.q> executorProvider) {
    return new BackendRuntimeFactory(wallClockProvider, uptimeClockProvider, schedulerConfigProvider, workSchedulerProvider, executorProvider);
  }

  /**
   * Arguments go to BackendRuntime in the same order get() supplies them, with the wall clock
   * before the uptime clock.
   */
  public static BackendRuntime newInstance(Clock2 wallClock, Clock2 uptimeClock,
      SchedulerConfig schedulerConfig,
      com.google.android.datatransport.runtime.scheduling.jobscheduling.o workScheduler,
      com.google.android.datatransport.runtime.scheduling.jobscheduling.q executor) {
    return new BackendRuntime(wallClock, uptimeClock, schedulerConfig, workScheduler, executor);
  }
}
