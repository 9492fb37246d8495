/*
 * Library internal of protobuf-javalite (its list of strings kept in their raw byte form until read),
 * written from LazyStringArrayList and StringSetWrapper: only the members they implement and call.
 */
package unnamed;

import com.google.protobuf.ByteString;

import java.util.List;

interface LazyStringList extends List {
    Object getRaw(int index);

    void addByteString(ByteString element);

    List<?> asUnmodifiableList();

    LazyStringList getUnmodifiableView();
}
