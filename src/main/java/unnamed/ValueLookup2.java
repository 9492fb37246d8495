/*
 * Maps a single string of fields to a map of string keys and values.
 */
package unnamed;

import java.util.Map;

public interface ValueLookup2 {
    Map<String, String> lookup(String fieldsAsString);
}
