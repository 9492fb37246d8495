/*
 * Stand-in for Firestore's query snapshot (see FirebaseFirestore): the documents of a collection.
 */
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot implements Iterable<DocumentSnapshot> {

    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    @Override
    public java.util.Iterator<DocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
