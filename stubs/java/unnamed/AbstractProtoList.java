/*
 * Library internal of protobuf-javalite (its package-private base of the mutable repeated-field lists),
 * written from its subclass LazyStringArrayList: a list that can be frozen; every change first checks it
 * may still change.
 */
package unnamed;

import com.google.protobuf.Internal;

import java.util.AbstractList;

abstract class AbstractProtoList<E> extends AbstractList<E> implements Internal.ProtobufList<E> {
    private boolean isMutable = true;

    @Override
    public final void makeImmutable() {
        isMutable = false;
    }

    @Override
    public boolean isModifiable() {
        return isMutable;
    }

    protected void ensureIsMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }
}
