/*
 * Library internal of Firebase Realtime Database (a server value such as {".sv": "timestamp"} that the server fills
 * in), written from PriorityNodes: NodeFactory makes one of a map with a ".sv" key; it sorts before the other leaves.
 */
package unnamed;

import java.util.Map;

public final class DeferredValueNode extends Value<DeferredValueNode> {
    private final Map<?, ?> value;

    public DeferredValueNode(Map<?, ?> value, Node context) {
        super(context);
        this.value = value;
    }

    @Override
    public DeferredValueNode withContext(Node context) {
        return new DeferredValueNode(value, context);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    protected Type getType() {
        return Type.DeferredValue;
    }

    @Override
    protected int compareValue(DeferredValueNode other) {
        return 0;
    }

    @Override
    public String describe(Node.Format format) {
        return prefix(format) + "deferredValue:" + value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredValueNode && value.equals(((DeferredValueNode) o).value)
                && context.equals(((DeferredValueNode) o).context);
    }

    @Override
    public int hashCode() {
        return value.hashCode() + context.hashCode();
    }
}
