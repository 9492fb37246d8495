/*
 * Builds a Koin module that wires the AR effects data layer: an IO dispatcher, connectivity-aware
 * and token request interceptors, the effects API factory, remote and local data sources, and two
 * repositories bound to the same interface. Named qualifiers tell apart bindings that share a type
 * (Interceptor, ArEffectsRepository, CoroutineDispatcher), so consumers must request them
 * by the same name. Definitions can appear in any order because Koin resolves each one on first
 * lookup, except the composite repository, which is built eagerly.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.remote.EffectsApiFactory
import com.fenriro.sdk.arcloud.data.source.remote.EffectsRemoteDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import okhttp3.Interceptor

class ArEffectsModuleHolder {
    val module: Module = module {
        single<CoroutineDispatcher>(named("ioDispatcher")) { Dispatchers.IO }
        // Declared as a factory, so every injection fetches the ConnectivityManager from the
        // Android context again instead of sharing one instance.
        factory { androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
        // The interceptor is bound under a name so it cannot be confused with the token
        // interceptor of the same type, which is registered further down.
        single<Interceptor>(named("networkAvailabilityInterceptor")) {
            NetworkAvailabilityInterceptor(
                connectivityManager = get()
            )
        }
        single {
            // Both interceptors are resolved by name, and logging is switched off.
            EffectsApiFactory(
                networkAvailabilityInterceptor = get(named("networkAvailabilityInterceptor")),
                expiredTokenInterceptor = get(named("tokenInterceptor")),
                loggingEnabled = false
            )
        }
        single {
            // The cloud URL is wrapped in lazy, so the named string is resolved only when the data
            // source first reads it, not when the data source is constructed.
            EffectsRemoteDataSource(
                effectsApi = get<EffectsApiFactory>().effectsApi,
                arEffectsCloudUrl = lazy { get<String>(named("arEffectsCloudUrl")) },
                arEffectsResourceManager = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        single {
            EffectsLocalDataSource(
                effectDao = get<EffectsDatabase>().effectDao(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        // Repositories are bound to the ArEffectsRepository interface under distinct names, so
        // asking for the type alone would be ambiguous.
        single<ArEffectsRepository>(named("backendArEffectsRepository")) {
            BackendArEffectsRepository(
                remoteDataSource = get(),
                localDataSource = get(),
                assetEffectsProvider = get(),
                effectsPreviewManager = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        single<ArEffectsRepository>(named("internalArEffectsRepository")) {
            InternalRepository(
                localDataSource = get(),
                assetEffectsProvider = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        // createdAtStart makes Koin build this singleton when the module loads. That eagerly
        // resolves the internal repository and its chain: the local data source, the database and
        // the asset effects provider.
        single(createdAtStart = true) {
            CompositeRepository(
                internalRepository = get<ArEffectsRepository>(named("internalArEffectsRepository")),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        single<String>(named("arEffectsCloudUrl")) { "" }
        single { ArEffectsResourceManager(assets = androidApplication().assets, filesDir = androidApplication().filesDir) }
        single { ArEffectsAssetsManager() }
        single { ArEffectsDirectoryManager() }
        single {
            AssetEffectsProvider(
                context = androidApplication(),
                resourceManager = get(),
                assetsManager = get(),
                ioDispatcher = get<CoroutineDispatcher>(named("ioDispatcher"))
            )
        }
        single { EffectsDatabase.createDatabase(androidApplication()) }
        single<Interceptor>(named("tokenInterceptor")) {
            // Hands every request on unchanged, which fills the authorization slot of the API
            // factory.
            Interceptor { chain -> chain.proceed(chain.request()) }
        }
    }
}
