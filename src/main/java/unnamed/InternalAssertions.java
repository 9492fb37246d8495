/*
 * Assertion helpers that throw AssertionError with a message built by String.format and prefixed
 * with a fixed failure marker.
 */
package unnamed;

public class InternalAssertions {

    /**
     * Declared to return AssertionError but always throws, so a caller can write throw fail(...)
     * where the compiler needs a throw.
     */
    static public AssertionError fail(String message, Object...args) {
        throw new AssertionError(formatMessage(message, args));
    }

    static public AssertionError failWithCause(Throwable cause, String message, Object...args) {
        throw new AssertionError(formatMessage(message, args), cause);
    }

    private static String formatMessage(String message, Object... args) {
        return "INTERNAL ASSERTION FAILED: " + String.format(message, args);
    }

    static public void assertTrue(boolean condition, String message, Object...messageArgs) {
        if (!condition) {
            fail(message, messageArgs);
        }
    }
}
