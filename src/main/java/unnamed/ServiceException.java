/*
 * A FormattedArgumentException built from a Localizable, adding no behavior of its own.
 */
package unnamed;

import org.apache.commons.math3.exception.util.Localizable;

public class ServiceException extends FormattedArgumentException {

    private static final long serialVersionUID = -3629324471511904459L;

    public ServiceException(Localizable key) {
        super(key);
    }
}
