/*
 * An unchecked exception that carries a message and the cause it wraps.
 */
package unnamed;

public class WrappedException extends RuntimeException {

    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
