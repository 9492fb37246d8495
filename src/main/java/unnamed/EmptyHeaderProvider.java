/*
 * Supplies no extra values for any endpoint; every call returns a new empty map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EmptyHeaderProvider implements ValueLookup2 {
    @Override
    public Map<String, String> lookup(String endpoint) {
        return new HashMap<>();
    }
}
