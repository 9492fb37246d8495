/*
 * Library internal of Firebase Realtime Database (a string leaf), written from KeyIndex and NodeFactory.
 */
package unnamed;

/**
 * A string leaf node: its value with a priority context. Equality and hash cover both, and strings
 * order by String.compareTo.
 */
public final class StringNode extends Value<StringNode> {
    private final String value;

    public StringNode(String value, Node context) {
        super(context);
        this.value = value;
    }

    @Override
    public StringNode withContext(Node context) {
        return new StringNode(value, context);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    protected Type getType() {
        return Type.String;
    }

    @Override
    protected int compareValue(StringNode other) {
        return value.compareTo(other.value);
    }

    @Override
    public String describe(Node.Format format) {
        return prefix(format) + "string:" + value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringNode && value.equals(((StringNode) o).value) && context.equals(((StringNode) o).context);
    }

    @Override
    public int hashCode() {
        return value.hashCode() + context.hashCode();
    }
}
