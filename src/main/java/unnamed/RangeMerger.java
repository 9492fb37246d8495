package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds a range merge and applies it to a node.
 */
public class RangeMerger {

    private final Path2 exclusiveStart;
    private final Path2 inclusiveEnd;
    private final Node snap;

    /**
     * @param merge The range merge to apply
     */
    public RangeMerger(SignInData merge) {
        List<String> startKeys = merge.getProviderIds();
        this.exclusiveStart = startKeys != null ? new Path2(startKeys) : null;
        List<String> endKeys = merge.getScopes();
        this.inclusiveEnd = endKeys != null ? new Path2(endKeys) : null;
        this.snap = NodeFactory.create(merge.getExtras());
    }

    private Node mergeRange(Path2 relativePath, Node oldNode, Node updateNode) {
        int cmp = this.exclusiveStart == null ? 1 : relativePath.compareTo(this.exclusiveStart);
        int cmp2 = this.inclusiveEnd == null ? -1 : relativePath.compareTo(this.inclusiveEnd);
        boolean startInside = this.exclusiveStart != null && relativePath.contains(this.exclusiveStart);
        boolean endInside = this.inclusiveEnd != null && relativePath.contains(this.inclusiveEnd);

        if (cmp > 0 && cmp2 < 0 && !endInside) {
            // This child is completely inside this range
            return updateNode;
        } else if (cmp > 0 && endInside && updateNode.isLeafNode()) {
            return updateNode;
        } else if (cmp > 0 && cmp2 == 0) {
            // The child node is now affected. This happens when the inclusive end
            // is a child path and has a value set at that child path.
            Preconditions2.check(endInside);
            Preconditions2.check(!updateNode.isLeafNode());
            if (oldNode.isLeafNode()) {
                // There is no longer anything to merge, delete everything
                return EmptyNode.empty();
            } else {
                // Keep the old tree
                return oldNode;
            }
        } else if (startInside || endInside) {
            // The child is at or below one of the bounds of the range, so the merge
            // has to go down into the children of both the old and the update node.

            // Collect the child keys of the old node
            Set<ChildKey> keys = new HashSet<ChildKey>();
            for (NamedNode entry : oldNode) {
                keys.add(entry.getName());
            }

            // Add the child keys of the update node
            for (NamedNode entry : updateNode) {
                keys.add(entry.getName());
            }
            List<ChildKey> allChildPaths = new ArrayList<ChildKey>(keys.size() + 1);
            allChildPaths.addAll(keys);

            if (!updateNode.getPriority().isEmpty() || !oldNode.getPriority().isEmpty()) {
                allChildPaths.add(ChildKey.priorityKey());
            }
            Node newNode = oldNode;
            for (ChildKey key : allChildPaths) {
                Node relativeOldNode = oldNode.getImmediateChild(key);
                Node relativeUpdateNode = updateNode.getImmediateChild(key);
                Node childNode = mergeRange(relativePath.child(key),
                        relativeOldNode,
                        relativeUpdateNode);
                // Make sure to only set the node if it was updated
                if (childNode != relativeOldNode) {
                    newNode = newNode.updateImmediateChild(key, childNode);
                }
            }
            return newNode;
        } else {
            // If we get here we are either disjoint from the range (cmp < 0 or cmp2 > 0) and can just keep
            // the old node, or we are directly equal to one of the endpoints, in which case we keep the old
            // node since the range is exclusive.
            Preconditions2.check(cmp2 > 0 || cmp <= 0);
            return oldNode;
        }
    }

    /**
     * Merges all child paths of the given node above the range.
     *
     * @param node The node to merge all children into
     * @return The node with the range merge applied
     */
    public Node merge(Node node) {
        return mergeRange(Path2.getEmptyPath(), node, this.snap);
    }

    @Override
    public String toString() {
        return "RangeMerge{" +
                "optExclusiveStart=" + this.exclusiveStart +
                ", optInclusiveEnd=" + this.inclusiveEnd +
                ", snap=" + this.snap +
                '}';
    }
}
