/*
 * Extends StoreOwner with getters for a factory, dispatcher and store.
 */
package unnamed;

public interface ScopedStoreOwner extends StoreOwner {

    Declaration getFactory();

    FqName getDispatcher();

    EffectScope getStore();
}
