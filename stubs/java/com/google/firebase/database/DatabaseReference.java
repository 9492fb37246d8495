/*
 * Stand-in for a Realtime Database reference: a path in the in-memory tree of FirebaseDatabase.
 * setValue replaces what is stored at the path and below it, and tells the value listeners.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        database.values.keySet().removeIf(p -> p.equals(path) || p.startsWith(path + "/"));
        if (value != null) {
            database.values.put(path, value);
        }
        database.changed(path);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.add(new java.util.AbstractMap.SimpleEntry<>(path, listener));
        database.dispatch(path, listener);
        return listener;
    }
}
