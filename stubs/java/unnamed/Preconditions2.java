/*
 * Library internal of Firebase Realtime Database (its internal assertions), written from the database
 * pieces: a false condition is a fault of the library and throws.
 */
package unnamed;

public final class Preconditions2 {
    private Preconditions2() {
    }

    public static void check(boolean condition) {
        checkArgument(condition, "");
    }

    public static void checkArgument(boolean condition) {
        checkArgument(condition, "");
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError("hardAssert failed: " + message);
        }
    }
}
