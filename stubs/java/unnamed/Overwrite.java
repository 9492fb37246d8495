/*
 * Library internal of Firebase Realtime Database (the operation that sets a node at a path), written from
 * MergeNode: below a child it is the child's part of the node.
 */
package unnamed;

public final class Overwrite extends Operation {
    private final Node snapshot;

    public Overwrite(OperationSource source, Path2 path, Node snapshot) {
        super(Kind.Overwrite, source, path);
        this.snapshot = snapshot;
    }

    public Node getSnapshot() {
        return snapshot;
    }

    @Override
    public Operation operationForChild(ChildKey childKey) {
        if (path.isEmpty()) {
            return new Overwrite(source, Path2.getEmptyPath(), snapshot.getImmediateChild(childKey));
        }
        return path.getFront().equals(childKey) ? new Overwrite(source, path.popFront(), snapshot) : null;
    }

    @Override
    public String toString() {
        return String.format("Overwrite { path=%s, source=%s, snapshot=%s }", getPath(), getSource(), snapshot);
    }
}
