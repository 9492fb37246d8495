/*
 * Extension functions on Scope that call get for the Application or Context class and replace any
 * thrown Exception with MissingAndroidContextException, whose message points to androidContext() configuration.
 */
package unnamed

import android.app.Application
import android.content.Context
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.scope.Scope

/**
 * Lookup for an Android Application instance
 */
fun Scope.resolveApplication(): Application = try {
    // Only Exception is caught, so an Error from get propagates unchanged.
    get(Application::class, null, null)
} catch (e: Exception) {
    throw MissingAndroidContextException("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
}

/**
 * Lookup for an Android Context instance
 */
fun Scope.resolveContext(): Context = try {
    get(Context::class, null, null)
} catch (e: Exception) {
    throw MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
}
