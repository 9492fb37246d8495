/*
 * Implements LongCounter by driving java.util.concurrent.atomic.LongAdder only through reflection,
 * so this class loads even where LongAdder is absent. The static initializer looks up the class,
 * its add(long) method, sum, and a no-argument constructor. On any failure it stores a
 * RuntimeException in initError. isAvailable reports whether the lookup succeeded, the constructor
 * rethrows initError when it did not, and each instance owns one adder that add forwards to.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counter backed by {@code java.util.concurrent.atomic.LongAdder}, reached through reflection.
 */
public final class LongAdderCounter implements LongCounter {
    private static final Logger LOGGER = Logger.getLogger(LongAdderCounter.class.getName());

    /**
     * Returns whether or not the LongAdder class was successfully found via reflection
     */
    static boolean isAvailable() {
        return initError == null;
    }

    private static final RuntimeException initError;
    private static Constructor<?> adderConstructor;
    private static Method addMethod;

    static {
        RuntimeException ex = null;
        Method localAddMethod = null;
        Constructor<?> localAdderConstructor = null;
        Throwable failure = null;
        try {
            Class<?> adderClass = Class.forName("java.util.concurrent.atomic.LongAdder");
            localAddMethod = adderClass.getMethod("add", long.class);
            // Looked up only so a missing sum fails the whole lookup; the Method is not kept.
            adderClass.getMethod("sum");
            for (Constructor<?> currentAdderCtor : adderClass.getConstructors()) {
                if (currentAdderCtor.getParameterTypes().length == 0) {
                    localAdderConstructor = currentAdderCtor;
                    break;
                }
            }
        } catch (Throwable t) {
            // Throwable is caught so that linkage errors as well as exceptions end in the
            // unavailable state instead of failing class initialization.
            failure = t;
            LOGGER.log(Level.FINE, "LongAdder can not be found via reflection, this is normal for JDK7 and below", t);
            localAdderConstructor = null;
        }

        if (failure == null && localAdderConstructor != null) {
            adderConstructor = localAdderConstructor;
            addMethod = localAddMethod;
        } else {
            adderConstructor = null;
            addMethod = null;
            // also set when no zero-argument constructor exists, then without a cause
            ex = new RuntimeException(failure);
        }
        initError = ex;
    }

    private final Object adder;

    LongAdderCounter() {
        // Callers are expected to check isAvailable first; otherwise every construction throws the
        // same stored exception instance.
        if (initError != null) {
            throw initError;
        }

        try {
            adder = adderConstructor.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void add(long x) {
        try {
            // Checked reflection exceptions are wrapped; an exception thrown by add itself arrives
            // wrapped in InvocationTargetException.
            addMethod.invoke(adder, x);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

}
