/*
 * Makes acquiring a wrapped Lock cancellable by polling it with a timed tryLock and running a
 * cancellation check after each timeout.
 */
package unnamed

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class CancellableReentrantLock : LockWrapper {
    private val checkCancelled: Runnable
    private val interruptedExceptionHandler: (InterruptedException) -> Unit

    constructor(checkCancelled: Runnable, interruptedExceptionHandler: (InterruptedException) -> Unit)
        : this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)

    constructor(
        lock: Lock,
        checkCancelled: Runnable,
        interruptedExceptionHandler: (InterruptedException) -> Unit,
    ) : super(lock) {
        this.checkCancelled = checkCancelled
        this.interruptedExceptionHandler = interruptedExceptionHandler
    }

    /**
     * The loop ends only when the lock is taken or something throws, so checkCancelled can stop
     * the wait only by throwing; after an interrupt the handler runs and lock() returns without
     * the lock unless the handler throws.
     */
    override fun lock() {
        try {
            // Poll the lock so cancellation can be checked between attempts
            while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            interruptedExceptionHandler(e)
        }
    }
}
