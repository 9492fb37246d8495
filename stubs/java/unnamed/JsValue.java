/*
 * Library internal of Play services measurement (a value of its embedded script runtime), written from
 * NumberValue2, JsString, CharIterator and PropertySetter: only the members they implement and call.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public interface JsValue {
    String toJsString();

    Boolean toBoolean();

    Double getValue();

    Iterator<JsValue> iterator();

    JsValue copy();

    JsValue callMethod(String name, JsScope scope, List<JsValue> args);
}
