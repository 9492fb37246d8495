/*
 * Hands out the Clock built by ClockModule through a lazily created singleton provider. get
 * delegates to the static provide, which fails through Preconditions.checkNotNull if the module
 * returns null.
 */
package unnamed;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

/**
 * Supplies the {@link Clock} obtained from {@link ClockModule}, refusing a null result.
 */
public final class ProvidedInstanceFactory implements ValueProvider<Clock> {
  /**
   * The holder class defers creating INSTANCE until getInstance first runs, and the JVM runs that
   * class initialization only once.
   */
  private static final class InstanceHolder {
    private static final ProvidedInstanceFactory INSTANCE = new ProvidedInstanceFactory();
  }

  public static ProvidedInstanceFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static Clock provide() {
    Clock clock = ClockModule.clock();
    Preconditions.checkNotNull(clock, "Cannot return null from a non-@Nullable @Provides method");
    return clock;
  }

  @Override
  public Clock get() {
    return provide();
  }
}
