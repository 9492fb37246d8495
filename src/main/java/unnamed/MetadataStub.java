/*
 * Two accessors, a name and a count, each of which throws NullPointerException when called.
 */
package unnamed;

public final class MetadataStub {
    public String getName() {
        throw null;
    }

    public int getCount() {
        throw null;
    }
}
