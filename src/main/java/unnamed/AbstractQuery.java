/*
 * Base for a listener registered on a query that is attached to at most one parent and cancelled
 * at most once. Subclasses supply the query, the event matching and the delivery of events and
 * errors. The cancelled flag is atomic, so cancel notifies and detaches the parent only on its
 * first call.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractQuery {
    private QueryParent parent;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private boolean keepSynced = false;

    public abstract AbstractQuery restrictTo(QueryFilter query);

    public abstract Event fetchSnapshot(Snapshot snapshot, QueryFilter query);

    public abstract void onError(com.google.firebase.database.DatabaseError error);

    public abstract void onEvent(Event event);

    public abstract QueryFilter getQuery();

    public abstract boolean isSameListener(AbstractQuery other);

    public boolean isKeepSynced() {
        return this.keepSynced;
    }

    public boolean isCancelled() {
        return this.cancelled.get();
    }

    public abstract boolean matchesEvent(QueryEvent.ChangeType type);

    public void setKeepSynced(boolean keepSynced) {
        this.keepSynced = keepSynced;
    }

    /**
     * Attaching is allowed only once and only before cancellation. A second attach, or an attach
     * after cancel, fails the argument check.
     */
    public void setParent(QueryParent parent) {
        Preconditions2.checkArgument(!isCancelled());
        Preconditions2.checkArgument(this.parent == null);
        this.parent = parent;
    }

    public void cancel() {
        // compareAndSet lets only the first cancel call reach the parent, even across threads. If
        // no parent is attached yet, only the flag changes, and a later setParent is then
        // rejected.
        if (this.cancelled.compareAndSet(false, true) && this.parent != null) {
            this.parent.onQueryCancelled(this);
            this.parent = null;
        }
    }
}
