/*
 * Maps a value to a scope by binding it under a fixed name and returning that same, changed scope.
 */
package unnamed;

final class PropertySetter implements RequestMapper {

    private final JsScope scope;
    private final String name;

    public PropertySetter(JsScope scope, String name) {
        this.scope = scope;
        this.name = name;
    }

    @Override
    public final JsScope map(JsValue value) {
        scope.setVariable(name, value);
        return scope;
    }
}
