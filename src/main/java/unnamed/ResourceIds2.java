/*
 * Holds three int constants; being compile-time constants, their values are copied into any code
 * that uses them.
 */
package unnamed;

public final class ResourceIds2 {
    public static final int ICON_SMALL = 2131231123;

    public static final int ICON_LARGE = 2131231122;

    public static final int ICON_ACCENT = 2131230877;
}
