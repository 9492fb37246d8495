package unnamed;

public class PriorityNodes {

  public static ch3 nullPriority() {
    return vg3.A();
  }

  public static boolean isValidPriority(ch3 node) {
    return node.v().isEmpty()
        && (node.isEmpty()
            || (node instanceof ug3
                || node instanceof ih3
                || node instanceof tg3));
  }

  public static ch3 parsePriority(wd3 path, Object obj) {
    ch3 node2;
    ch3 node = dh3.a(obj);
    if ((node instanceof ah3)) {
      node2 = new ug3((double) ((Long) node.getValue()).longValue(), PriorityNodes.nullPriority());
    } else {
      node2 = node;
    }
    if (!isValidPriority(node2)) {
      throw new com.google.firebase.database.d(
          (path != null ? "Path '" + path + "'" : "Node")
              + " contains invalid priority: Must be a string, double, ServerValue, or null");
    }
    return node2;
  }

  public static ch3 toPriority(Object obj) {
    return parsePriority(null, obj);
  }
}
