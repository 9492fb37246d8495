/*
 * Stand-in for the Firebase Realtime Database (Google's service cannot be reached here): one
 * in-memory tree for the process (and one more for each other database URL), reached through
 * references, whose value listeners hear the current value and every later change.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static final Map<String, FirebaseDatabase> instancesByUrl = new HashMap<>();
    /** path ("users/42") → value stored there. */
    final Map<String, Object> values = new ConcurrentHashMap<>();
    /** The value listeners, each with the path it listens at. */
    final List<Map.Entry<String, ValueEventListener>> listeners = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        return instancesByUrl.computeIfAbsent(url, u -> new FirebaseDatabase());
    }

    /** The tree lives in memory for the life of the process; there is no disk copy to turn on. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** The value at path: what is stored there, or the map of what is stored below it. */
    Object valueAt(String path) {
        String prefix = path.isEmpty() ? "" : path + "/";
        Map<String, Object> tree = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getKey().isEmpty() || !entry.getKey().startsWith(prefix)) {
                continue;
            }
            String[] keys = entry.getKey().substring(prefix.length()).split("/");
            Map<String, Object> node = tree;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    node.put(keys[i], child);
                }
                //noinspection unchecked
                node = (Map<String, Object>) child;
            }
            node.put(keys[keys.length - 1], entry.getValue());
        }
        return tree.isEmpty() ? values.get(path) : tree;
    }

    /** Hands the current value to a listener at path, on the main thread as the service does. */
    void dispatch(String path, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(valueAt(path))));
    }

    /** Tells each listener at, above or below the changed path its new value. */
    void changed(String path) {
        for (Map.Entry<String, ValueEventListener> entry : listeners) {
            String at = entry.getKey();
            if (at.isEmpty() || at.equals(path) || path.startsWith(at + "/") || at.startsWith(path + "/")) {
                dispatch(at, entry.getValue());
            }
        }
    }
}
