/*
 * Stand-in for Firestore's collection reference (see FirebaseFirestore): names a collection of the
 * in-memory store.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class CollectionReference {

    private final FirebaseFirestore store;
    private final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(store, path, documentPath);
    }

    /** Stores the fields as a new document under a generated id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference ref = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        store.write(path, ref.getId(), data);
        return Tasks.forResult(ref);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return store.listen(path, listener);
    }

    /** Reads the collection's documents once. */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(store.snapshot(path));
    }
}
