/*
 * Single-method source that accepts subscribers of T or of any supertype of T.
 */
package unnamed;

import org.reactivestreams.Subscriber;

public interface Publisher<T> {
    void subscribe(Subscriber<? super T> s);
}
