/*
 * Immutable holder of a single int count, fixed at construction and shown by toString.
 */
package unnamed;

public final class ExistenceFilter {
    private final int count;

    public ExistenceFilter(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "ExistenceFilter{" +
                "count=" + count +
                '}';
    }
}
