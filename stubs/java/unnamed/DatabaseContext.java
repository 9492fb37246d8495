/*
 * Library internal of Firebase Realtime Database (the context a database config fills in before the database uses
 * it), written from SessionSettings: the two token providers, the session persistence key and flag and the app; once
 * frozen it refuses changes.
 */
package unnamed;

import com.google.firebase.FirebaseApp;

public class DatabaseContext {
    protected DatabaseTokenProvider authTokenProvider;
    protected DatabaseTokenProvider appCheckTokenProvider;
    protected String persistenceKey;
    protected boolean persistenceEnabled;
    protected FirebaseApp firebaseApp;
    private boolean frozen;

    public synchronized void freeze() {
        frozen = true;
    }

    public synchronized boolean isFrozen() {
        return frozen;
    }

    protected void assertUnfrozen() {
        if (isFrozen()) {
            throw new IllegalStateException("Modifications to DatabaseConfig objects must occur before they are in use");
        }
    }
}
