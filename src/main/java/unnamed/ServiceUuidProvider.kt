/*
 * A Timestamped source that may supply a service ParcelUuid, or null.
 */
package unnamed

import android.os.ParcelUuid

interface ServiceUuidProvider : Timestamped {
    val serviceUuid: ParcelUuid?
}
