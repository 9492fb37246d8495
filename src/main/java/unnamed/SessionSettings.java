/*
 * Setters over fields inherited from DatabaseContext. The data source and callback are stored without locking,
 * while the app, the enabled flag and the session id are written under the object's lock.
 * setEnabled and setSessionId call assertUnfrozen() before writing, and the session id must be a non-null,
 * non-empty string.
 */
package unnamed;

public class SessionSettings extends DatabaseContext
{

    public void setDataSource(DatabaseTokenProvider dataSource) {
        appCheckTokenProvider = dataSource;
    }

    public void setCallback(DatabaseTokenProvider callback) {
        authTokenProvider = callback;
    }

    public synchronized void setFirebaseApp(com.google.firebase.FirebaseApp app) {
        firebaseApp = app;
    }

    public synchronized void setEnabled(boolean flag) {
        assertUnfrozen();
        persistenceEnabled = flag;
    }

    public synchronized void setSessionId(String s) {
        assertUnfrozen();
        if (s != null && !s.isEmpty()) {
            persistenceKey = s;
            return;
        } else {
            throw new IllegalArgumentException("Session identifier is not allowed to be empty or null!");
        }
    }
}
