/*
 * Builds ServiceResult objects from four injected providers: two that supply Clock2 values and one
 * each for the third and fourth dependencies. Each get() call asks every provider again and
 * constructs a new result.
 */
package unnamed;

/**
 * A factory for creating a service instance.
 */
public final class ServiceFactory implements ValueProvider<ServiceResult> {
    /**
     * The two Clock2 providers have the same type and are passed by position, so swapping them
     * compiles but changes which clock ServiceResult receives as first and second.
     */
    private final Provider<Clock2> firstProvider;
    private final Provider<Clock2> secondProvider;
    private final Provider<ThirdDependency> thirdProvider;
    private final Provider<FourthDependency> fourthProvider;

    public ServiceFactory(
            Provider<Clock2> firstProvider,
            Provider<Clock2> secondProvider,
            Provider<ThirdDependency> thirdProvider,
            Provider<FourthDependency> fourthProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
    }

    /**
     * Creates a new service factory. The parameters of the service will be provided by the given
     * providers.
     */
    public static ServiceFactory create(
            Provider<Clock2> firstProvider,
            Provider<Clock2> secondProvider,
            Provider<ThirdDependency> thirdProvider,
            Provider<FourthDependency> fourthProvider) {
        return new ServiceFactory(firstProvider, secondProvider, thirdProvider, fourthProvider);
    }

    /**
     * Creates a new service from the given dependencies.
     */
    public static ServiceResult newInstance(
            Clock2 firstClock,
            Clock2 secondClock,
            Object third,
            Object fourth) {
        // third and fourth are typed as Object and cast here, so an argument of the wrong type
        // fails with ClassCastException at this call.
        return new ServiceResult(firstClock, secondClock, (ThirdDependency) third, (FourthDependency) fourth);
    }

    @Override
    public ServiceResult get() {
        // Providers are queried in argument order, once each per call.
        return newInstance(
                /* firstClock= */ firstProvider.get(),
                /* secondClock= */ secondProvider.get(),
                /* third= */ thirdProvider.get(),
                /* fourth= */ fourthProvider.get());
    }
}
