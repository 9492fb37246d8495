/*
 * Library internal of Play services basement (an operation run under the caller's identity), written from
 * CallingIdentityHelper: one call that yields a value.
 */
package unnamed;

public interface IdentityOperation<V> {
    V execute();
}
