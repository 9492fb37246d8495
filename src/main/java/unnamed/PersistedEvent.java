package unnamed;

import java.util.Objects;

final class PersistedEvent extends nh0 {
    private final long persistedId;
    private final lf0 transportContext;
    private final gf0 event;

    PersistedEvent(long persistedId, lf0 transportContext, gf0 event) {
        this.persistedId = persistedId;

        this.transportContext = (lf0) Objects.requireNonNull(
                transportContext, "Null transportContext");
        this.event = (gf0) Objects.requireNonNull(event, "Null event");
    }

    @Override
    public gf0 b() {
        return this.event;
    }

    @Override
    public long c() {
        return this.persistedId;
    }

    @Override
    public lf0 d() {
        return this.transportContext;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof nh0) {
            nh0 that = (nh0) o;
            return this.persistedId == that.c()
                    && this.transportContext.equals(that.d())
                    && this.event.equals(that.b());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        long id = this.persistedId;
        int h = 1;
        h *= 1000003;
        h ^= (int) (id ^ (id >>> 32));
        h *= 1000003;
        h ^= this.transportContext.hashCode();
        h *= 1000003;
        return h ^ this.event.hashCode();
    }

    public String toString() {
        return "PersistedEvent{"
                + "id="
                + this.persistedId
                + ", "
                + "transportContext="
                + this.transportContext
                + ", "
                + "event="
                + this.event
                + "}";
    }
}
