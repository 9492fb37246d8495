/*
 * Library internal of Firebase Realtime Database (makes a node from plain data), written from RangeMerger:
 * null is the empty node, a map with ".sv" a server value, a map or a list a node with children (".priority" sets the priority, ".value" the
 * leaf value), a string, whole
 * number, other number or boolean a leaf.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class NodeFactory {
    private NodeFactory() {
    }

    public static Node create(Object value) {
        return create(value, EmptyNode.empty());
    }

    private static Node create(Object value, Node priority) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.containsKey(".priority")) {
                priority = create(map.get(".priority"), EmptyNode.empty());
            }
            if (map.containsKey(".sv")) {
                return new DeferredValueNode(map, priority);
            }
            if (map.containsKey(".value")) {
                return create(map.get(".value"), priority);
            }
            Node node = EmptyNode.empty();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = String.valueOf(e.getKey());
                if (!key.startsWith(".")) {
                    node = node.updateImmediateChild(ChildKey.fromString(key), create(e.getValue()));
                }
            }
            return node.updatePriority(priority);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            Node node = EmptyNode.empty();
            for (int i = 0; i < list.size(); i++) {
                node = node.updateImmediateChild(ChildKey.fromString(String.valueOf(i)), create(list.get(i)));
            }
            return node.updatePriority(priority);
        } else if (value == null) {
            return EmptyNode.empty();
        } else if (value instanceof String) {
            return new StringNode((String) value, priority);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return new LongNode(((Number) value).longValue(), priority);
        } else if (value instanceof Number) {
            return new DoubleNode(((Number) value).doubleValue(), priority);
        } else if (value instanceof Boolean) {
            return new BooleanValue((Boolean) value, priority);
        }
        throw new IllegalArgumentException("Failed to parse node with class " + value.getClass());
    }
}
