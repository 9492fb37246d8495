/*
 * Immutable JavaScript-style number wrapping a Double, with NaN standing in for null. toJsString
 * renders NaN and signed Infinity, plain decimals for exponents from -6 to 20, and e-notation
 * outside that range. toString, equality and the toString method call all go through the same
 * value.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

public final class NumberValue2 implements JsValue {

    private final Double value;

    public NumberValue2(Double value) {
        // A null input becomes NaN, so value is never null and the other methods can safely unbox
        // it.
        if (value == null) {
            this.value = Double.NaN;
            return;
        }
        this.value = value;
    }

    @Override
    public final String toJsString() {
        if (Double.isNaN(this.value)) {
            return "NaN";
        }
        if (Double.isInfinite(this.value)) {
            if (this.value > 0.0D) {
                return "Infinity";
            }
            return "-Infinity";
        }
        BigDecimal decimal = BigDecimal.valueOf(this.value).stripTrailingZeros();
        NumberFormat format = new DecimalFormat("0E0");
        format.setRoundingMode(RoundingMode.HALF_UP);
        // For 1e-7 the stripped decimal is 1E-7, with precision 1, so no fraction digits are
        // forced. The format gives 1E-7, the exponent -7 lies outside the plain range, and the
        // result is 1e-7.
        int precision = decimal.precision();

        format.setMinimumFractionDigits(precision - 1);
        String text = format.format(decimal);
        int index = text.indexOf("E");
        if (index <= 0) {
            return text;
        }
        int exponent = Integer.parseInt(text.substring(index + 1));
        // Plain notation inside the JavaScript range, exponent notation outside it
        if ((exponent < 0 && exponent > -7) || (exponent >= 0 && exponent < 21)) {
            text = decimal.toPlainString();
        } else {
            text = text.replace("E-", "e-").replace("E", "e+");
        }
        return text;
    }

    @Override
    public final Boolean toBoolean() {
        // Falsy exactly for NaN and both zeros, as in JavaScript.
        return !Double.isNaN(value) && value != 0.0;
    }

    @Override
    public final Double getValue() {
        return value;
    }

    @Override
    public final boolean equals(Object other) {
        boolean b = true;
        if (other == this) {
            return b;
        }
        if (!(other instanceof NumberValue2)) {
            return false;
        }
        NumberValue2 otherValue = (NumberValue2) other;

        // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
        b = value.equals(otherValue.value);
        return b;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final Iterator<JsValue> iterator() {
        return null;
    }

    @Override
    public final JsValue copy() {
        return new NumberValue2(value);
    }

    @Override
    public final JsValue callMethod(String name, JsScope scope, List<JsValue> args) {
        // Only toString is callable, and scope and args are ignored. Any other name throws; for
        // example, foo called on 5 gives the message 5.foo is not a function.
        if (!"toString".equals(name)) {
            throw new IllegalArgumentException(String.format("%s.%s is not a function.", toJsString(), name));
        }
        return new JsString(toJsString());
    }

    @Override
    public final String toString() {
        return toJsString();
    }
}
