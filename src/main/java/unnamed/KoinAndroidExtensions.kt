/*
 * Extension functions on ch6 that call g for the Application or Context class and replace any
 * thrown Exception with af6, whose message points to androidContext() configuration.
 */
package unnamed

import android.app.Application
import android.content.Context

/**
 * Lookup for an Android Application instance
 */
fun ch6.resolveApplication(): Application = try {
    // Only Exception is caught, so an Error from g propagates unchanged.
    g(Application::class, null, null)
} catch (e: Exception) {
    throw af6("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
}

/**
 * Lookup for an Android Context instance
 */
fun ch6.resolveContext(): Context = try {
    g(Context::class, null, null)
} catch (e: Exception) {
    throw af6("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
}
