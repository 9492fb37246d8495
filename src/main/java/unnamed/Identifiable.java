/*
 * Contract for objects that expose a UUID and an int type code.
 */
package unnamed;

import java.util.UUID;

public interface Identifiable {

    UUID getUuid();
    int getType();

}
