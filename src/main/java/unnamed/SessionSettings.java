/*
 * Setters over fields inherited from rd3. The data source and callback are stored without locking,
 * while the app, the enabled flag and the session id are written under the object's lock.
 * setEnabled and setSessionId call a() before writing, and the session id must be a non-null,
 * non-empty string.
 */
package unnamed;

public class SessionSettings extends rd3
{

    public void setDataSource(je3 dataSource) {
        d = dataSource;
    }

    public void setCallback(je3 callback) {
        c = callback;
    }

    public synchronized void setFirebaseApp(com.google.firebase.h app) {
        l = app;
    }

    public synchronized void setEnabled(boolean flag) {
        a();
        j = flag;
    }

    public synchronized void setSessionId(String s) {
        a();
        if (s != null && !s.isEmpty()) {
            f = s;
            return;
        } else {
            throw new IllegalArgumentException("Session identifier is not allowed to be empty or null!");
        }
    }
}
