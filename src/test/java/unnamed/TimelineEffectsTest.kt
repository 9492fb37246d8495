/*
 * Tests timeline effects built from inline speed and LUT sources, which fix the type ids used for
 * lookup and removal. An effect is opened at a time and closed by rebasing it to a later time.
 * Only closed, visible effects inside the clip change the computed duration. Timelines hold one
 * stack of visual effects and one of speed effects, and they copy on removal and round-trip
 * through a Parcel. TimelineEditor reacts to a new timeline by stretching its music items.
 */
package unnamed

import android.net.Uri
import android.os.Parcel
import android.os.ParcelUuid
import com.fenriro.sdk.ve.player.MusicEffect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Stack
import java.util.UUID

/** The editor's timeline effects: speed timing, the effect stacks, the open/closed rule, the repository. */
@RunWith(RobolectricTestRunner::class)
class TimelineEffectsTest {

    /**
     * Each instance gets its own random UUID, and type 3 is the value getClip is asked for later.
     */
    private class Speed(private val value: Float) : SpeedSource {
        private val id = UUID.randomUUID()
        override fun getSpeed() = value
        override fun getUuid(): UUID = id
        override fun getType() = 3
    }

    /**
     * Type 0 is what removeByType targets; createDrawable fails because these tests never render.
     */
    private class Lut : DrawableSource {
        private val id = UUID.randomUUID()
        override fun getName() = "lut"
        override fun getUuid(): UUID = id
        override fun getType() = 0
        override fun createDrawable(previewSize: android.util.Size): FrameRenderer = error("not drawn here")
    }

    /**
     * Opens the effect at from and closes it at to by rebasing; both bundles use 0 as their first
     * field.
     */
    private fun speed(from: Int, to: Int, value: Float) =
        SpeedEffect.fromSource(Speed(value), TimeBundle(0, from), from).rebase(TimeBundle(0, to), to)

    @Test
    fun speedEffectsChangeThePlayedDuration() {
        // 2000 to 6000 at ×2 plays 4000 ms of clip in 2000, so 10000 − 2000 = 8000. By the same
        // rule, 0 to 4000 at ×0.5 takes 8000 for 4000 ms of clip, giving 10000 + 4000 = 14000.
        assertEquals(8000L, EffectTiming.computeEffectiveDuration(listOf(speed(2000, 6000, 2f)), 10000))
        // hidden, still open and out-of-range effects count nothing
        val hidden = speed(2000, 6000, 2f).apply { isHidden = true }
        val open = SpeedEffect.fromSource(Speed(2f), TimeBundle(0, 1000), 1000)
        // This range starts after the 10000 ms end.
        val outside = speed(12000, 14000, 0.5f)
        assertEquals(10000L, EffectTiming.computeEffectiveDuration(listOf(hidden, open, outside), 10000))
        // slow motion stretches
        assertEquals(14000L, EffectTiming.computeEffectiveDuration(listOf(speed(0, 4000, 0.5f)), 10000))
    }

    @Test
    fun effectsOpenAtAFrameAndCloseOnRebase() {
        val open = VisualEffect.fromDrawableAt(Lut(), TimeBundle(0, 1000), 1000)
        assertTrue(open.isReady())
        assertFalse(open.isActiveAt(TimeBundle(0, 999)))
        // (1, 0) is active although its second field is 0, so a larger first field places a bundle
        // after (0, 1000).
        assertTrue(open.isActiveAt(TimeBundle(1, 0)))

        // Rebasing closes the effect at 3000 and keeps its uuid. The end is exclusive: 2999 is
        // active and 3000 is not.
        val closed = open.rebase(TimeBundle(0, 3000), 3000)
        assertFalse(closed.isReady())
        assertEquals(open.uuid, closed.uuid)
        assertTrue(closed.isActiveAt(TimeBundle(0, 2999)))
        assertFalse(closed.isActiveAt(TimeBundle(0, 3000)))

        // Without a start time the effect is not ready and is active at every bundle.
        val whole = VisualEffect.fromDrawable(Lut())
        assertFalse(whole.isReady())
        assertTrue(whole.isActiveAt(TimeBundle(5, 100000)))
    }

    @Test
    fun timelineRemovesByTypeOnACopyAndCrossesAParcel() {
        val timeline = Timeline(
            Stack<VisualEffect>().apply { push(VisualEffect.fromDrawable(Lut())) },
            Stack<SpeedEffect>().apply { push(speed(0, 1000, 2f)) },
        )
        // removeByType returns a new timeline, so the original still holds its LUT.
        val withoutLut = timeline.removeByType(0)
        assertTrue(withoutLut.visualStack.isEmpty())
        assertEquals(1, withoutLut.speedStack.size)
        assertEquals(1, timeline.visualStack.size)

        val parcel = Parcel.obtain()
        timeline.writeToParcel(parcel, 0)
        // The parcel must be rewound before reading, or createFromParcel would start at the end of
        // the written data.
        parcel.setDataPosition(0)
        val copy = Timeline.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertNotSame(timeline, copy)
        assertEquals(timeline, copy)
    }

    @Test
    fun theRepositoryRelaysMusicOverVisibleSpeedEffects() {
        val track = MusicEffect(
            ParcelUuid(UUID.randomUUID()), Uri.parse("file:///music.mp3"), 4000, 0, 0, 1f, 0,
            Uri.parse("file:///music.mp3"), 4000, "music", 4000, null, null, TrackType.TRACK
        )
        val editor = TimelineEditor()
        editor.items = listOf(track)

        // A visible speed effect relays the music: 0–2000 at ×2 makes the 4000 ms track span 5000 ms.
        val fast = speed(0, 2000, 2f)
        editor.timeline = Timeline(Stack(), Stack<SpeedEffect>().apply { push(fast) })
        // The relay happens when the timeline is assigned, rewriting items from the visible speed
        // effects.
        assertEquals(5000L, editor.items.single().effectDurationMs)
        assertTrue(editor.hasAudioClips)
        // getClip finds an effect by its uuid together with its type, here the Speed source's 3.
        assertEquals(fast, editor.getClip(fast.uuid, 3))

        // The same visible effects again: the items are left as they are.
        editor.items = listOf(track)
        editor.timeline = Timeline(Stack(), Stack<SpeedEffect>().apply { push(fast) })
        // The freshly assigned track keeps 4000 ms: an unchanged set of visible effects does not
        // relay again.
        assertEquals(4000L, editor.items.single().effectDurationMs)

        editor.speed = 2f
        assertTrue(editor.isSpeedChanged)
        // reset clears the speed change, the items and the audio flag together.
        editor.reset()
        assertFalse(editor.isSpeedChanged)
        assertTrue(editor.items.isEmpty())
        assertFalse(editor.hasAudioClips)
    }
}
