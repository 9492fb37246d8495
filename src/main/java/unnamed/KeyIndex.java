/*
 * Orders child nodes by their names and serves as a single shared index instance. Every node
 * counts as indexed, and all KeyIndex objects compare equal with a fixed hash. createBundle turns
 * a string node's value into a child key paired with an empty node.
 */
package unnamed;

public class KeyIndex extends Index {

    private static final KeyIndex INSTANCE = new KeyIndex();

    private KeyIndex() {
    }

    public static KeyIndex getInstance() {
        return INSTANCE;
    }

    @Override
    public String getSuffix() {
        return ".key";
    }

    @Override
    public boolean isDefinedOn(Node node) {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyIndex;
    }

    @Override
    public int hashCode() {
        return 37;
    }

    @Override
    public int compare(NamedNode one, NamedNode two) {
        return one.getName().compareTo(two.getName());
    }

    @Override
    public NamedNode createBundle(ChildKey name, Node node) {
        // Fails the precondition unless the node holds a string, since its value is cast to String
        // to build the key.
        Preconditions2.check(node instanceof StringNode);
        return new NamedNode(ChildKey.fromString((String) node.getValue()), EmptyNode.empty());
    }

    @Override
    public NamedNode getDefault() {
        // The maximum node is used as the default bound.
        return NamedNode.getMaxNode();
    }

    @Override
    public String toString() {
        return "KeyIndex";
    }

}
