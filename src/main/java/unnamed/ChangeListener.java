/*
 * Declares a change callback with a no-argument hook and an enum of event kinds.
 */
package unnamed;

public interface ChangeListener {

    /**
     * Event type
     */
    public static enum ChangeType { CHILD_REMOVED,
        CHILD_ADDED,
        CHILD_MOVED,
        CHILD_CHANGED,
        VALUE
    }

    public void onChange();

    @Override
    String toString();

}
