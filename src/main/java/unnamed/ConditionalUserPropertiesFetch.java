/*
 * RemoteTask that asks the GmpClient held in the owner's gmpClient field for conditional user
 * properties matching an origin and a name, with results delivered to the BundleReceiver callback.
 * execute() makes the request after passing the service to Preconditions.checkNotNull. onFailure()
 * instead answers the callback with null through onBundleReceived.
 */
package unnamed;

import android.os.RemoteException;

final class ConditionalUserPropertiesFetch extends RemoteTask {

    final ClientHolder owner;
    final String origin;
    final String name;
    final BundleReceiver callback;
    
    ConditionalUserPropertiesFetch(final ClientHolder owner, final String origin, final String name, final BundleReceiver resultCallbackProxy) {
	super(owner, true);
        this.owner = owner;
        this.origin = origin;
        this.name = name;
        this.callback = resultCallbackProxy;
    }

    @Override
    final void execute() throws RemoteException {
	final GmpClient service = this.owner.gmpClient;
	com.google.android.gms.common.internal.Preconditions.checkNotNull(service);
	service.getConditionalUserProperties(this.origin, this.name, this.callback);
    }
    
    @Override
    protected final void onFailure() {
	this.callback.onBundleReceived(null);
    }
}
