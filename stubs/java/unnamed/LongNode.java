/*
 * Library internal of Firebase Realtime Database (a whole-number leaf), written from PriorityNodes: NodeFactory makes
 * one of each integral number; it sorts among the numbers by value.
 */
package unnamed;

public final class LongNode extends Value<LongNode> {
    private final long value;

    public LongNode(Long value, Node context) {
        super(context);
        this.value = value;
    }

    @Override
    public LongNode withContext(Node context) {
        return new LongNode(value, context);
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
    protected int compareValue(LongNode other) {
        return Long.compare(value, other.value);
    }

    @Override
    public String describe(Node.Format format) {
        return prefix(format) + "number:" + value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongNode && value == ((LongNode) o).value && context.equals(((LongNode) o).context);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value) + context.hashCode();
    }
}
