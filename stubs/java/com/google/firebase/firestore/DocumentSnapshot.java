/*
 * Stand-in for Firestore's document snapshot (see FirebaseFirestore): a copy of one document's fields.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        return data.get(field);
    }

    /** The document's fields as an object of the given class (see DocumentMapper). */
    public <T> T toObject(Class<T> type) {
        return DocumentMapper.toObject(data, type);
    }
}
