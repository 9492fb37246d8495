/*
 * Checks the effect registry's lookups by class and by id within each group, and that registry
 * speed entries build speed effects. It also checks that a visual effect refuses to be built while
 * no licence is loaded, and that the mirror shader can draw and release.
 */
package unnamed

import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EffectRegistryTest {

    @Test
    fun `effects are found by id and class in their own group`() {
        assertEquals(202L, EffectRegistry.findIdByClass(SlowMotionEffect::class.java))
        assertEquals(114L, EffectRegistry.findIdByClass(RaveEffect2::class.java))
        // A class the registry does not hold gives -1 instead of throwing.
        assertEquals(-1L, EffectRegistry.findIdByClass(String::class.java))
        // table order, unknown ids dropped
        val voices = EffectRegistry.getVoiceEffects(setOf(999L, 305L, 302L)).map { it.resourceIdentifier }
        // The request set is 999, 305, 302, but the result is echo then robot, so the order comes
        // from the registry and not from the set.
        assertEquals(listOf("echo", "robot"), voices)
        // All 26 ids from 101 through 126 resolve, one effect each.
        assertEquals(26, EffectRegistry.getVideoEffects((101L..126L).toSet()).size)
    }

    @Test
    fun `a speed effect from the registry is a speed source the player anchors as type 3`() {
        // Each entry is built through its first constructor with no arguments, so that constructor
        // must take none.
        val speeds = EffectRegistry.getSpeedEffects(setOf(201L, 202L))
            .map { it.clazz.constructors.first().newInstance() as SpeedEffect2 }
        // The speeds come back in the same order as the ids: 201 gives 2 and 202 gives 0.5.
        assertEquals(listOf(2f, 0.5f), speeds.map { it.getSpeed() })
        assertTrue(speeds.all { it.getType() == 3 })
    }

    @Test
    fun `a visual effect is refused without a licence that allows its id`() {
        try {
            // Any RuntimeException from the constructor passes the test; only reaching fail()
            // counts as a failure.
            KaleidoscopeEffect()
            fail("built without a licence")
        } catch (expected: RuntimeException) {
            // no licence is loaded: the check cannot pass
        }
    }

    @Test
    fun `the kaleidoscope renderer draws into the given framebuffer`() {
        // A 64 by 64 renderer drawing into framebuffer 1 with progress 0.5 and pointer 2 must not
        // throw; no pixels are checked.
        val renderer: FrameRenderer = MirrorShader(Size(64, 64))
        renderer.draw(1, 0, null, 0.5f, 2f)
        renderer.release()
    }
}
