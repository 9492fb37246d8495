/*
 * Wraps a Node with an Index and lazily builds a sorted set of its children under that index, so
 * that iteration and first, last and predecessor lookups follow the index order. buildIndex fills
 * indexedChildren on first use. The shared EMPTY set marks the case where the index adds no order:
 * the KeyIndex, or a node with no child on which the index is defined. In that case every reader
 * falls back to the node's own child order. Updates return new instances and carry an
 * already-built set forward, patching it rather than rebuilding it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class holds an IndexedSet of a (key, NamedNode) pairs, ordered using the order defined by its
 * index.
 */
public class IndexedNode implements Iterable<NamedNode> {

  /**
   * Sentinel meaning that readers use the node's own child order instead of a sorted copy.
   */
  private static final ImmutableSortedSet<NamedNode> EMPTY =
      new ImmutableSortedSet<>(Collections.emptyList(), null);

  private final Index index;
  private final Node node;
  /**
   * Null until buildIndex runs; after that it is either EMPTY or a set sorted by index.
   */
  private ImmutableSortedSet<NamedNode> indexedChildren;

  private IndexedNode(Node node, Index index) {
    this.index = index;
    this.node = node;
    this.indexedChildren = null;
  }

  private IndexedNode(Node node, Index index, ImmutableSortedSet<NamedNode> indexedChildren) {
    this.index = index;
    this.node = node;
    this.indexedChildren = indexedChildren;
  }

  private void buildIndex() {
    // The set is built at most once per instance, and later calls keep the cached result.
    if (this.indexedChildren == null) {
      // Under the key index the node's own order already matches, so no copy is made.
      if (index.equals(KeyIndex.getInstance())) {
        this.indexedChildren = EMPTY;
      } else {
        List<NamedNode> namedNodes = new ArrayList<>();
        boolean sawIndexedValue = false;
        for (NamedNode child : this.node) {
          // The flag turns true on the first child covered by the index and stays true. For
          // example, children a (not covered) and b (covered) give true and a sorted set holding
          // both.
          sawIndexedValue = sawIndexedValue || index.isDefinedOn(child.getNode());
          namedNodes.add(new NamedNode(child.getName(), child.getNode()));
        }

        if (sawIndexedValue) {
          this.indexedChildren = new ImmutableSortedSet<>(namedNodes, index);
        } else {
          this.indexedChildren = EMPTY;
        }
      }
    }
  }

  /**
   * Defaults to the priority index.
   */
  public static IndexedNode fromNode(Node node) {
    return new IndexedNode(node, PriorityIndex.getInstance());
  }

  public static IndexedNode fromNodeWithIndex(Node node, Index index) {
    return new IndexedNode(node, index);
  }

  public Iterator<NamedNode> reverseIterator() {
    buildIndex();
    // In the fallback case the node iterates its own children in reverse.
    if (com.google.android.gms.common.internal.Objects.equal(this.indexedChildren, EMPTY)) {
      return node.reverseIterator();
    }
    return this.indexedChildren.reverseIterator();
  }

  public NamedNode getFirstEntry() {
    // Only a ChildrenNode has first and last child keys, so any other node yields null.
    if (!(node instanceof ChildrenNode)) {
      return null;
    }
    buildIndex();
    if (com.google.android.gms.common.internal.Objects.equal(this.indexedChildren, EMPTY)) {
      ChildKey firstEntry = ((ChildrenNode) node).getFirstChildKey();
      return new NamedNode(firstEntry, node.getImmediateChild(firstEntry));
    }
    return this.indexedChildren.getMinEntry();
  }

  @Override
  public Iterator<NamedNode> iterator() {
    buildIndex();
    if (com.google.android.gms.common.internal.Objects.equal(this.indexedChildren, EMPTY)) {
      return node.iterator();
    }

    return this.indexedChildren.iterator();
  }

  public NamedNode getLastEntry() {
    if (!(node instanceof ChildrenNode)) {
      return null;
    }
    buildIndex();
    if (com.google.android.gms.common.internal.Objects.equal(this.indexedChildren, EMPTY)) {
      ChildKey lastKey = ((ChildrenNode) node).getLastChildKey();
      return new NamedNode(lastKey, node.getImmediateChild(lastKey));
    }
    return this.indexedChildren.getMaxEntry();
  }

  public Node getNode() {
    return node;
  }

  public ChildKey getChildKey(ChildKey prevChildKey, Node child, Index index) {
    // A KeyIndex instance accepts any requested index. Otherwise the requested index must equal
    // this instance's index, or an IllegalArgumentException is thrown.
    if (!this.index.equals(KeyIndex.getInstance()) && !this.index.equals(index)) {
      throw new IllegalArgumentException("Index not available in IndexedNode!");
    }

    buildIndex();
    if (com.google.android.gms.common.internal.Objects.equal(this.indexedChildren, EMPTY)) {
      return node.getPredecessorChildKey(prevChildKey);
    }

    // Looks up the entry by the pair (prevChildKey, child) so the set can place it by its index
    // position. The result is null when that entry has no predecessor.
    NamedNode namedNode = this.indexedChildren.getPredecessorEntry(new NamedNode(prevChildKey, child));
    return namedNode != null ? namedNode.getName() : null;
  }

  public boolean isIndexedBy(Index index) {
    // Uses identity comparison, unlike the equals check in getChildKey.
    return this.index == index;
  }

  public IndexedNode updateChild(ChildKey childKey, Node newChildNode) {
    Node newNode = node.updateImmediateChild(childKey, newChildNode);
    // Keep the empty index while the new child is not covered by the index.
    if (com.google.android.gms.common.internal.Objects.equal(this.indexedChildren, EMPTY) && !index.isDefinedOn(newChildNode)) {
      return new IndexedNode(newNode, index, EMPTY);
    } else if (indexedChildren != null && !com.google.android.gms.common.internal.Objects.equal(this.indexedChildren, EMPTY)) {
      // An already-built set is patched here. The old entry is removed using the child value from
      // before the update, and the new one is inserted unless it is empty, which models a
      // deletion.
      Node oldChild = node.getImmediateChild(childKey);
      ImmutableSortedSet<NamedNode> newIndexedChildren = this.indexedChildren.remove(
          new NamedNode(childKey, oldChild));
      if (!newChildNode.isEmpty()) {
        newIndexedChildren = newIndexedChildren.insert(new NamedNode(childKey, newChildNode));
      }

      return new IndexedNode(newNode, index, newIndexedChildren);
    } else {
      // Leaves the set unbuilt, so it is rebuilt lazily from newNode. This covers a set that was
      // never built, and an EMPTY set whose new child is covered by the index.
      return new IndexedNode(newNode, index, null);
    }
  }

  public IndexedNode withNode(Node newNode) {
    // The new node comes from updatePriority on the current node, and the child set is reused as
    // it is.
    return new IndexedNode(node.updatePriority(newNode), index, indexedChildren);
  }
}
