/*
 * ListenComplete operation for a source and a path, and the constructor rejects any source whose
 * isFromUser() is true. operationForChild returns a new operation for the same source with the path
 * from popFront(), or getEmptyPath() when the path is empty, and never uses childKey.
 */
package unnamed;

public class ListenCompleteOperation extends Operation {
    public ListenCompleteOperation(OperationSource source, Path2 path) {
        super(Operation.Kind.ListenComplete, source, path);
        Preconditions2.checkArgument(!source.isFromUser(), "Can't have a listen complete from a user source");
    }

    @Override
    public Operation operationForChild(ChildKey childKey) {
        if (this.path.isEmpty()) {
            return new ListenCompleteOperation(this.source, Path2.getEmptyPath());
        }
        return new ListenCompleteOperation(this.source, this.path.popFront());
    }

    @Override
    public String toString() {
        return String.format("ListenComplete { path=%s, source=%s }", new Object[]{getPath(), getSource()});
    }
}
