/*
 * Stand-in for Firestore's document reference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore store;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore store, String collectionPath, String id) {
        this.store = store;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(store, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    /** Replaces the document's fields. */
    public Task<Void> set(Map<String, Object> data) {
        store.write(collectionPath, id, data);
        return Tasks.forResult(null);
    }

    /** Replaces the document's fields with the properties of a plain object. */
    public Task<Void> set(Object data) {
        return set(DocumentMapper.toMap(data));
    }
}
