/*
 * Turns arbitrary values into priority nodes and checks them. A node qualifies when it has no
 * priority of its own and is either empty, a double, a string or a deferred value.
 */
package unnamed;

public class PriorityNodes {

  public static Node nullPriority() {
    return EmptyNode.empty();
  }

  public static boolean isValidPriority(Node node) {
    return node.getPriority().isEmpty()
        && (node.isEmpty()
            || (node instanceof DoubleNode
                || node instanceof StringNode
                || node instanceof DeferredValueNode));
  }

  public static Node parsePriority(Path2 path, Object obj) {
    Node priority;
    Node node = NodeFactory.create(obj);
    // Longs become doubles with a null priority, so integer priorities pass the check below.
    if ((node instanceof LongNode)) {
      priority = new DoubleNode((double) ((Long) node.getValue()).longValue(), PriorityNodes.nullPriority());
    } else {
      priority = node;
    }
    if (!isValidPriority(priority)) {
      // The message names the path when one is given; toPriority passes null, so its message
      // starts with "Node".
      throw new com.google.firebase.database.DatabaseException(
          (path != null ? "Path '" + path + "'" : "Node")
              + " contains invalid priority: Must be a string, double, ServerValue, or null");
    }
    return priority;
  }

  public static Node toPriority(Object obj) {
    return parsePriority(null, obj);
  }
}
