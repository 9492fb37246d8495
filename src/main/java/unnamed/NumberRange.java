/*
 * A Range over Number bounds and a value, passing all four arguments unchanged to Range.
 */
package unnamed;

import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.exception.util.Localizable;

public class NumberRange extends OutOfRangeException {

    private static final long serialVersionUID = 111601815794403609L;

    public NumberRange(Localizable MessageKey, Number minimum, Number maximum, Number value) {
        super(MessageKey, minimum, maximum, value);
    }

}
