/*
 * A FormattedArgumentException built from a MessageKey, adding no behavior of its own.
 */
package unnamed;

public class ServiceException extends FormattedArgumentException {

    private static final long serialVersionUID = -3629324471511904459L;

    public ServiceException(MessageKey key) {
        super(key);
    }
}
