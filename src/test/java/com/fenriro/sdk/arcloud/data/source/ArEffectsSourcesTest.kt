/*
 * Exercises the AR effect data sources on their own, each built by hand without the container. The
 * remote source runs against the local BackendServer, the local source over a fresh
 * EffectsDatabase, and the asset provider over the app's bundled assets. runBlocking runs the
 * suspend calls to completion so their results can be asserted directly.
 */
package com.fenriro.sdk.arcloud.data.source

import com.cylelix.shortvideoapp.BuildConfig
import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.RemoteEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.arcloud.data.source.model.toArEffect
import com.fenriro.sdk.arcloud.data.source.remote.EffectsApiFactory
import com.fenriro.sdk.arcloud.data.source.remote.EffectsRemoteDataSource
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer
import unnamed.ArEffectsAssetsManager
import unnamed.ArEffectsResourceManager
import unnamed.AssetEffectsProvider
import unnamed.BadCredentialsException
import unnamed.EffectNotFoundException

/** S5 AR cloud effects: the catalogue as the tree binds it (empty URL), a refused download, the stored effects, the bundled ones. */
@RunWith(RobolectricTestRunner::class)
class ArEffectsSourcesTest {
    /**
     * Forwards each request unchanged; the same instance fills both interceptor slots of
     * EffectsApiFactory.
     */
    private val pass = Interceptor { it.proceed(it.request()) }

    @Test
    fun emptyCatalogueUrlFailsAndRefusedDownloadMapsToBadCredentials() = runBlocking {
        // A test class run in another Robolectric sandbox may have started the server already.
        try {
            // The server may already hold its port from an earlier sandbox in the same JVM; only
            // that BindException is tolerated, and any other failure is rethrown.
            BackendServer.start()
        } catch (e: IllegalStateException) {
            if (e.cause !is java.net.BindException) throw e
        }
        val app = RuntimeEnvironment.getApplication()
        // The catalogue URL is supplied lazily as an empty string, so listing must fail.
        val remote = EffectsRemoteDataSource(
            EffectsApiFactory(pass, pass).effectsApi,
            lazy { "" },
            ArEffectsResourceManager(app.assets, app.filesDir),
            Dispatchers.IO
        )
        // The empty URL is reported as a Result.Error, not thrown.
        assertTrue(remote.getEffectsList() is Result.Error)

        // An unknown path on the test server answers 404, which the source maps to
        // BadCredentialsException carrying the HTTP code.
        val refused = remote.getEffectData(BuildConfig.BASE_URL + "arcloud/no_such_effect.zip") as Result.Error
        assertEquals(404, (refused.exception as BadCredentialsException).code)
    }

    @Test
    fun storedEffectsAreFoundByNameAndInitialOnesDeleted() = runBlocking {
        val db = EffectsDatabase.createDatabase(RuntimeEnvironment.getApplication())
        val local = EffectsLocalDataSource(db.effectDao(), Dispatchers.IO)
        // The test expects the mapped effect to be named Rabbit, from the zip's file name, and to
        // keep the full URL with its query as uri.
        val cloud = RemoteEffect("https://cloud.test/effects/Rabbit.zip?v=2", "https://cloud.test/p/Rabbit.png", "etag-1").toArEffect()
        // The copy has its own id and no eTag; it is the entry deleteInitialEffects is expected to
        // remove.
        local.saveEffects(listOf(cloud, cloud.copy(id = 7, name = "Bundled", eTag = null)))

        val found = local.getEffectsByName("Rabbit") as Result.Success
        assertEquals("https://cloud.test/effects/Rabbit.zip?v=2", found.data.uri)
        assertTrue((local.getEffectsByName("Fox") as Result.Error).exception is EffectNotFoundException)

        local.deleteInitialEffects()
        // Only the effect with an eTag survives.
        assertEquals(listOf("Rabbit"), (local.getEffectsList() as Result.Success).data.map { it.name })
        // Each test creates its own database, so it is closed here.
        db.close()
    }

    @Test
    fun bundledEffectsHandOnPreviewsThatAreThere() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val provider = AssetEffectsProvider(app, ArEffectsResourceManager(app.assets, app.filesDir), ArEffectsAssetsManager(), Dispatchers.IO)
        val luts = provider.loadLutsEffects()
        val masks = provider.loadMaskEffects()
        // Colour effects come first, then masks, in the order the provider loads them.
        assertEquals(listOf("Grey", "Beauty", "Mask"), (luts + masks).map { it.name })
        // A colour effect's preview is a drawable's Uri, a mask's a file (as the strips' adapter reads them).
        (luts.map { Uri.parse(it.preview) } + masks.map { Uri.fromFile(File(it.preview!!)) }).forEach {
            // A missing preview makes openInputStream throw or return null, and the !! turns a
            // null into a failure.
            app.contentResolver.openInputStream(it)!!.close()
        }
    }
}
