/*
 * Wires up the event-transport runtime by hand. initialize creates a graph of ValueProviders in
 * dependency order, each built from providers created before it, and wraps the executor, backend
 * factory, event store and runtime in SingletonProvider. getScheduler and getUploader return the
 * event store and the runtime by calling get on their providers. Instances come only from
 * builder(), whose build() requires an application context before it constructs this class.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

final class RuntimeComponentImpl extends RuntimeComponent {
  private ValueProvider backendRegistry;
  private ValueProvider<Executor> executor;
  private ValueProvider backendFactory;
  private ValueProvider<Context> applicationContext;
  private ValueProvider schemaManager;
  private ValueProvider<ServiceResult> eventStore;
  private ValueProvider<EventScheduler> workScheduler;
  private ValueProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.s> jobInfoScheduler;
  private ValueProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.n> uptimeClock;
  private ValueProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.o>
      jobSchedulerProcessor;
  private ValueProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.q> jobCleanup;
  private ValueProvider<EventRuntime> transportRuntime;

  private RuntimeComponentImpl(Context applicationContext) {
    initialize(applicationContext);
  }

  public static RuntimeComponent.Builder builder() {
    return new TransportRuntimeComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Context applicationContextParam) {
    this.executor = SingletonProvider.of(ExecutorFactory.create());
    this.applicationContext = ContextProviderFactory.create(applicationContextParam);
    this.backendRegistry = com.google.android.datatransport.runtime.backends.j.a(this.applicationContext, WallClockFactory.create(), UptimeClockFactory.create());
    // Passes the backend registry to the backend factory as its concrete type rather than as a
    // ValueProvider.
    com.google.android.datatransport.runtime.backends.j creationFactory = (com.google.android.datatransport.runtime.backends.j) this.backendRegistry;
    this.backendFactory = SingletonProvider.of(com.google.android.datatransport.runtime.backends.l.a(this.applicationContext, creationFactory));
    this.schemaManager = SchemaManagerFactory.create(applicationContext, DatabaseNameFactory.create(), SchemaVersionFactory.create());
    this.eventStore =
        SingletonProvider.of(
            ServiceFactory.create(
                WallClockFactory.create(), UptimeClockFactory.create(), StoreConfigFactory.create(), this.schemaManager));
    this.uptimeClock = SchedulerProvider.create(WallClockFactory.create());
    // The uptimeClock provider is passed to JobSchedulingFactory.create as a SchedulerProvider.
    final SchedulerProvider schedulerProvider = (SchedulerProvider) this.uptimeClock;
    this.jobInfoScheduler = JobSchedulingFactory.create(this.applicationContext, (ValueProvider) this.eventStore, schedulerProvider, UptimeClockFactory.create());
    JobSchedulingFactory jobSchedulingFactory = (JobSchedulingFactory) this.jobInfoScheduler;
    // The casts to a raw ValueProvider drop the event store's type parameter so it fits parameters
    // declared with other types, which is why the method suppresses unchecked warnings. The store
    // fills two parameter slots here, and again in the calls below.
    this.workScheduler = EventSchedulerFactory.create(this.executor, this.backendFactory, jobSchedulingFactory, (ValueProvider) this.eventStore, (ValueProvider) this.eventStore);
    this.jobSchedulerProcessor =
        com.google.android.datatransport.runtime.scheduling.jobscheduling.p.a(
            this.applicationContext,
            this.backendFactory,
            (ValueProvider) this.eventStore,
            this.jobInfoScheduler,
            this.executor,
            (ValueProvider) this.eventStore,
            WallClockFactory.create());
    this.jobCleanup =
        com.google.android.datatransport.runtime.scheduling.jobscheduling.r.a(this.executor, (ValueProvider) this.eventStore, this.jobInfoScheduler, (ValueProvider) this.eventStore);
    // Built last because it depends on the work scheduler, the job scheduler processor and the job
    // cleanup provider.
    this.transportRuntime =
        SingletonProvider.of(
            BackendRuntimeFactory.create(
                WallClockFactory.create(),
                UptimeClockFactory.create(),
                (ValueProvider) this.workScheduler,
                this.jobSchedulerProcessor,
                this.jobCleanup));
  }

  @Override
  EventStorage getScheduler() {
    // Calls get on the event store provider, typed as ServiceResult, and returns the result as
    // EventStorage.
    return eventStore.get();
  }

  @Override
  EventRuntime getUploader() {
    return transportRuntime.get();
  }

  /**
   * Collects the application context for the component. setApplicationContext delegates to
   * setContext, which rejects null through Checks.checkNotNull. build fails through
   * checkBuilderRequirement if no context was ever set.
   */
  private static final class TransportRuntimeComponentBuilder implements RuntimeComponent.Builder {
    private Context applicationContext;

    @Override
    public RuntimeComponent.Builder setApplicationContext(Context context) {
      setContext(context);
      return this;
    }

    public TransportRuntimeComponentBuilder setContext(Context context) {
      Checks.checkNotNull(context);
      applicationContext = context;
      return this;
    }

    @Override
    public RuntimeComponent build() {
      Checks.checkBuilderRequirement(applicationContext, Context.class);
      return new RuntimeComponentImpl(applicationContext);
    }
  }
}
