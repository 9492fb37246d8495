/*
 * Library internal of Firebase Realtime Database (what an event registration is attached to and told of its
 * cancelling), written from AbstractQuery.
 */
package unnamed;

public interface QueryParent {
    void onQueryCancelled(AbstractQuery query);
}
