/*
 * A Range over Number bounds and a value, passing all four arguments unchanged to Range.
 */
package unnamed;

public class NumberRange extends Range {

    private static final long serialVersionUID = 111601815794403609L;

    public NumberRange(MessageKey MessageKey, Number minimum, Number maximum, Number value) {
        super(MessageKey, minimum, maximum, value);
    }

}
