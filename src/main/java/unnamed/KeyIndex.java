package unnamed;

public class KeyIndex extends NodeIndex {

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
    public boolean matches(DataNode node) {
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
    public int compare(KeyedNode one, KeyedNode two) {
        int cmp = one.getKey().compareTo(two.getKey());
        return cmp;
    }

    @Override
    public KeyedNode createBundle(NodeKey name, DataNode node) {
        Preconditions2.check(node instanceof StringValueNode);
        return new KeyedNode(NodeKey.fromString((String) node.getValue()), EmptyValueNode.instance());
    }

    @Override
    public KeyedNode getDefault() {
        return KeyedNode.defaultNode();
    }

    @Override
    public String toString() {
        return "KeyIndex";
    }

}
