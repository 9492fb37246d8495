/*
 * Library internal of Firebase Realtime Database (the default ordering: by priority, then by name), written
 * from IndexedNode: children without a priority come first, then numbers, then strings.
 */
package unnamed;

public final class PriorityIndex extends Index {
    private static final PriorityIndex INSTANCE = new PriorityIndex();

    private PriorityIndex() {
    }

    public static PriorityIndex getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isDefinedOn(Node node) {
        return !node.getPriority().isEmpty();
    }

    @Override
    public int compare(NamedNode a, NamedNode b) {
        int cmp = a.getNode().getPriority().compareTo(b.getNode().getPriority());
        return cmp != 0 ? cmp : a.getName().compareTo(b.getName());
    }

    @Override
    public String getSuffix() {
        return ".priority";
    }

    @Override
    public NamedNode createBundle(ChildKey name, Node priority) {
        return new NamedNode(name, new StringNode("[PRIORITY-POST]", priority));
    }

    @Override
    public NamedNode getDefault() {
        return NamedNode.getMaxNode();
    }

    @Override
    public String toString() {
        return "PriorityIndex";
    }
}
