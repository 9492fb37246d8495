/*
 * Acknowledges a user write at a path, carrying a tree of affected paths and a revert flag.
 * operationForChild narrows the operation one path segment at a time so it can be passed down a
 * tree of children.
 */
package unnamed;

public class AckUserWriteOperation extends Operation {
    private final PathTree<Boolean> affectedTree;
    private final boolean revert;

    public AckUserWriteOperation(Path2 path, PathTree<Boolean> affectedTree, boolean revert) {
        super(Operation.Kind.AckUserWrite, OperationSource.USER, path);
        this.affectedTree = affectedTree;
        this.revert = revert;
    }

    @Override
    public Operation operationForChild(ChildKey childName) {
        // While the path is not empty, the child must be the path's first segment, and the result
        // keeps the rest of the path; a path a/b asked for child a gives an operation at b.
        if (!path.isEmpty()) {
            Preconditions2.checkArgument(path.getFront().equals(childName),
                    "operationForChild called for unrelated child.");
            return new AckUserWriteOperation(path.popFront(), affectedTree, revert);
        } else if (affectedTree.getValue() != null) {
            Preconditions2.checkArgument(
                    affectedTree.getChildren().isEmpty(), "affectedTree should not have overlapping affected paths.");
            // All child locations are affected as well; just return same operation.
            return this;
        } else {
            // With an empty path and no root value, the child gets only its own subtree of
            // affected paths, still at an empty path.
            PathTree<Boolean> childTree = affectedTree.subtree(new Path2(childName));
            return new AckUserWriteOperation(Path2.getEmptyPath(), childTree, revert);
        }
    }

    public PathTree<Boolean> getAffectedTree() {
        return affectedTree;
    }

    public boolean isRevert() {
        return revert;
    }

    @Override
    public String toString() {
        return String.format("AckUserWrite { path=%s, revert=%s, affectedTree=%s }", getPath(), revert,
                affectedTree);
    }
}
