/*
 * Library internal of Firebase Realtime Database (an ordering of a node's children), written from KeyIndex,
 * PriorityIndex and IndexedNode: only the members they implement and call.
 */
package unnamed;

import java.util.Comparator;

public abstract class Index implements Comparator<NamedNode> {
    public abstract boolean isDefinedOn(Node node);

    public abstract String getSuffix();

    public abstract NamedNode createBundle(ChildKey name, Node node);

    public abstract NamedNode getDefault();
}
