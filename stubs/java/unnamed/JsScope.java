/*
 * Library internal of Play services measurement (a variable scope of its embedded script runtime),
 * written from PropertySetter: named values, looked up here first and then in the parent scope.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class JsScope {
    private final JsScope parent;
    private final Map<String, JsValue> variables = new HashMap<>();

    public JsScope(JsScope parent) {
        this.parent = parent;
    }

    public void setVariable(String name, JsValue value) {
        variables.put(name, value);
    }

    public JsValue getVariable(String name) {
        JsValue value = variables.get(name);
        if (value == null && parent != null) {
            return parent.getVariable(name);
        }
        return value;
    }
}
