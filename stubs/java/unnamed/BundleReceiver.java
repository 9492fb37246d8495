/*
 * Library internal of Play services measurement (the binder callback that answers with a Bundle), written
 * from BundleReceiverStub and the remote tasks: receives one Bundle, or null when the call failed.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface BundleReceiver extends IInterface {
    void onBundleReceived(Bundle bundle);
}
