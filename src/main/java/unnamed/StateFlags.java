/*
 * Read-only view of four independent boolean state checks.
 */
package unnamed;

public interface StateFlags {
    boolean isEnabled();
    boolean isActive();
    boolean isClosed();
    boolean isFailed();
}
