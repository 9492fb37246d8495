package com.fenriro.sdk.ve.player

import android.graphics.Bitmap
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.params.CameraParams
import com.fenriro.sdk.ve.media.DecodeParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.CameraFixture
import unnamed.DrawableSource
import unnamed.EffectSource
import unnamed.ExportProfile
import unnamed.FrameRenderer
import unnamed.SpeedEffect
import unnamed.SpeedSource
import unnamed.TimeBundle
import unnamed.Timeline
import unnamed.VideoRenderer
import unnamed.VisualEffect
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.util.UUID

/** The editor's player controller: an effect's target picks its stack on the player thread; a released one sends nothing. */
@RunWith(RobolectricTestRunner::class)
class PlayerControllerTest {

    /** A visual effect: type 0 is a colour filter, of which the player keeps one. */
    private inner class Fx(private val name: String, private val type: Int) : DrawableSource {
        private val id = UUID.randomUUID().also { names[it] = name }
        override fun getName() = name
        override fun getUuid(): UUID = id
        override fun getType() = type
        override fun createDrawable(previewSize: Size): FrameRenderer = object : FrameRenderer {
            override fun draw(texHandle: Int, mirror: Int, vertices: FloatBuffer?, progress: Float, pointer: Float) = Unit
            override fun release() = Unit
        }
    }

    private class Speed : SpeedSource {
        private val id = UUID.randomUUID()
        override fun getSpeed() = 2f
        override fun getUuid(): UUID = id
        override fun getType() = 3
    }


    /** No AR engine: masks are not offered and draw nothing. */
    private val masks = object : ExportProfile {
        override fun isSupported() = false
        override fun createRenderer(width: Int, height: Int, orientation: Int, consistencyMode: CameraParams) = object : VideoRenderer {
            override fun setDataSource(dataSource: EffectSource) = Unit
            override fun reset() = Unit
            override fun drawFrame(texture: Int, mvp: FloatArray?, textureMatrix: FloatArray) = Unit
            override fun updateFrame(buffer: ByteBuffer, params: DecodeParams) = Unit
            override fun draw(texHandle: Int, mirror: Int, vertices: FloatBuffer?, progress: Float, pointer: Float) = Unit
            override fun release() = Unit
        }
    }

    private val names = mutableMapOf<UUID, String>()

    /** What the editor is told after each change: the visual stack's effects and the speed stack's size. */
    private val states = mutableListOf<String>()
    private val listener = object : RendererListener {
        override fun onStart() = Unit
        override fun onStop() = Unit
        override fun onDurationChanged(duration: Int) = Unit
        override fun onStateChanged(actions: Timeline) {
            states += actions.visualStack.joinToString(",") { names[it.effect.uuid] ?: "?" } + "|" + actions.speedStack.size
        }
        override fun onFrame(bitmap: Bitmap?, frameIndex: Int) = Unit
        override fun onPosition(position: Int) = Unit
        override fun onVolume(timestamp: Int) = Unit
    }

    private fun awaitState(count: Int): String {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (states.size >= count) break
            Thread.sleep(10)
        }
        assertEquals(count, states.size)
        return states.last()
    }

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun targetsPickTheStackAndAReleasedControllerSendsNothing() {
        // as the app's container (MyApplication) builds it, the player stops at the licensed frame size
        assertThrows(PlayerException::class.java) { GlobalContext.get().get<PlayerController>().initialize(listener, masks, false) }
        val controller = PlayerControllerImpl(CameraFixture.deviceSizes, GlobalContext.get().get<VideoPlayer>())
        controller.initialize(listener, masks, false)
        assertEquals("the listener gets the empty timeline first", "|0", awaitState(1))

        controller.applyEffect(3, SpeedEffect.fromSource(Speed(), TimeBundle(0, 0), 0).rebase(TimeBundle(0, 1000), 1000))
        assertEquals("|1", awaitState(2))
        controller.applyEffect(1, VisualEffect.fromDrawable(Fx("glitch", 1)))
        assertEquals("glitch|1", awaitState(3))
        // an unknown target is dropped; a drawable at target 0 becomes a whole-length entry
        controller.applyEffect(7, VisualEffect.fromDrawable(Fx("dropped", 1)))
        controller.applyEffectDrawable(0, Fx("warm", 0))
        assertEquals("glitch,warm|1", awaitState(4))
        // a drawable from the current frame needs a frame: with no video playing it is dropped;
        // a second colour filter replaces the first
        controller.applyEffectDrawable(4, Fx("dropped", 1))
        controller.applyEffect(2, VisualEffect.fromDrawable(Fx("cold", 0)))
        assertEquals("glitch,cold|1", awaitState(5))

        controller.release()
        assertNull(controller.getGlRenderer())
        controller.applyEffect(3, SpeedEffect.fromSource(Speed(), TimeBundle(0, 0), 0))
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, states.size)
    }
}
