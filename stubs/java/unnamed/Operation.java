/*
 * Library internal of Firebase Realtime Database (a change applied to the local data tree), written from
 * its subclasses: a kind, a source and the path it applies at; operationForChild gives the part of it that
 * applies below one child, or null when nothing does.
 */
package unnamed;

public abstract class Operation {
    public enum Kind {
        Overwrite,
        Merge,
        AckUserWrite,
        ListenComplete
    }

    protected final Kind type;
    protected final OperationSource source;
    protected final Path2 path;

    protected Operation(Kind type, OperationSource source, Path2 path) {
        this.type = type;
        this.source = source;
        this.path = path;
    }

    public Path2 getPath() {
        return path;
    }

    public OperationSource getSource() {
        return source;
    }

    public Kind getType() {
        return type;
    }

    public abstract Operation operationForChild(ChildKey childKey);
}
