/*
 * Library internal of Firebase Realtime Database (a child node with its name), written from the database
 * pieces; the minimum and maximum named nodes bound every other in an index.
 */
package unnamed;

public final class NamedNode {
    private static final NamedNode MIN_NODE = new NamedNode(ChildKey.getMinName(), EmptyNode.empty());
    private static final NamedNode MAX_NODE = new NamedNode(ChildKey.getMaxName(), EmptyNode.empty());

    private final ChildKey name;
    private final Node node;

    public NamedNode(ChildKey name, Node node) {
        this.name = name;
        this.node = node;
    }

    public static NamedNode getMinNode() {
        return MIN_NODE;
    }

    public static NamedNode getMaxNode() {
        return MAX_NODE;
    }

    public ChildKey getName() {
        return name;
    }

    public Node getNode() {
        return node;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NamedNode)) {
            return false;
        }
        NamedNode other = (NamedNode) o;
        return name.equals(other.name) && node.equals(other.node);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + node.hashCode();
    }

    @Override
    public String toString() {
        return "NamedNode{name=" + name + ", node=" + node + "}";
    }
}
