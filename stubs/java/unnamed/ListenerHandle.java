/*
 * Stand-in for the listener handle type that ListenerUtil attaches and detaches (its source is not
 * in the tree): the two calls ListenerUtil makes.
 */
package unnamed;

public interface ListenerHandle {
    void attach(Object target);

    void detach(Object target);
}
