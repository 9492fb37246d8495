/*
 * Extends Completable with a query for whether completion has happened.
 */
package unnamed;

public interface Completable2 extends Completable {
    boolean isCompleted();
}
