/*
 * Library internal of Firebase Realtime Database (a number leaf), written from NodeFactory: numbers are
 * held as doubles.
 */
package unnamed;

public final class DoubleNode extends Value<DoubleNode> {
    private final Double value;

    public DoubleNode(Double value, Node context) {
        super(context);
        this.value = value;
    }

    @Override
    public DoubleNode withContext(Node context) {
        return new DoubleNode(value, context);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    protected Type getType() {
        return Type.Number;
    }

    @Override
    protected int compareValue(DoubleNode other) {
        return value.compareTo(other.value);
    }

    @Override
    public String describe(Node.Format format) {
        return prefix(format) + "number:" + value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleNode && value.equals(((DoubleNode) o).value) && context.equals(((DoubleNode) o).context);
    }

    @Override
    public int hashCode() {
        return value.hashCode() + context.hashCode();
    }
}
