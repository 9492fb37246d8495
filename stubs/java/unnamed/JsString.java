/*
 * Library internal of Play services measurement (a string of its embedded script runtime), written from
 * NumberValue2 and CharIterator: script-language string semantics (empty is false, numeric text reads as
 * a number, iteration yields the indices).
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class JsString implements JsValue {
    final String s;

    public JsString(String s) {
        this.s = s == null ? "" : s;
    }

    @Override
    public String toJsString() {
        return s;
    }

    @Override
    public Boolean toBoolean() {
        return !s.isEmpty();
    }

    @Override
    public Double getValue() {
        String t = s.trim();
        if (t.isEmpty()) {
            return 0.0;
        }
        try {
            return Double.valueOf(t);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<JsValue> iterator() {
        return new CharIterator(this);
    }

    @Override
    public JsValue copy() {
        return new JsString(s);
    }

    @Override
    public JsValue callMethod(String name, JsScope scope, List<JsValue> args) {
        if (!"toString".equals(name)) {
            throw new IllegalArgumentException(String.format("%s.%s is not a function.", s, name));
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JsString && s.equals(((JsString) o).s);
    }

    @Override
    public int hashCode() {
        return s.hashCode();
    }

    @Override
    public String toString() {
        return "\"" + s + "\"";
    }
}
