/*
 * Finds the sun.misc.Unsafe instance by reading each static field of Unsafe reflectively,
 * returning the first field that holds one, or null if none does. run does the same, so the lookup
 * can go to AccessController.doPrivileged.
 */
package unnamed;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

final class UnsafeLocator implements PrivilegedExceptionAction {
    @SuppressWarnings("unchecked")
    public static final sun.misc.Unsafe getUnsafe() throws Exception {
        Field[] fields = sun.misc.Unsafe.class.getDeclaredFields();
        for (final java.lang.reflect.Field f : fields) {
            f.setAccessible(true);
            final Object o = f.get(null);
            if (sun.misc.Unsafe.class.isInstance(o))
                return sun.misc.Unsafe.class.cast(o);
        }
        return null;
    }

    @Override
    public final Object run()
            throws Exception {
        return getUnsafe();
    }
}
