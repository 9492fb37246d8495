/*
 * Holds one resource id, which is assigned in a static initializer rather than inline.
 */
package unnamed;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId=2131755018;
    }
}
