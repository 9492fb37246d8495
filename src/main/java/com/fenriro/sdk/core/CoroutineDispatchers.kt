/*
 * Gives code one place to get the main and IO coroutine dispatchers. Both are read through a
 * volatile provider field that starts as the default implementation.
 */
package com.fenriro.sdk.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object CoroutineDispatchers {
    interface DispatcherProvider {
        val mainDispatcher: CoroutineDispatcher
        val ioDispatcher: CoroutineDispatcher
    }

   private class DefaultDispatcherProvider : DispatcherProvider {
        override val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
        override val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    }

    /**
     * Volatile, so every thread reads the latest assigned provider.
     */
    @Volatile
    private var provider: DispatcherProvider = DefaultDispatcherProvider()

    /**
     * Each call reads the provider again rather than caching the dispatcher.
     */
    val mainDispatcher: CoroutineDispatcher get() = provider.mainDispatcher

    val ioDispatcher: CoroutineDispatcher get() = provider.ioDispatcher
}
