package unnamed;

import com.google.android.datatransport.runtime.TransportContext;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.Closeable;

@WorkerThread
public interface EventStore extends Closeable {

  /**
   * Retrieves events for a {@link TransportContext}.
   *
   * @param transportContext the context to fetch the events for.
   */
  Iterable<PersistedEvent> getEvents(TransportContext transportContext);

  long getLastEventTime(TransportContext transportContext);

  /**
   * Store an event.
   *
   * @param transportContext the {@link TransportContext} to store the event for.
   * @param eventInternal the {@link EventInternal} to store.
   * @return the persisted event, or {@code null}.
   */
  @Nullable
  PersistedEvent persist(TransportContext transportContext, EventRecord eventInternal);

  void recordFailure(TransportContext transportContext, long nextWaitMillis);

  void recordFailure(Iterable<PersistedEvent> events);

  boolean hasEvents(TransportContext transportContext);

  void recordSuccess(Iterable<PersistedEvent> events);

  int getMaxBlobByteSize();

  Iterable<TransportContext> getAllContexts();
}
