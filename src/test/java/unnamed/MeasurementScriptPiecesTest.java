/*
 * Checks the script runtime's value types: how numbers turn into text and truth values and answer
 * method calls, how a string iterates, how a property setter writes into a scope, and what the
 * version function returns. Each value is built directly, without parsing any script.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The measurement script runtime pieces: number values, string iteration, property setting, getVersion. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementScriptPiecesTest {

    @Test
    public void numbersPrintAsTheScriptLanguageDoes() {
        // Whole numbers print without a fraction. From 1e21 up and below 1e-6 the exponent form is
        // used, as in JavaScript.
        assertEquals("1", new NumberValue2(1.0).toJsString());
        assertEquals("1.5", new NumberValue2(1.5).toJsString());
        assertEquals("100", new NumberValue2(100.0).toJsString());
        assertEquals("1e+21", new NumberValue2(1e21).toJsString());
        assertEquals("1e-7", new NumberValue2(1e-7).toJsString());
        // A null number prints as NaN.
        assertEquals("NaN", new NumberValue2(null).toJsString());
        assertEquals("-Infinity", new NumberValue2(Double.NEGATIVE_INFINITY).toJsString());
        // Zero is false, and the other number tested is true.
        assertFalse(new NumberValue2(0.0).toBoolean());
        assertTrue(new NumberValue2(2.0).toBoolean());
        // toString is answered with a script value whose text is "2".
        assertEquals("2", new NumberValue2(2.0).callMethod("toString", null, Collections.emptyList()).toJsString());
        try {
            // An unknown method name throws IllegalArgumentException instead of returning a value.
            new NumberValue2(2.0).callMethod("push", null, Collections.emptyList());
            fail("a number answered an unknown method");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void stringsIterateTheirIndicesAndSettersFillTheScope() {
        List<String> indices = new ArrayList<>();
        // Iterating a string yields its indices as values, not its characters, as a for-in loop
        // would.
        Iterator<JsValue> it = new JsString("abc").iterator();
        while (it.hasNext()) {
            indices.add(it.next().toJsString());
        }
        assertEquals(List.of("0", "1", "2"), indices);

        JsScope scope = new JsScope(null);
        JsValue value = new NumberValue2(4.0);
        // map stores the value under the name in the scope and returns the scope itself.
        assertSame(scope, new PropertySetter(scope, "x").map(value));
        assertSame(value, scope.getVariable("x"));

        // With the arguments given here, the version comes back as 0.0.
        JsValue version = new GetVersionFunction(null, "1").invoke(scope, Collections.emptyList());
        assertEquals(Double.valueOf(0.0), version.getValue());
    }
}
