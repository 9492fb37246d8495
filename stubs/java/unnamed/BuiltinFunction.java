/*
 * Library internal of Play services measurement (a native function of its embedded script runtime),
 * written from GetVersionFunction: a named function that is invoked with a scope and its arguments.
 */
package unnamed;

import java.util.List;

abstract class BuiltinFunction {
    final String name;

    BuiltinFunction(String name) {
        this.name = name;
    }

    public abstract JsValue invoke(JsScope scope, List<JsValue> arguments);
}
