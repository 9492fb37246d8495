/*
 * Gives code one place to get the main and IO coroutine dispatchers. Both are read through a
 * volatile provider field that starts as the default implementation.
 */
package com.fenriro.sdk.core

import kotlinx.coroutines.h1
import kotlinx.coroutines.m0

object CoroutineDispatchers {
    interface DispatcherProvider {
        val mainDispatcher: m0
        val ioDispatcher: m0
    }

   private class DefaultDispatcherProvider : DispatcherProvider {
        override val mainDispatcher: m0 = h1.a()
        override val ioDispatcher: m0 = h1.b()
    }

    /**
     * Volatile, so every thread reads the latest assigned provider.
     */
    @Volatile
    private var provider: DispatcherProvider = DefaultDispatcherProvider()

    /**
     * Each call reads the provider again rather than caching the dispatcher.
     */
    fun getMainDispatcher(): m0 = provider.mainDispatcher

    fun getIoDispatcher(): m0 = provider.ioDispatcher
}
