/*
 * Null checks: checkSet throws IllegalStateException naming the class, for example
 * "java.lang.String must be set"; checkNotNull defers to Objects.requireNonNull.
 */
package unnamed;

import java.util.Objects;

public final class ObjectChecks {
    public static <T> void checkSet(T obj, Class<T> clazz) {
        if (obj == null) {
            String valueName = clazz.getCanonicalName();
            throw new IllegalStateException(valueName + " must be set");
        }
    }

    public static <T> T checkNotNull(T obj) {
        return Objects.requireNonNull(obj);
    }

    public static <T> T checkNotNull(T obj, String message) {
        return Objects.requireNonNull(obj, message);
    }
}
