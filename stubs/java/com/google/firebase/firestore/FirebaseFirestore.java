/*
 * Stand-in for Cloud Firestore (Google's servers can't be had here): a small in-memory document
 * store for this process, with collections, documents and snapshot listeners, as the chat screens
 * use it. Listeners get the collection's current documents at once and again after each write,
 * on the main looper.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** collection path -> (document id -> fields), in insertion order. */
    private final Map<String, LinkedHashMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, List<EventListener<QuerySnapshot>>> listeners = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * The path is not checked in this stub, unlike Firestore, which throws
     * IllegalArgumentException for a collection path with an even number of segments.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized void write(String collectionPath, String id, Map<String, Object> data) {
        LinkedHashMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(collectionPath, docs);
        }
        docs.put(id, new HashMap<>(data));
        List<EventListener<QuerySnapshot>> ls = listeners.get(collectionPath);
        if (ls != null) {
            for (EventListener<QuerySnapshot> l : new ArrayList<>(ls)) {
                deliver(collectionPath, l);
            }
        }
    }

    synchronized ListenerRegistration listen(final String collectionPath, final EventListener<QuerySnapshot> listener) {
        List<EventListener<QuerySnapshot>> ls = listeners.get(collectionPath);
        if (ls == null) {
            ls = new ArrayList<>();
            listeners.put(collectionPath, ls);
        }
        ls.add(listener);
        deliver(collectionPath, listener);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (FirebaseFirestore.this) {
                    List<EventListener<QuerySnapshot>> current = listeners.get(collectionPath);
                    if (current != null) {
                        current.remove(listener);
                    }
                }
            }
        };
    }

    private void deliver(final String collectionPath, final EventListener<QuerySnapshot> listener) {
        final QuerySnapshot snapshot = snapshot(collectionPath);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseFirestore.this) {
                    List<EventListener<QuerySnapshot>> current = listeners.get(collectionPath);
                    if (current == null || !current.contains(listener)) {
                        return;
                    }
                }
                // The error argument is always null in this stub, while Firestore can hand a
                // FirebaseFirestoreException here instead of a snapshot, for example when
                // permission is denied.
                listener.onEvent(snapshot, null);
            }
        });
    }

    synchronized QuerySnapshot snapshot(String collectionPath) {
        List<DocumentSnapshot> docs = new ArrayList<>();
        LinkedHashMap<String, Map<String, Object>> stored = collections.get(collectionPath);
        if (stored != null) {
            for (Map.Entry<String, Map<String, Object>> e : stored.entrySet()) {
                docs.add(new DocumentSnapshot(e.getKey(), new HashMap<>(e.getValue())));
            }
        }
        return new QuerySnapshot(docs);
    }
}
