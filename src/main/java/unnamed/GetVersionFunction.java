/*
 * A builtin registered under the name getVersion. Invoking it ignores both the scope and every
 * argument.
 */
package unnamed;

import java.util.List;

/** Implements `getVersion()`, which always returns 0. */
final class GetVersionFunction extends BuiltinFunction {
  GetVersionFunction(ScriptRuntime runtime, String version) {
    super("getVersion");
  }

  @Override
  public final JsValue invoke(JsScope scope, List<JsValue> arguments) {
    return new NumberValue2(0.0);
  }
}
