/*
 * An IllegalArgumentException whose plain and localized messages both come from an ExceptionContext
 * filled from a Localizable and its arguments.
 */
package unnamed;

import org.apache.commons.math3.exception.util.ExceptionContext;
import org.apache.commons.math3.exception.util.Localizable;

public class FormattedArgumentException extends java.lang.IllegalArgumentException{
    private static final long serialVersionUID = -6024911025449780478L;
    /**
     * Field initializers run before the constructor body, so the formatter already exists when
     * addMessage is called.
     */
    private final ExceptionContext formatter = new ExceptionContext(this);

    public FormattedArgumentException(Localizable key, Object... value) {
        this.formatter.addMessage(key, value);
    }

    @Override
    public String getLocalizedMessage() {
        return this.formatter.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return this.formatter.getMessage();
    }
}
