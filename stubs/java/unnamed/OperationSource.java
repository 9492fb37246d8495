/*
 * Library internal of Firebase Realtime Database (where a tree operation comes from), written from the
 * operation pieces: the user's own writes or the server.
 */
package unnamed;

public final class OperationSource {
    public static final OperationSource USER = new OperationSource(true);
    public static final OperationSource SERVER = new OperationSource(false);

    private final boolean fromUser;

    private OperationSource(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public boolean isFromServer() {
        return !fromUser;
    }

    @Override
    public String toString() {
        return "OperationSource{source=" + (fromUser ? "User" : "Server") + "}";
    }
}
