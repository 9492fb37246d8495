/*
 * Task run through mf2 that asks the fe2 held in the owner's h_2 field for conditional user
 * properties matching an origin and a name, with results delivered to the be2 callback. a() makes
 * the request after passing the service to r.j. b() instead answers the callback with null through
 * e1.
 */
package unnamed;

import android.os.RemoteException;

final class ConditionalUserPropertiesFetch extends mf2 {

    final xf2 owner;
    final String origin;
    final String name;
    final be2 callback;
    
    ConditionalUserPropertiesFetch(final xf2 owner, final String origin, final String name, final be2 resultCallbackProxy) {
	super(owner, true);
        this.owner = owner;
        this.origin = origin;
        this.name = name;
        this.callback = resultCallbackProxy;
    }

    @Override
    final void a() throws RemoteException {
	final fe2 service = this.owner.h_2;
	com.google.android.gms.common.internal.r.j(service);
	service.getConditionalUserProperties(this.origin, this.name, this.callback);
    }
    
    @Override
    protected final void b() {
	this.callback.e1(null);
    }
}
