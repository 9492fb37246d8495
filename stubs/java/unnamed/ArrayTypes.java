/*
 * Stand-in for Moshi's package-private array component lookup that ArrayJsonAdapter's factory
 * calls: the component type of an array class or generic array type, else null.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

final class ArrayTypes {
    private ArrayTypes() {
    }

    static Type arrayComponentType(Type type) {
        if (type instanceof GenericArrayType) {
            return ((GenericArrayType) type).getGenericComponentType();
        } else if (type instanceof Class) {
            return ((Class<?>) type).getComponentType();
        }
        return null;
    }
}
