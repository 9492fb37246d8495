/*
 * ListenComplete operation for a source and a path, and the constructor rejects any source whose
 * d() is true. d returns a new operation for the same source with the path from c.J(), or wd3.E()
 * when the path is empty, and never uses childKey.
 */
package unnamed;

public class ListenCompleteOperation extends ue3 {
    public ListenCompleteOperation(ve3 source, wd3 path) {
        super(ue3.a.ListenComplete, source, path);
        rf3.g(!source.d(), "Can't have a listen complete from a user source");
    }

    @Override
    public ue3 d(qg3 childKey) {
        if (this.c.isEmpty()) {
            return new ListenCompleteOperation(this.b, wd3.E());
        }
        return new ListenCompleteOperation(this.b, this.c.J());
    }

    @Override
    public String toString() {
        return String.format("ListenComplete { path=%s, source=%s }", new Object[]{a(), b()});
    }
}
