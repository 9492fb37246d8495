/*
 * Merge operation at a path that carries a tree of child writes. getChildNode narrows it to the
 * part that applies under one child key.
 */
package unnamed;

public class MergeNode extends Operation {
    private final WriteTree children;

    public MergeNode(OperationSource source, Path2 path, WriteTree tree) {
        super(Operation.Kind.Merge, source, path);
        this.children = tree;
    }

    @Override
    public Operation operationForChild(ChildKey child) {
        Operation result;
        // At the merge root, the child's subtree decides the result: no writes gives null, a value
        // at its root becomes an Overwrite, and anything else a smaller Merge.
        if (this.path.isEmpty()) {
            WriteTree childTree = this.children.childTree(new Path2(child));
            if (childTree.isEmpty()) {
                result = null;
            } else if (childTree.getRootValue() != null) {
                result = new Overwrite(this.source, Path2.getEmptyPath(), childTree.getRootValue());
            } else {
                result = new MergeNode(this.source, Path2.getEmptyPath(), childTree);
            }
        } else {
            // Above the root, only the child at the front of the path continues, with the path
            // shortened by one key and the same tree kept.
            if (!this.path.getFront().equals(child)) {
                return null;
            }
            result = new MergeNode(this.source, this.path.popFront(), this.children);
        }
        return result;
    }

    public WriteTree getChildren() {
        return this.children;
    }

    @Override
    public String toString() {
        return String.format("Merge { path=%s, source=%s, children=%s }", this.getPath(), this.getSource(), this.children);
    }
}
