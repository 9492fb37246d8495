/*
 * An IllegalArgumentException whose plain and localized messages both come from a MessageFormatter
 * filled from a MessageKey and its arguments.
 */
package unnamed;

public class FormattedArgumentException extends java.lang.IllegalArgumentException{
    private static final long serialVersionUID = -6024911025449780478L;
    /**
     * Field initializers run before the constructor body, so the formatter already exists when
     * init is called.
     */
    private final MessageFormatter formatter = new MessageFormatter(this);

    public FormattedArgumentException(MessageKey key, Object... value) {
        this.formatter.init(key, value);
    }

    @Override
    public String getLocalizedMessage() {
        return this.formatter.localizedMessage();
    }

    @Override
    public String getMessage() {
        return this.formatter.message();
    }
}
