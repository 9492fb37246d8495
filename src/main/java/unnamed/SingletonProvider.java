/*
 * get uses double-checked locking on the volatile instance field. The private UNINITIALIZED marker
 * means "not computed yet", so a null result from the delegate is still cached. After the first
 * computation the delegate reference is dropped, so the wrapped provider can be garbage collected.
 */
package unnamed;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

/**
 * A {@link t05} decorator that memoizes the delegate's result.
 * The delegate provider is invoked at most once.
 *
 * <p>When this decorator is used, the delegate provider implementation
 * doesn't need to provide its own such memoization.
 */
public final class SingletonProvider implements javax.inject.Provider {
    private static final Object UNINITIALIZED = new Object();
    
    private volatile javax.inject.Provider delegate;
    private volatile Object instance = UNINITIALIZED;
    
    private SingletonProvider(final javax.inject.Provider delegate) {
        this.delegate = delegate;
    }
    
    /**
     * Wraps the delegate in a memoizing provider, unless it already is one.
     *
     * @param delegate Delegate t05
     * @return The memoizing provider
     */
    public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> of(final P delegate) {
	Preconditions.checkNotNull(delegate);
	// An object that already memoizes is returned as it is, so wrapping twice never adds a second
	// lock.
	if (delegate instanceof SingletonProvider) {
	    return delegate;
	}
	return new SingletonProvider(delegate);
    }
    
    /**
     * When the delegate's get re-enters this provider on the same thread (the lock is reentrant),
     * the inner call stores its result first. The outer result must then be that same object, and
     * a different one throws.
     */
    public static Object assertSameResult(final Object instance, final Object o) {
        if (instance != SingletonProvider.UNINITIALIZED && instance != o) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + instance + " & " + o + ". This is likely due to a circular dependency.");
        }
        return o;
    }
    
    @Override
    public Object get() {
	// The fast path reads the volatile field once, so after initialization get never takes the
	// lock.
	Object o = this.instance;
	if (o == SingletonProvider.UNINITIALIZED) {
	    synchronized (this) {
		// The field is read again under the lock because another thread may have finished
		// computing between the first check and acquiring the lock.
		o = this.instance;
		if (o == SingletonProvider.UNINITIALIZED) {
		    o = this.delegate.get();
		    assertSameResult(this.instance, o);
		    this.instance = o;
		    // The delegate is cleared only after instance is set, so any later call returns
		    // through the fast path and never dereferences the null delegate.
		    this.delegate = null;
		}
	    }
	}
	return o;
    }
}
