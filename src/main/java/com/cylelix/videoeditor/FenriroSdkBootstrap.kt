/*
 * Sets up the video editor SDK. initDependencies builds its dependency container from the
 * Application and a fixed list of modules. initialize resolves one component from the started
 * container and calls it, and startVideoCreation opens the editor screen. initialize depends on
 * that container already existing.
 */
package com.cylelix.videoeditor

import android.app.Application
import android.content.Context
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import unnamed.cf6
import unnamed.dk
import unnamed.ef
import unnamed.gg6
import unnamed.jg6
import unnamed.kg6
import unnamed.qg6
import unnamed.rf6
import unnamed.rn
import unnamed.sf6
import unnamed.uf6
import unnamed.vb
import unnamed.y9
import unnamed.yo
import unnamed.zt

object FenriroSdkBootstrap : sf6 {

    @JvmStatic
    fun initialize() {
        // resolved lazily from the root scope of the started container
        val editorComponent: zt by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            a().d().i().g(zt::class, null, null)
        }
        // Reading the lazy value here forces the lookup at once, so the delay lasts only until
        // this line.
        editorComponent.m()
    }

    @JvmStatic
    @Throws(gg6::class, jg6::class, kg6::class)
    fun initDependencies(application: Application): rf6 = uf6.b {
        cf6.b(this, qg6.NONE)
        cf6.a(this, application)
        g(
            y9().a(),
            yo().a(),
            VideoEditorModule.create(),
            rn().a(),
            dk().a()
        )
    }

    /** Launch Fenriro video editor screen */
    @JvmStatic
    fun startVideoCreation(context: Context, trackData: ef?) {
        // trackData may be null and is passed through unchanged, together with the
        // VideoCreationTheme style.
        context.startActivity(
            VideoCreationActivity.b(
                context,
                null,
                trackData,
                R.style.VideoCreationTheme,
                vb.TYPE_2
            )
        )
    }
}
