/*
 * Drives the editor's view model and its screens under Robolectric, with Koin modules added per
 * test. Before each test every effect, the device's frame sizes and a player factory are loaded;
 * afterwards the licence field is cleared by reflection and Koin is stopped. Tests either call
 * EditorViewModel directly through editor(), or open VideoCreationActivity with an EditorFragment
 * and go through its fragments, dialogs and cover screen, reading session files back through
 * FileSessionStore. deviceEncoder replaces the export data source with one that delegates to the
 * real one but returns ready results, so Next, a dialog button and Done on the cover end in an
 * ExportResult. Asynchronous work is awaited with idleUntil, which drains the main looper for
 * about 3 s at most.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.cylelix.shortvideoapp.ui.activity.PublishVideoActivity
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.cylelix.videoeditor.FenriroSdkBootstrap
import com.fenriro.android.sdk.ve.timeline.widget.timeline.TimelineContainerView
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.veui.ui.ExportDataSource
import com.fenriro.sdk.veui.ui.ExportResult
import com.fenriro.sdk.veui.ui.ExportTaskParams
import com.fenriro.sdk.veui.ui.ExportedVideo
import androidx.core.net.toUri
import kotlinx.coroutines.CompletableDeferred
import org.robolectric.Robolectric
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelUuid
import android.os.Looper
import android.os.Handler
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.ve.player.ExoVideoPlayer
import com.fenriro.sdk.ve.effects.lut.LUTDrawable
import com.google.android.exoplayer2.SimpleExoPlayer
import java.util.concurrent.FutureTask
import com.fenriro.sdk.token.storage.license.EditorLicense
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.ve.player.PlayerController
import com.fenriro.sdk.ve.player.PlayerControllerImpl
import com.fenriro.sdk.veui.ui.EffectAdapter
import com.fenriro.sdk.veui.ui.PlaybackState
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import com.fenriro.sdk.ve.flow.CreationFlowPicksTest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID

/** S9 and S10 from behind the licence: the editor's effect pickers, undo and redo, and its objects kept in the session. */
@RunWith(RobolectricTestRunner::class)
class EditorViewModelTest {
    /**
     * The Robolectric application, used for resource copies, permissions and the Android context
     * of effect descriptors.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read asks GlobalContext again and sees the running container, including
     * modules loaded after it started.
     */
    private val koin get() = GlobalContext.get()

    @Before
    fun licence() {
        // what a full licence gives: every effect, the device's frame sizes and a player at them
        loadKoinModules(module {
            // Built once per container. The ids 100 to 400 inclusive, 301 in all, are passed to
            // each registry call, and every effect returned is wrapped in the descriptor of its
            // kind with the Android context.
            single<EditorEffects> {
                val all = (100L..400L).toSet()
                EditorEffects(
                    EffectRegistry.getVideoEffects(all).map { VisualEffectDescriptor(androidContext(), it) },
                    EffectRegistry.getSpeedEffects(all).map { TimeEffectDescriptor(androidContext(), it) },
                    EffectRegistry.getVoiceEffects(all).map { EqualizerEffectDescriptor(androidContext(), it) }
                )
            }
            // Each PlayerController resolved is a new PlayerControllerImpl at the same device
            // sizes, with its second argument taken from the container. One test replaces this
            // factory so it can hold on to the engine.
            single<FrameSizeProvider> { CameraFixture.deviceSizes }
            factory<PlayerController> { PlayerControllerImpl(CameraFixture.deviceSizes, get()) }
        })
    }

    /**
     * Reflection on EditorLicenseManager's private license field. It is read and written with a
     * null receiver, as a static field is, so a licence set in one test stays until stop clears
     * it.
     */
    private val licence = EditorLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }

    @After
    fun stop() {
        // Cleared before Koin stops, so the next test begins unlicensed.
        licence.set(null, null)
        stopKoin()
    }

    /**
     * Runs up to 300 rounds, each draining the main looper, checking, then sleeping 10 ms: about 3
     * s in all. It returns quietly when time runs out, so a wait for something that must not
     * happen lasts the full time and the assertion after it decides.
     */
    private fun idleUntil(condition: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    private fun clip(): VideoRecord {
        // Every call copies the same resource over the same cache file, so all records built here
        // share one path. The record states its length as 3000 ms.
        val file = File(context.cacheDir, "clip_a.mp4")
        javaClass.getResourceAsStream("/media/clip_a.mp4")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return VideoRecord(3000, 1f, Uri.fromFile(file))
    }

    /** What a licence would give, set in the test alone: every feature, with the given effects. */
    private fun licensed(effects: Set<Long> = emptySet()) = licence.set(null, EditorLicense("test",
        EditorLicense.LicenseType.COMMERCIAL, false, null, true, effects, null, true, true, true, true, true))

    /** Next on the editor's overlay, then the given button of the dialog it asks with. */
    private fun answerNext(editor: Fragment, button: Int) {
        // The overlay callback is called directly rather than through a click. The child
        // transactions then run, so the dialog added under that tag has a view whose button can be
        // clicked.
        editor.requireView().findViewById<EditorOverlayView>(R.id.editorOverlayView).callback!!.onNextClicked()
        editor.childFragmentManager.executePendingTransactions()
        editor.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")!!.requireView()
            .findViewById<View>(button).performClick()
    }

    /** The device's media framework reads the clip's length (3 s), as the editor's timeline and thumbnails do. */
    private fun clipLastsThreeSeconds() {
        // The transform ignores its arguments, so every clip opened through a file descriptor maps
        // to the key clip, whose duration is 3000 ms.
        DataSource.setFileDescriptorTransform { _, _ -> "clip" }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("clip"), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
    }

    /** A licence, free storage for the session and the storage permission, as an export needs them. */
    private fun exportAllowed() {
        licensed()
        // Robolectric's StatFs for the root reports 1,000,000 blocks, 500,000 of them free and
        // 500,000 available.
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000)
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Called once per opening of the editor. The player is set up first, then the records, then
     * the editor arguments with the same clip and no tracks.
     */
    private fun editor(): EditorViewModel = koin.get<EditorViewModel>().apply {
        initPlayer()
        setVideoRecords(listOf(clip()))
        setupEditor(EditorArgs(VideoList(listOf(clip())), emptyList(), 0, true))
    }

    @Test
    fun pickersListTheirOwnEffectsAndATimeEffectIsUndoneAndRedone() {
        val editor = editor()
        // The visual panel uses 2001 and the time panel 2002 elsewhere in these tests. Each must
        // list only effects of its own type id.
        editor.selectEffectsMode(2001)
        idleUntil { !editor.getFilteredEffects().value.isNullOrEmpty() }
        assertEquals(listOf(2001), editor.getFilteredEffects().value!!.map { it.typeId }.distinct())

        editor.selectEffectsMode(2002)
        idleUntil { !editor.getFilteredEffects().value.isNullOrEmpty() }
        val time = editor.getFilteredEffects().value!!
        assertEquals(listOf(2002), time.map { it.typeId }.distinct())

        // held from the current frame, then released
        val effect = time.first().provider!!.provide() as SpeedSource
        // The time effect comes from the first descriptor's provider, cast to SpeedSource. The
        // lambda reads the uuids of the player timeline's time effects fresh on each call.
        val stack = { editor.getEffectsRepository().timeline.speedStack.map { it.uuid } }
        // Starting the effect and then resuming playback is what the panel does for a hold and a
        // release. Only after both does the timeline hold the effect and undo become possible.
        editor.startTimeEffect(effect)
        editor.resumePlayback(2002)
        idleUntil { stack() == listOf(effect.uuid) }
        assertEquals(listOf(effect.uuid), stack())
        assertTrue(editor.getCanUndo().value!!)

        // Undo clears the stack, and redo puts back the same effect, matched by uuid.
        editor.undo()
        idleUntil { stack().isEmpty() }
        assertEquals(emptyList<Any>(), stack())

        editor.redo()
        idleUntil { stack().isNotEmpty() }
        assertEquals(listOf(effect.uuid), stack())
    }

    @Test
    fun aTimeEffectSavedInTheSessionIsRestoredOnTheTimeline() {
        val editor = editor()
        editor.selectEffectsMode(2002)
        idleUntil { !editor.getFilteredEffects().value.isNullOrEmpty() }
        editor.startTimeEffect(editor.getFilteredEffects().value!!.first().provider!!.provide() as SpeedSource)
        editor.resumePlayback(2002)
        idleUntil { editor.getEffectsRepository().timeline.speedStack.isNotEmpty() }
        // saveEffects writes in the background, so the test waits until the session file lists
        // effects.
        editor.saveEffects()
        idleUntil { FileSessionStore.getEffects(koin.get<ExportStorage>().requireFile()).isNotEmpty() }

        // a draft opened again on that session reads the time effect back: the time panel's timeline shows it
        val reopened = editor()
        // The reopened model's restore is awaited through an observer on its applied-effects
        // state. Only then is the time panel's history read: one group holding one effect.
        idleUntil { reopened.getAppliedEffectsState().hasObservers() }
        reopened.selectEffectsMode(2002)
        assertEquals(listOf(1), reopened.getEffectHistory().value!!.map { it.size })
    }

    @Test
    fun aStickerAndATextFromTheObjectEditorAreRestoredInTheEditor() {
        editor()
        val objects = koin.get<ObjectEffectEditorViewModel>()
        objects.effectType = ObjectEffect.StickerEffect::class.java
        val gif = byteArrayOf(0x47, 0x49, 0x46, 0x38, 0x39, 0x61)
        // A 32 x 32 sticker titled Happy Cat, with the URL, title and id as given.
        objects.addStickerEffect(StickerEffectCreationParams(ByteBuffer.wrap(gif), 32, 32, "http://localhost/cat.gif", "Happy Cat", "st1"))
        // The bitmap effect carries the text hello in its appearance parameters.
        objects.addBitmapEffect(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), AppearanceParams("hello", 0, 0, 0, 0, false))
        // Saved asynchronously; the fresh editor below waits until two applied effects have been
        // read back.
        objects.saveEffectsAsync()

        val restored = editor()
        idleUntil { restored.getAppliedEffects().value?.size == 2 }
        val effects = restored.getAppliedEffects().value!!
        // The restored set holds exactly one sticker and one text, found by type.
        assertEquals("Happy Cat", effects.filterIsInstance<ObjectEffect.StickerEffect>().single().title)
        assertEquals("hello", effects.filterIsInstance<ObjectEffect.TextEffect>().single().appearanceParams.edittext)
    }

    @Test
    fun closingTheTextEditorKeepsTheTextInTheObjectEditor() {
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        // startVideoCreation only starts an activity, so the intent Robolectric recorded on home
        // is used to build the real screen.
        FenriroSdkBootstrap.startVideoCreation(home, null)
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        clipLastsThreeSeconds()
        // as the editor's text button opens it (DefaultEffectOpener)
        DefaultEffectOpener(koin.get()).accept(activity, ObjectEffect.TextEffect::class, null, VideoList(listOf(clip())))
        shadowOf(Looper.getMainLooper()).idle()
        val fragments = activity.supportFragmentManager
        val text = fragments.findFragmentByTag("TextOnVideoFragment")!!
        text.requireView().findViewById<EditText>(R.id.editorTextInputText).setText("hello")

        // Back from the text editor removes it and shows the object editor. The object editor's
        // own view model, scoped to that fragment, must hold the typed text.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val objects = fragments.findFragmentByTag("ObjectEffectEditorFragment")!!
        assertEquals(null, fragments.findFragmentByTag("TextOnVideoFragment"))
        assertTrue(objects.requireView().isShown)
        val model = ViewModelProvider(objects).get(ObjectEffectEditorViewModel::class.java)
        val kept = model.effects
        assertEquals("hello", (kept.single() as ObjectEffect.TextEffect).appearanceParams.edittext)

        // the text opened again in the text editor (as its edit tool does) and edited takes the old one's place
        activity.navigateTo(ObjectEffect.TextEffect::class, kept.single())
        shadowOf(Looper.getMainLooper()).idle()
        // Reopening the kept text and editing it must replace it. After Back the object editor
        // still holds one effect, now reading bye.
        fragments.findFragmentByTag("TextOnVideoFragment")!!.requireView().findViewById<EditText>(R.id.editorTextInputText).setText("bye")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("bye"), model.effects.map { (it as ObjectEffect.TextEffect).appearanceParams.edittext })
    }

    @Test
    fun theTextEditorLeftWithoutATextLeavesAddTextWorkingInTheObjectEditor() {
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        FenriroSdkBootstrap.startVideoCreation(home, null)
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        clipLastsThreeSeconds()
        DefaultEffectOpener(koin.get()).accept(activity, ObjectEffect.TextEffect::class, null, VideoList(listOf(clip())))
        shadowOf(Looper.getMainLooper()).idle()
        val fragments = activity.supportFragmentManager
        activity.onBackPressed() // the text editor closed with nothing typed
        shadowOf(Looper.getMainLooper()).idle()
        val objects = fragments.findFragmentByTag("ObjectEffectEditorFragment")!!
        // Leaving the text editor empty adds no effect to the object editor.
        assertEquals(emptyList<ObjectEffect>(), ViewModelProvider(objects).get(ObjectEffectEditorViewModel::class.java).effects)

        // its "Add text" tool opens the text editor again
        val tools = objects.requireView().findViewById<RecyclerView>(R.id.effectsList)
        // Finds the tool labelled Add text among the attached rows, or null if there is none or
        // more than one.
        val addText = { (0 until tools.childCount).map { tools.getChildAt(it) as TextView }.singleOrNull { it.text == "Add text" } }
        // The tool may be disabled at first, so the test waits until it is enabled before
        // clicking.
        idleUntil { addText()?.isEnabled == true }
        addText()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(fragments.findFragmentByTag("TextOnVideoFragment"))
    }

    @Test
    fun aTextEditedInTheObjectEditorKeepsItsNewWordsInTheEditorAndTheSession() {
        // Two texts are saved to the session before the editor opens, so the editor and the object
        // editor both start from them.
        val objects = koin.get<ObjectEffectEditorViewModel>().apply { effectType = ObjectEffect.TextEffect::class.java }
        listOf("hello", "world").forEach { objects.addBitmapEffect(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), AppearanceParams(it, 0, android.R.color.white, android.R.color.black, 0, false)) }
        objects.saveEffectsAsync()
        clipLastsThreeSeconds()
        val activity = openEditor()
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        // Collects the words of the given editor's applied effects as a set. Every applied effect
        // here is expected to be a text.
        val words = { model: EditorViewModel -> model.getAppliedEffects().value.orEmpty().map { (it as ObjectEffect.TextEffect).appearanceParams.edittext }.toSet() }
        idleUntil { words(editor).size == 2 }
        DefaultEffectOpener(koin.get()).accept(activity, ObjectEffect.TextEffect::class, null, VideoList(listOf(clip())))
        shadowOf(Looper.getMainLooper()).idle()
        val fragments = activity.supportFragmentManager
        val model = ViewModelProvider(fragments.findFragmentByTag("ObjectEffectEditorFragment")!!).get(ObjectEffectEditorViewModel::class.java)
        // The object editor fills its list in the background, so both texts must be there before
        // one is picked by its words.
        idleUntil { model.effects.size == 2 }

        // "hello" opened in the text editor, edited and closed, then Done
        activity.navigateTo(ObjectEffect.TextEffect::class, model.effects.first { (it as ObjectEffect.TextEffect).appearanceParams.edittext == "hello" })
        shadowOf(Looper.getMainLooper()).idle()
        fragments.findFragmentByTag("TextOnVideoFragment")!!.requireView().findViewById<EditText>(R.id.editorTextInputText).setText("bye")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Done on the object editor hands its effects back to the editor, whose set must then read
        // bye and world.
        fragments.findFragmentByTag("ObjectEffectEditorFragment")!!.requireView().findViewById<View>(R.id.playbackControllerDoneButton).performClick()
        idleUntil { words(editor) == setOf("bye", "world") }
        assertEquals(setOf("bye", "world"), words(editor))

        // the saved session, opened again
        val reopened = editor()
        // A fresh editor reads the session, so the edit must also have been saved there.
        idleUntil { words(reopened).size == 2 }
        assertEquals(setOf("bye", "world"), words(reopened))
    }

    @Test
    fun aTextTappedInTheEditorOpensTheObjectEditorWithItSelectedAtItsStartAndEditTextEditsIt() {
        val objects = koin.get<ObjectEffectEditorViewModel>().apply { effectType = ObjectEffect.TextEffect::class.java }
        objects.currentPosition.value = 500 // a text placed half a second in, saved in the session
        objects.addBitmapEffect(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), AppearanceParams("hello", 0, android.R.color.white, android.R.color.black, 0, false))
        objects.saveEffectsAsync()
        clipLastsThreeSeconds()
        val activity = openEditor()
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        idleUntil { !editor.getAppliedEffects().value.isNullOrEmpty() }
        val text = editor.getAppliedEffects().value!!.single()

        // the text tapped on the editor's board
        val fragments = activity.supportFragmentManager
        // The board's callback is called with the applied text, as a tap would report it.
        fragments.findFragmentByTag("EditorFragment")!!.requireView().findViewById<BoardView>(R.id.editorBoardView).onActionCallback!!.onEffectClick(text)
        shadowOf(Looper.getMainLooper()).idle()
        val opened = fragments.findFragmentByTag("ObjectEffectEditorFragment")!!
        val model = ViewModelProvider(opened).get(ObjectEffectEditorViewModel::class.java)
        // Both the selection and the playhead are set after the object editor opens, so the wait
        // covers both.
        idleUntil { model.selectedEffectData.value != null && model.currentPosition.value == 500 }
        assertEquals(text.uuid, model.selectedEffectData.value?.uuid)
        assertEquals(500, model.currentPosition.value)

        // its "Edit text" tool opens the text editor on it
        val tools = opened.requireView().findViewById<RecyclerView>(R.id.effectsList)
        // Waits until the Edit text tool is among the attached tool rows.
        idleUntil { (0 until tools.childCount).any { (tools.getChildAt(it) as android.widget.TextView).text == "Edit text" } }
        (0 until tools.childCount).map { tools.getChildAt(it) as android.widget.TextView }.single { it.text == "Edit text" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("hello", fragments.findFragmentByTag("TextOnVideoFragment")!!.requireView().findViewById<EditText>(R.id.editorTextInputText).text.toString())
    }

    @Test
    fun aThirdTextAtTheSameMomentTakesARowOfItsOwnAndTheOthersKeepTheirs() {
        val objects = koin.get<ObjectEffectEditorViewModel>().apply { effectType = ObjectEffect.TextEffect::class.java }
        // three texts handed from the text editor to the object editor at the same playhead
        listOf("one", "two", "three").forEach { objects.addBitmapEffect(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), AppearanceParams(it, 0, 0, 0, 0, false)) }
        // Three texts at one playhead each take their own timeline row, 0, 1 and 2, in the order
        // they were added.
        assertEquals(listOf(0, 1, 2), objects.effects.map { it.timelineIndex })
    }

    @Test
    fun theEditorsBackArrowGoesBackInsteadOfToTheCover() {
        // The editor is pushed on the back stack, so its back arrow has an entry to pop.
        val fragments = openEditor(onBackStack = true).supportFragmentManager

        // The back arrow must pop the editor and add no fragment with Cover in its tag.
        fragments.findFragmentByTag("EditorFragment")!!.requireView().findViewById<View>(R.id.editorBackView).performClick()
        fragments.executePendingTransactions()
        assertEquals(null, fragments.findFragmentByTag("EditorFragment"))
        assertEquals(emptyList<String>(), fragments.fragments.mapNotNull { it.tag }.filter { "Cover" in it })
    }

    @Test
    fun nextWithoutSavingOpensTheCoverOnceAndItsDoneStartsTheExportWithIt() {
        exportAllowed()
        val activity = openEditor(onBackStack = true)
        val fragments = activity.supportFragmentManager
        val editor = fragments.findFragmentByTag("EditorFragment")!!

        // Next, then Don't save in its dialog
        answerNext(editor, R.id.alertNegativeButton)
        fragments.executePendingTransactions()
        // Only the cover remains in the activity's manager. The back stack holds two entries, the
        // editor's from openEditor and one more for the cover, and the editor's save dialog is
        // gone.
        assertEquals(listOf("CoverImageFragment"), fragments.fragments.map { it.tag })
        assertEquals(2, fragments.backStackEntryCount)
        assertEquals(emptyList<Any>(), editor.childFragmentManager.fragments)

        // Done on the cover: the export starts with the frame the cover took
        val flow = ViewModelProvider(activity).get(VideoCreationViewModel::class.java)
        // Observed after the dialog, so only states from the export started by Done are collected.
        val states = mutableListOf<ExportResult>()
        flow.flowState.observeForever { states += it }
        fragments.findFragmentByTag("CoverImageFragment")!!.requireView().findViewById<View>(R.id.coverImageDoneView).performClick()
        idleUntil { states.any { it is ExportResult.Progress } }
        // The first progress state carries the cover Uri held in the export parameters.
        assertEquals(ExportResult.Progress(flow.exportParamsHolder.params!!.coverUri), states.first { it is ExportResult.Progress })
    }

    @Test
    fun theEditorsSaveDialogClosesWhenItsScreenIsRecreated() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        AlertDialogPresenter(screen.get()).showAlertDialog(screen.get().supportFragmentManager, SaveDialogType.SAVE, "", {}, {})
        screen.get().supportFragmentManager.executePendingTransactions()
        assertNotNull(screen.get().supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment"))

        // a rotation while the dialog is open
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment"))
    }

    @Test
    fun backDuringTheExportStopsItAndNothingIsPublished() {
        exportAllowed()
        // Stays incomplete until the test completes it, which keeps the export in progress while
        // Back is pressed.
        val render = CompletableDeferred<List<Result<ExportedVideo>>>()
        val device = koin.get<ExportDataSource>()
        // Kotlin delegation keeps every other member of the real data source; only exportVideos
        // returns the held deferred.
        loadKoinModules(module { single<ExportDataSource> { object : ExportDataSource by device {
            override fun exportVideos(params: ExportTaskParams) = render
        } } })
        val activity = openEditor(onBackStack = true)
        val fragments = activity.supportFragmentManager
        answerNext(fragments.findFragmentByTag("EditorFragment")!!, R.id.alertNegativeButton)
        fragments.executePendingTransactions()
        val states = mutableListOf<ExportResult>()
        ViewModelProvider(activity).get(VideoCreationViewModel::class.java).flowState.observeForever { states += it }
        fragments.findFragmentByTag("CoverImageFragment")!!.requireView().findViewById<View>(R.id.coverImageDoneView).performClick()
        idleUntil { states.any { it is ExportResult.Progress } }

        // Back while the export runs, then the encoder finishes
        activity.onBackPressed()
        // The render finishes only after Back. The export may then end as Completed, but not as
        // Success.
        render.complete(listOf(Result.success(ExportedVideo(clip().fileUri, 720, 1280, Uri.EMPTY, Uri.EMPTY, 3000))))
        idleUntil { states.any { it is ExportResult.Completed || it is ExportResult.Success } }
        assertFalse(states.any { it is ExportResult.Success })
        // Drains every activity started by the screen; none may be the publish screen.
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == PublishVideoActivity::class.java.name })
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun saveOnNextExportsTheDraftsSessionWithItsSoundAndKeepsTheDraftSavedForANewOne() {
        val drafts = koin.get<ItemRepository>()
        val activity = openEditorWithTheSoundPage(drafts)

        // Next, then Save in its dialog, then Done on the cover
        val meta = File((exportOnNext(activity, R.id.alertPositiveButton) as ExportResult.Success).metaUri.path!!).readText()
        // The meta file of the successful export must name the sound file 101.mp3.
        assertTrue("101.mp3" in meta)
        // the saved draft stays listed beside a new current draft, with the session the export carried
        val saved = drafts.itemsFlow.value.filterNot { it.isSameDraft(drafts.currentFlow.value) }.single()
        // The saved draft is the listed one that is not current. Its session file must hold the
        // same text as the export's meta.
        assertEquals(meta, File(drafts.getStorageProvider(saved).directory, "session.txt").readText())
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun aDraftSavedWithItsSoundReopensWithItInACreationFromAnotherSoundPageAndItsUpdateIsExportedWithIt() {
        val drafts = koin.get<ItemRepository>()
        // a creation with the sound picked on the sound page: Next, Save, Done on the cover
        val first = openEditorWithTheSoundPage(drafts)
        assertTrue(exportOnNext(first, R.id.alertPositiveButton) is ExportResult.Success)
        val saved = drafts.itemsFlow.value.filterNot { it.isSameDraft(drafts.currentFlow.value) }.single()

        // a new creation from the sound page of S102: the draft picked in the gallery's drafts, then Next on the camera
        val sound = File(clip().fileUri.path!!).copyTo(File(context.cacheDir, "102.mp3"), true)
        // A second sound file, 102.mp3, reads as 3000 ms and backs the new creation's track S102.
        ShadowMediaMetadataRetriever.addMetadata(sound.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, creationIntent(TrackData(UUID.randomUUID(), "S102", sound.toUri()))).setup().get()
        // onResult hands over the saved draft, as the gallery's drafts would. The camera then
        // loads the draft's clips in the background.
        activity.onResult(saved)
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        // Next on the camera is clicked only once its recording session has clips.
        idleUntil { !camera.viewModel.recordingSession.isEmpty }
        camera.requireView().findViewById<View>(R.id.cameraOverlayNextBtn).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val music = { ViewModelProvider(activity).get(EditorViewModel::class.java).getEditorContent().musicEffects }
        idleUntil { music().isNotEmpty() }
        // The editor shows one music effect: the draft's S101, from 0 ms at volume 1, and not the
        // creation's S102.
        assertEquals(listOf(Triple("S101", 0L, 1f)), music().map { Triple(it.sourceTitle, it.startOnSourceMs, it.volume) })
        // Next, Update, Done on the cover: the export's meta, which the publish screen reads, holds the draft's sound alone
        val meta = File((exportOnNext(activity, R.id.alertPositiveButton) as ExportResult.Success).metaUri.path!!).readText()
        assertTrue("101.mp3" in meta && "102.mp3" !in meta)
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun aDraftSavedWithoutASoundReopensWithoutOneAfterTheEditorShowedACreationsSoundAndItsUpdateIsExportedWithout() {
        val activity = draftOpenedAfterASoundPageCreation()
        // no music, and the Update export has none
        assertEquals(emptyList<String>(), ViewModelProvider(activity).get(EditorViewModel::class.java).getEditorContent().musicEffects.map { it.sourceTitle })
        val meta = File((exportOnNext(activity, R.id.alertPositiveButton) as ExportResult.Success).metaUri.path!!).readText()
        assertTrue("102.mp3" !in meta)
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun theMusicEditorOfADraftOpenedAfterACreationSetItsVideoVolumeTo30ShowsTheVolumeInEffect() {
        // Runs pending transactions, then returns the fragment in the creation container.
        val top = { activity: VideoCreationActivity -> activity.supportFragmentManager.apply { executePendingTransactions() }.findFragmentById(R.id.videoCreationFragmentContainer)!! }
        // in the creation's editor: Music, the Volume sheet at 30 %, Done
        val activity = draftOpenedAfterASoundPageCreation { creation ->
            ViewModelProvider(creation).get(EditorViewModel::class.java).openMusicEditor()
            idleUntil { top(creation) is MusicEditorFragment }
            (top(creation) as MusicEditorFragment).apply { onVolumeChanged(30) }.requireView().findViewById<View>(R.id.playbackControllerDoneButton).performClick()
            idleUntil { top(creation) is EditorFragment }
        }
        // the opened draft's Music: its label reads the volume in effect
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        editor.openMusicEditor()
        idleUntil { top(activity) is MusicEditorFragment }
        // The opened draft's volume is 1 and its label shows 100%, not the 30 % set in the earlier
        // creation.
        assertEquals(1f, editor.getEffectsRepository().volume)
        assertEquals("100%", activity.findViewById<View>(R.id.videoVolumeView).findViewById<TextView>(R.id.text).text.toString())
    }

    /**
     * A creation with no sound saved as a draft; a creation from the sound page of S102 whose editor shows it, where
     * [inTheEditor] acts, then Back to the camera; the saved draft picked in the gallery's drafts and the camera's Next.
     */
    private fun draftOpenedAfterASoundPageCreation(inTheEditor: (VideoCreationActivity) -> Unit = {}): VideoCreationActivity {
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) // the camera opens first
        val drafts = koin.get<ItemRepository>()
        exportAllowed()
        val recorded = recordedClip(drafts)
        // Every export renders to the recorded clip.
        deviceEncoder { listOf(recorded.toUri()) }
        // a creation with no sound, once its session is written: Next, Save, Done on the cover
        val first = openEditor(true)
        // Next is pressed only once the draft's session file has been written.
        idleUntil { File(drafts.getStorageProvider().directory, "session.txt").exists() }
        assertTrue(exportOnNext(first, R.id.alertPositiveButton) is ExportResult.Success)
        val saved = drafts.itemsFlow.value.filterNot { it.isSameDraft(drafts.currentFlow.value) }.single()

        // a creation from the sound page of S102: the camera's Next shows the editor with it
        val sound = File(clip().fileUri.path!!).copyTo(File(context.cacheDir, "102.mp3"), true)
        ShadowMediaMetadataRetriever.addMetadata(sound.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        val track = TrackData(UUID.randomUUID(), "S102", sound.toUri())
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, creationIntent(track)).setup().get()
        // onRecordingSaved plays the camera's Next, with one clip and the track S102 from 0 to
        // 3000 ms.
        activity.onRecordingSaved(0, listOf(clip()), listOf(EditorArgs.TrackInfo(track, 0, 3000)))
        activity.supportFragmentManager.executePendingTransactions()
        val music = { ViewModelProvider(activity).get(EditorViewModel::class.java).getEditorContent().musicEffects }
        idleUntil { music().isNotEmpty() }
        assertEquals(listOf("S102"), music().map { it.sourceTitle })
        // Runs while the second creation's editor shows S102, before Back returns to the camera.
        inTheEditor(activity)
        activity.onBackPressed()

        // the saved draft picked in the gallery's drafts, then Next on the camera
        activity.onResult(saved)
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        idleUntil { !camera.viewModel.recordingSession.isEmpty }
        camera.requireView().findViewById<View>(R.id.cameraOverlayNextBtn).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        return activity
    }

    @Test
    fun theRenderOfAnExportWithoutSavingOutlivesTheClearedDraftForThePublishScreen() {
        exportAllowed()
        val drafts = koin.get<ItemRepository>()
        val draft = drafts.currentFlow.value
        val recorded = recordedClip(drafts)
        // the device's encoder writes the render where the export's segment names it
        val segments = koin.get<ImageSegmentProvider>()
        // Each segment the export names gets a copy of the recorded clip at destDir plus file name
        // and extension. Those copies are the export's videos.
        deviceEncoder { params -> segments.createSegments(params.effects, params.exportData.videoData as VideoList, null, 1f)
            .map { recorded.copyTo(File(it.destDir, it.fileName + it.fileExt)).toUri() } }
        // The editor's only clip lies inside the draft, so clearing the draft would remove it.
        val activity = openEditor(true, videos = listOf(VideoRecord(3000, 1f, recorded.toUri())))

        // Next, then Don't save in its dialog, then Done on the cover: the draft is cleared
        assertTrue(exportOnNext(activity, R.id.alertNegativeButton) is ExportResult.Success)
        // Don't save clears the draft folder.
        assertFalse(draft.dir.exists())
        // the publish screen gets the render beside the export's cover, still there to upload
        val publish = shadowOf(activity).nextStartedActivity.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS")!!
        // The success result reaches the publish screen as an intent extra. Its video must still
        // exist and sit in the same folder as the cover preview.
        val render = File(publish.videoList.single().fileUri.path!!)
        assertTrue(render.exists())
        assertEquals(File(publish.preview.path!!).parentFile, render.parentFile)
    }

    @Test
    fun aCreationAfterAPublishedExportStartsAtItsCameraInsteadOfPublishingTheOldExportAgain() {
        exportAllowed()
        // Exports render to the resource copy, outside any draft.
        deviceEncoder { listOf(clip().fileUri) }
        val first = openEditor(onBackStack = true)
        assertTrue(exportOnNext(first, R.id.alertNegativeButton) is ExportResult.Success)
        assertEquals(PublishVideoActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        // the camera again, in the same run
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // A second screen in the same process must stay open and show the camera.
        val second = Robolectric.buildActivity(VideoCreationActivity::class.java, creationIntent()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.isFinishing)
        assertNotNull(second.supportFragmentManager.findFragmentByTag("CameraFragment"))
    }

    /** The clip the camera recorded into the current draft, as the device's media framework reads it. */
    private fun recordedClip(drafts: ItemRepository): File {
        // Copied into the current draft's video folder as clip.mp4; copyTo without overwrite
        // throws if that file already exists. Both the descriptor key clip and the file's own Uri
        // then read as video lasting 3000 ms.
        val recorded = File(clip().fileUri.path!!).copyTo(File(drafts.getStorageProvider().getVideoDir(), "clip.mp4"))
        DataSource.setFileDescriptorTransform { _, _ -> "clip" }
        listOf(DataSource.toDataSource("clip"), DataSource.toDataSource(context, recorded.toUri())).forEach {
            ShadowMediaMetadataRetriever.addMetadata(it, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
            ShadowMediaMetadataRetriever.addMetadata(it, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        }
        return recorded
    }

    /** The device's encoder: the export's videos are the files that [render] leaves for its params. */
    private fun deviceEncoder(render: (ExportTaskParams) -> List<Uri>) {
        val device = koin.get<ExportDataSource>()
        loadKoinModules(module { single<ExportDataSource> { object : ExportDataSource by device {
            /**
             * Completed at once, so the export ends as soon as it asks. Each Uri becomes a 720 x
             * 1280 video lasting 3000 ms, with empty extra Uris.
             */
            override fun exportVideos(params: ExportTaskParams) =
                CompletableDeferred(render(params).map { Result.success(ExportedVideo(it, 720, 1280, Uri.EMPTY, Uri.EMPTY, 3000)) })
        } } })
    }

    /** Next on the editor, then the given button of its dialog, then Done on the cover: the export's end (success or error). */
    private fun exportOnNext(activity: VideoCreationActivity, button: Int): ExportResult {
        val fragments = activity.supportFragmentManager
        answerNext(fragments.findFragmentByTag("EditorFragment")!!, button)
        fragments.executePendingTransactions()
        val states = mutableListOf<ExportResult>()
        // Attached after the dialog and before Done. The first Success or Error is returned; first
        // throws if neither arrives within the wait.
        ViewModelProvider(activity).get(VideoCreationViewModel::class.java).flowState.observeForever { states += it }
        fragments.findFragmentByTag("CoverImageFragment")!!.requireView().findViewById<View>(R.id.coverImageDoneView).performClick()
        idleUntil { states.any { it is ExportResult.Success || it is ExportResult.Error } }
        return states.first { it is ExportResult.Success || it is ExportResult.Error }
    }

    /** Next on the editor, then Save in its dialog, then Cancel on the cover: the creation goes on as its saved draft. */
    private fun saveAndGoOn(fragments: FragmentManager) {
        answerNext(fragments.findFragmentByTag("EditorFragment")!!, R.id.alertPositiveButton)
        fragments.executePendingTransactions()
        // Cancel on the cover closes it without exporting. Tests using this expect the saved draft
        // to carry on as the current draft's parent.
        fragments.findFragmentByTag("CoverImageFragment")!!.requireView().findViewById<View>(R.id.coverImageCancelView).performClick()
        fragments.executePendingTransactions()
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun saveThenCancelOnTheCoverGoesOnWithTheSavedDraftWhoseUpdateTakesALaterText() {
        exportAllowed()
        val drafts = koin.get<ItemRepository>()
        recordedClip(drafts)
        val fragments = openEditor(true).supportFragmentManager
        val editor = fragments.findFragmentByTag("EditorFragment")!!
        saveAndGoOn(fragments)

        // a text dropped on the board, then Next and the dialog's positive button (Update)
        val text = ObjectEffect.TextEffect(ParcelUuid(UUID.randomUUID()), 500, 1000, 0, ObjectCoordinatesParams(0f, 0f, 40f, 20f, 1f, 0f),
            AppearanceParams("lantern walk", 0, 0, 0, 0, false), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        // The drop is reported as the board would report it, and the session file is polled until
        // it contains the text.
        editor.requireView().findViewById<BoardView>(R.id.editorBoardView).onActionCallback!!.onObjectDropped(text)
        idleUntil { "lantern walk" in File(drafts.getStorageProvider().directory, "session.txt").readText() }
        answerNext(editor, R.id.alertPositiveButton)
        // The listed draft is the current one's parent and its session holds the later text, so
        // Update wrote into it.
        val listed = drafts.itemsFlow.value.filterNot { it.isSameDraft(drafts.currentFlow.value) }
        assertTrue("lantern walk" in File(drafts.getStorageProvider(listed.single()).directory, "session.txt").readText())
        assertTrue(listed.single().isSameDraft(drafts.currentFlow.value.parent!!))
    }

    @Test
    fun aTextDroppedOnTheEditorsBoardStaysInTheSession() {
        val activity = openEditor()
        val fragments = activity.supportFragmentManager
        val text = ObjectEffect.TextEffect(ParcelUuid(UUID.randomUUID()), 500, 1000, 0, ObjectCoordinatesParams(0f, 0f, 40f, 20f, 1f, 0f),
            AppearanceParams("hello", 0, 0, 0, 0, false), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))

        // what the board reports when the user lets the dragged text go
        val board = fragments.findFragmentByTag("EditorFragment")!!.requireView().findViewById<BoardView>(R.id.editorBoardView)
        board.onActionCallback!!.onObjectDropped(text)
        val applied = ViewModelProvider(activity).get(EditorViewModel::class.java).getAppliedEffects().value!!
        // The dropped text keeps its 500 ms start on the timeline.
        assertEquals(listOf(500L), applied.filter { it == text }.map { it.startOnTimelineMs })
    }

    @Test
    fun discardThenBackFromTheCoverBringsBackTheEditorWithoutTheClearedText() {
        exportAllowed()
        clipLastsThreeSeconds()
        // The current draft's session file, read as effects come and go.
        val session = File(koin.get<ItemRepository>().getStorageProvider().directory, "session.txt")
        val activity = openEditor(onBackStack = true)
        val fragments = activity.supportFragmentManager
        val text = ObjectEffect.TextEffect(ParcelUuid(UUID.randomUUID()), 500, 1000, 0, ObjectCoordinatesParams(0f, 0f, 40f, 20f, 1f, 0f),
            AppearanceParams("street sign", 0, 0, 0, 0, false), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        fragments.findFragmentByTag("EditorFragment")!!.requireView().findViewById<BoardView>(R.id.editorBoardView).onActionCallback!!.onObjectDropped(text)
        idleUntil { "street sign" in session.readText() }

        // system Back on the editor discards all and opens the cover: the session drops the text
        activity.onBackPressed()
        fragments.executePendingTransactions()
        assertEquals(listOf("CoverImageFragment"), fragments.fragments.map { it.tag })
        idleUntil { "street sign" !in session.readText() }
        assertFalse("street sign" in session.readText())
        // Back from the cover brings the editor back with nothing restored
        activity.onBackPressed()
        fragments.executePendingTransactions()
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        // Waits for a non-empty set that must not appear. After about 3 s the set is checked to be
        // empty.
        idleUntil { editor.getAppliedEffects().value!!.isNotEmpty() }
        assertEquals(emptySet<ObjectEffect>(), editor.getAppliedEffects().value)
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun backFromTheLaunchTrackAloneReachesTheCameraAndAfterADiscardTheCoverLeadsBackToItOnce() {
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) // the camera opens first
        val activity = openEditorWithTheSoundPage(koin.get())
        val fragments = activity.supportFragmentManager
        // Presses Back, runs the transactions and returns the tag of whatever now fills the
        // creation container.
        val back = { activity.onBackPressed(); fragments.executePendingTransactions()
            fragments.findFragmentById(R.id.videoCreationFragmentContainer)!!.tag }
        // With only a launch track and no recording, Back from the editor lands on the camera.
        assertEquals("CameraFragment", back())

        // the camera's Next with the sound, a text dropped on the board, then system Back discards all and opens the cover
        val sound = TrackData(UUID.randomUUID(), "S101", File(context.cacheDir, "101.mp3").toUri())
        activity.onRecordingSaved(0, listOf(clip()), listOf(EditorArgs.TrackInfo(sound, 0, 3000)))
        fragments.executePendingTransactions()
        val music = { ViewModelProvider(activity).get(EditorViewModel::class.java).getEditorContent().musicEffects }
        // Waits until the editor's music is exactly the sound passed, matched by uuid.
        idleUntil { music().map { it.uuid.uuid } == listOf(sound.uuid) }
        val text = ObjectEffect.TextEffect(ParcelUuid(UUID.randomUUID()), 500, 1000, 0, ObjectCoordinatesParams(0f, 0f, 40f, 20f, 1f, 0f),
            AppearanceParams("street sign", 0, 0, 0, 0, false), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        fragments.findFragmentByTag("EditorFragment")!!.requireView().findViewById<BoardView>(R.id.editorBoardView).onActionCallback!!.onObjectDropped(text)
        assertEquals("CoverImageFragment", back())
        // Back from the cover: the editor holds the sound once, and Back goes on to the camera
        back()
        // Waits for duplicates that must not appear, so it runs its full time. Then S101 must be
        // there once, and one more Back must reach the camera again.
        idleUntil { music().size > 1 }
        assertEquals(listOf("S101"), music().map { it.sourceTitle })
        assertEquals("CameraFragment", back())
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun aSavedCreationDiscardedAndBackFromTheCoverHoldsItsLaunchTrackOnceAndItsExportCarriesIt() {
        val session = File(koin.get<ItemRepository>().getStorageProvider().directory, "session.txt")
        val activity = openEditorWithTheSoundPage(koin.get())
        val fragments = activity.supportFragmentManager
        val editor = fragments.findFragmentByTag("EditorFragment")!!
        // Next, Save, Cancel on the cover; a text dropped on the board; system Back discards all and opens the cover; Back from it
        saveAndGoOn(fragments)
        val text = ObjectEffect.TextEffect(ParcelUuid(UUID.randomUUID()), 500, 1000, 0, ObjectCoordinatesParams(0f, 0f, 40f, 20f, 1f, 0f),
            AppearanceParams("street sign", 0, 0, 0, 0, false), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        editor.requireView().findViewById<BoardView>(R.id.editorBoardView).onActionCallback!!.onObjectDropped(text)
        idleUntil { "street sign" in session.readText() }
        activity.onBackPressed()
        fragments.executePendingTransactions()
        idleUntil { "street sign" !in session.readText() }
        activity.onBackPressed()
        fragments.executePendingTransactions()
        val music = { ViewModelProvider(activity).get(EditorViewModel::class.java).getEditorContent().musicEffects }
        // Again a wait for a duplicate that must not come; the launch track must be held once.
        idleUntil { music().size > 1 }
        assertEquals(listOf("S101"), music().map { it.sourceTitle })
        // Next, Don't update, Done on the cover: the export's meta, which the publish screen reads, carries the sound
        val meta = File((exportOnNext(activity, R.id.alertNegativeButton) as ExportResult.Success).metaUri.path!!).readText()
        assertTrue("101.mp3" in meta)
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun aCreationAfterOneLeftByBackAndCloseHoldsItsOwnSoundAtFullVideoVolumeOrNone() {
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) // the camera opens first
        val session = File(koin.get<ItemRepository>().getStorageProvider().directory, "session.txt")
        // a creation with S101: the music button, the Volume sheet at 30 %, Done, then Back to the camera and its Close
        val first = openEditorWithTheSoundPage(koin.get())
        ViewModelProvider(first).get(EditorViewModel::class.java).openMusicEditor()
        val top = { first.supportFragmentManager.apply { executePendingTransactions() }.findFragmentById(R.id.videoCreationFragmentContainer)!! }
        idleUntil { top() is MusicEditorFragment }
        (top() as MusicEditorFragment).apply { onVolumeChanged(30) }.requireView().findViewById<View>(R.id.playbackControllerDoneButton).performClick()
        idleUntil { top() is EditorFragment }
        first.onBackPressed()
        // On the camera, its Close button finishes the first screen.
        top().requireView().findViewById<View>(R.id.cameraCloseButton).performClick()
        assertTrue(first.isFinishing)

        // a creation with S102, then one with no sound: the camera's Next, over the kept clip
        val editorOf = { tracks: List<EditorArgs.TrackInfo> -> Robolectric.buildActivity(VideoCreationActivity::class.java, creationIntent()).setup().get()
            .apply { onRecordingSaved(0, listOf(clip()), tracks); supportFragmentManager.executePendingTransactions() }
            .let { ViewModelProvider(it).get(EditorViewModel::class.java) } }
        val sound = File(clip().fileUri.path!!).copyTo(File(context.cacheDir, "102.mp3"), true).toUri()
        // editorOf builds a new creation screen, reports a recording of the clip with the given
        // tracks, and returns that screen's editor view model.
        val second = editorOf(listOf(EditorArgs.TrackInfo(TrackData(UUID.randomUUID(), "S102", sound), 0, 3000)))
        // The shared session must have dropped the earlier sound. The second creation shows only
        // S102 at volume 1, not the 30 % left by the first.
        idleUntil { "101.mp3" !in session.readText() && second.getEditorContent().musicEffects.isNotEmpty() }
        assertEquals(listOf("S102"), second.getEditorContent().musicEffects.map { it.sourceTitle })
        assertEquals(1f, second.getEffectsRepository().volume)
        val third = editorOf(emptyList())
        idleUntil { "102.mp3" !in session.readText() }
        // A creation with no tracks shows no music once the session has dropped 102.mp3.
        assertEquals(emptyList<String>(), third.getEditorContent().musicEffects.map { it.sourceTitle })
    }

    /** The editor as the camera opens it with the sound S101 picked on the sound page, once its session holds the sound. */
    private fun openEditorWithTheSoundPage(drafts: ItemRepository): VideoCreationActivity {
        exportAllowed()
        val recorded = recordedClip(drafts)
        // the video the device's encoder writes
        deviceEncoder { listOf(recorded.toUri()) }
        // The sound is the resource clip copied to 101.mp3, overwriting any earlier copy.
        val sound = File(clip().fileUri.path!!).copyTo(File(context.cacheDir, "101.mp3"), true)
        val activity = openEditor(true, listOf(EditorArgs.TrackInfo(TrackData(UUID.randomUUID(), "S101", sound.toUri()), 0, 3000)))
        // Returns only once the draft's session file names the sound.
        idleUntil { "101.mp3" in File(drafts.getStorageProvider().directory, "session.txt").readText() }
        return activity
    }

    private fun creationIntent(track: TrackData? = null): Intent {
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        FenriroSdkBootstrap.startVideoCreation(home, track)
        return shadowOf(home).nextStartedActivity
    }

    private fun openEditor(onBackStack: Boolean = false, tracks: List<EditorArgs.TrackInfo> = emptyList(),
                           videos: List<VideoRecord> = listOf(clip())): VideoCreationActivity {
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, creationIntent()).setup().get()
        activity.supportFragmentManager.beginTransaction().replace(R.id.videoCreationFragmentContainer,
            EditorFragment.newInstance(EditorArgs(VideoList(videos), tracks, 0, true)), "EditorFragment")
            .apply { if (onBackStack) addToBackStack("EditorFragment") }.commit()
        // the screen's transactions only: the player's thumbnails need a laid-out timeline
        activity.supportFragmentManager.executePendingTransactions()
        return activity
    }

    @Test
    fun aTextEditedDownToNothingStaysInTheEditor() {
        val activity = openEditor()
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        val text = ObjectEffect.TextEffect(ParcelUuid(UUID.randomUUID()), 500, 1000, 0, ObjectCoordinatesParams(0f, 0f, 40f, 20f, 1f, 0f),
            AppearanceParams("hello", 0, 0, 0, 0, false), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        // Applied with an absolute time, so its start stays at 500 ms.
        editor.applyObjectEffect(text, absoluteTime = true)

        // what the text editor hands back when its text was cleared
        activity.onFailure(text)
        assertEquals(listOf(500L), editor.getAppliedEffects().value!!.filter { it == text }.map { it.startOnTimelineMs })
    }

    @Test
    fun switchingAppsWhileEditingKeepsTheSessionsTimeEffectOnce() {
        licensed()
        clipLastsThreeSeconds()
        // The session stores a time effect under the simple class name of what the first time
        // descriptor provides.
        val speed = koin.get<EditorEffects>().time.first().provide().javaClass.simpleName
        // Written to the session before the screen opens, so the editor restores the effect from
        // there.
        FileSessionStore.setTimedEffects(koin.get<ExportStorage>().requireFile(), listOf(SerializableTimedEffectParams(speed, 0, 1000, 3, "")))
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) // the camera opens first
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        FenriroSdkBootstrap.startVideoCreation(home, null)
        val screen = Robolectric.buildActivity(VideoCreationActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        screen.get().onRecordingSaved(0, listOf(clip()), emptyList()) // the camera's Next
        screen.get().supportFragmentManager.executePendingTransactions()
        val editor = ViewModelProvider(screen.get()).get(EditorViewModel::class.java)
        val speedStack = { editor.getEffectsRepository().timeline.speedStack }
        idleUntil { speedStack().isNotEmpty() }

        // away to another app and back, then time for a restore to reach the player
        screen.pause().stop().restart().start().resume()
        // The lifecycle runs pause, stop, restart, start and resume. The wait is for a second copy
        // that must not appear; afterwards there must be one time effect, and the time panel's
        // history must hold one group of one.
        idleUntil { speedStack().size > 1 }
        assertEquals(1, speedStack().size)
        editor.selectEffectsMode(2002)
        assertEquals(listOf(1), editor.getEffectHistory().value!!.map { it.size })
    }

    @Test
    fun twoReturnsFromTheMusicEditorShowEachSavedEffectOnceOnTheTimeAndVisualPanels() {
        licensed((100L..400L).toSet())
        clipLastsThreeSeconds()
        val effects = koin.get<EditorEffects>()
        // One time effect from 0 for 1000 ms and one visual effect from 1000 for 1000 ms, with the
        // other fields as given.
        FileSessionStore.setTimedEffects(koin.get<ExportStorage>().requireFile(), listOf(
            SerializableTimedEffectParams(effects.time.first().provide().javaClass.simpleName, 0, 1000, 3, ""),
            SerializableTimedEffectParams(effects.visual.first().provide().javaClass.simpleName, 1000, 1000, 1, "")))
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        FenriroSdkBootstrap.startVideoCreation(home, null)
        val screen = Robolectric.buildActivity(VideoCreationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        screen.onRecordingSaved(0, listOf(clip()), emptyList())
        screen.supportFragmentManager.executePendingTransactions()
        val editor = ViewModelProvider(screen).get(EditorViewModel::class.java)
        val top = { screen.supportFragmentManager.findFragmentById(R.id.videoCreationFragmentContainer) }
        // Both stacks are added up, so 2 means each saved effect is on the player once.
        val timeline = { editor.getEffectsRepository().timeline.run { speedStack.size + visualStack.size } }
        // Done twice: wait for both effects, open the music editor, leave it with Back, then let
        // the new player's restore run.
        repeat(2) {
            idleUntil { timeline() == 2 } // the saved effects in the player
            editor.openMusicEditor() // the music button
            idleUntil { top() is MusicEditorFragment }
            screen.onBackPressedDispatcher.onBackPressed() // back with no track closes it
            idleUntil { top() is EditorFragment }
            idleUntil { false } // time for the new player's restore to run
        }
        // After the two returns, each panel's history must still hold one group of one effect.
        editor.selectEffectsMode(2002)
        assertEquals(listOf(1), editor.getEffectHistory().value!!.map { it.size })
        editor.selectEffectsMode(2001)
        assertEquals(listOf(1), editor.getEffectHistory().value!!.map { it.size })
    }

    /** The editor opened with the sound S101 (3 s), then its music button, and S102 picked on the music editor's Add. */
    private fun musicEditorWithTwoSounds(secondMs: Int = 3000): Pair<VideoCreationActivity, MusicEditorViewModel> {
        licensed()
        clipLastsThreeSeconds()
        // the two sounds' lengths as the device's media framework reads them
        val (first, second) = listOf(3000, secondMs).map { ms ->
            File(clip().fileUri.path!!).copyTo(File(context.cacheDir, "$ms.mp3"), true).toUri().also {
                // Each file is named after its length, for example 1000.mp3 when secondMs is 1000,
                // and reads as that many milliseconds.
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, it), MediaMetadataRetriever.METADATA_KEY_DURATION, "$ms")
            }
        }
        val activity = openEditor(tracks = listOf(EditorArgs.TrackInfo(TrackData(UUID.randomUUID(), "S101", first), 0, 3000)))
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        idleUntil { editor.getEditorContent().musicEffects.isNotEmpty() } // the launch sound, read in the background
        editor.openMusicEditor() // the music button
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.videoCreationFragmentContainer) is MusicEditorFragment }
        // The activity-scoped MusicEditorViewModel, read once the music editor is on screen.
        val music = ViewModelProvider(activity).get(MusicEditorViewModel::class.java)
        idleUntil { music.effects.isNotEmpty() }
        music.addToTrackList(TrackData(UUID.randomUUID(), "S102", second)) // the second sound, picked on Add
        return activity to music
    }

    @Test
    fun theMusicEditorsTimelineSpansItsTwoTracksAtTheClipsScaleAndATapSelectsOne() {
        val (activity, music) = musicEditorWithTwoSounds(secondMs = 1000)
        val timeline = activity.findViewById<TimelineContainerView>(R.id.timelineContainer)
        val tracks = timeline.findViewById<ViewGroup>(R.id.timelineEffectContainerView)
        // Waits for two rows and a finished layout before reading sizes.
        idleUntil { tracks.childCount == 2 && !tracks.isLayoutRequested }
        // The rows together are at least as wide as the timeline itself.
        assertTrue(tracks.width >= timeline.width)

        // a tap on the first row near the timeline's end, where the 3 s track runs along the 3 s clip
        val y = tracks.top + tracks.getChildAt(0).run { y + height / 2 }
        // A row's y inside the container plus the container's top gives a y in the timeline, and
        // half the row's height aims at its middle. The tap lands 10 px before the right edge,
        // where the 3 s S101 track still runs while the 1 s S102 track has long ended.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, timeline.width - 10f, y, 0)) }
        idleUntil { music.selectedEffectData.value != null }
        assertEquals("S101", music.selectedEffectData.value?.sourceTitle)
    }

    @Test
    fun theMusicEditorsVideoVolumeLabelShowsThePercentPickedOnTheVolumeSheet() {
        clipLastsThreeSeconds()
        val activity = openEditor()
        val top = { activity.supportFragmentManager.findFragmentById(R.id.videoCreationFragmentContainer) }
        ViewModelProvider(activity).get(EditorViewModel::class.java).openMusicEditor()
        idleUntil { top() is MusicEditorFragment }
        (top() as MusicEditorFragment).onVolumeChanged(53)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("53%", activity.findViewById<View>(R.id.videoVolumeView).findViewById<TextView>(R.id.text).text.toString())
    }

    @Test
    fun theMusicButtonHandsTheMusicEditorEveryTrackOfTheEditor() {
        clipLastsThreeSeconds()
        val tracks = listOf("S101", "S102").map { title ->
            val sound = File(clip().fileUri.path!!).copyTo(File(context.cacheDir, "$title.mp3"), true).toUri()
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, sound), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
            EditorArgs.TrackInfo(TrackData(UUID.randomUUID(), title, sound), 0, 1000)
        }
        val activity = openEditor(tracks = tracks)
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        idleUntil { editor.getEditorContent().musicEffects.size == 2 }
        val top = { activity.supportFragmentManager.findFragmentById(R.id.videoCreationFragmentContainer) }
        editor.openMusicEditor() // the music button
        idleUntil { top() is MusicEditorFragment }
        assertEquals(listOf("S101", "S102"), top()!!.requireArguments().getParcelableArrayList<TrackData>("EXTRA_AUDIO_DATA")!!.map { it.title })
    }

    @Test
    fun theMusicEditorsTrimOpensNothingWithNoTrackSelectedAndItsVolumeOpensTheVideoVolumeSheet() {
        val (activity, music) = musicEditorWithTwoSounds()
        val top = { activity.supportFragmentManager.findFragmentById(R.id.videoCreationFragmentContainer)!! }
        val tools = activity.findViewById<RecyclerView>(R.id.effectsRecycler)
        idleUntil { music.effects.size == 2 && tools.childCount > 0 && !tools.isLayoutRequested }
        val tool = { name: Int -> (0 until tools.childCount).map { tools.getChildAt(it) as TextView }.first { it.text == context.getString(name) } }

        // With no track selected, Trim opens nothing, while Volume opens its sheet in the music
        // editor's child manager.
        tool(R.string.music_action_trim).performClick() // no track selected
        tool(R.string.music_action_volume).performClick()
        val sheets = top().childFragmentManager.apply { executePendingTransactions() }
        assertNull(sheets.findFragmentByTag("EditTrackBottomSheet"))
        assertNotNull(sheets.findFragmentByTag("EditVolumeBottomSheet"))
    }

    @Test
    fun theMusicEditorOffersDeleteForASelectedTrackAloneAndItRemovesThatTrack() {
        val (activity, music) = musicEditorWithTwoSounds()
        val timeline = activity.findViewById<TimelineContainerView>(R.id.timelineContainer)
        val rows = timeline.findViewById<ViewGroup>(R.id.timelineEffectContainerView)
        val tools = activity.findViewById<RecyclerView>(R.id.effectsRecycler)
        val names = { (0 until tools.childCount).map { (tools.getChildAt(it) as TextView).text.toString() } }
        val delete = context.getString(R.string.music_action_delete)
        idleUntil { rows.childCount == 2 && !rows.isLayoutRequested && tools.childCount > 0 && !tools.isLayoutRequested }
        assertFalse(delete in names()) // nothing selected

        // a tap on the second row, S102's
        val y = rows.top + rows.getChildAt(1).run { y + height / 2 }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, timeline.width - 10f, y, 0)) }
        idleUntil { music.selectedEffectData.value != null }
        // The delete tool may sit off-screen at the end of the row, so the list is scrolled there
        // before its label is looked for.
        tools.scrollToPosition(tools.adapter!!.itemCount - 1) // the tool row swiped to its end
        assertEquals("S102", music.selectedEffectData.value?.sourceTitle)
        idleUntil { delete in names() && !tools.isLayoutRequested }
        (0 until tools.childCount).map { tools.getChildAt(it) as TextView }.first { it.text == delete }.performClick()
        idleUntil { delete !in names() && !tools.isLayoutRequested }
        // Only S101 remains, and the delete tool leaves the row along with the selection.
        assertEquals(listOf("S101"), music.effects.map { it.sourceTitle })
        assertFalse(delete in names())
    }

    @Test
    fun aTimeEffectHeldOnTheEditorsPanelIsAppliedAndUndone() {
        licensed()
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000) // free storage for the session
        val activity = openEditor()
        val overlay = activity.supportFragmentManager.findFragmentByTag("EditorFragment")!!.requireView()
            .findViewById<EditorOverlayView>(R.id.editorOverlayView)
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        // The time panel is opened through the overlay callback, and its first effect is used.
        overlay.callback!!.onEffectCategorySelected(2002)
        val rapid = editor.getFilteredEffects().value!!.first()

        // what an effect of the time panel reports when it is held, then let go
        val panel = overlay.findViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRecyclerView).adapter as EffectAdapter
        // The panel adapter's callbacks are called directly, as a hold then a release.
        panel.callback!!.onEffectSelected(rapid)
        panel.callback!!.onEffectReleased(rapid)
        assertEquals(true, editor.getCanUndo().value)
        overlay.findViewById<View>(R.id.editorEffectUndoBtn).performClick()
        // The overlay's undo button takes the effect back, and nothing is left to undo.
        assertEquals(false, editor.getCanUndo().value)
    }

    @Test
    fun doneOnTheVisualPanelSavesTheEffectHeldThere() {
        licensed((100L..400L).toSet())
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000) // free storage for the session
        clipLastsThreeSeconds()
        val activity = openEditor()
        val overlay = activity.supportFragmentManager.findFragmentByTag("EditorFragment")!!.requireView()
            .findViewById<EditorOverlayView>(R.id.editorOverlayView)
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        overlay.callback!!.onEffectCategorySelected(2001)
        // The one visual effect titled Flash.
        val flash = editor.getFilteredEffects().value!!.single { it.title == "Flash" }

        // Flash held on the visual panel and let go, then Done
        val panel = overlay.findViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRecyclerView).adapter as EffectAdapter
        panel.callback!!.onEffectSelected(flash)
        panel.callback!!.onEffectReleased(flash)
        idleUntil { editor.getEffectsRepository().timeline.visualStack.isNotEmpty() }
        // onDismissed on the visual panel is what Done calls. Afterwards the session must list one
        // saved effect, of type 1.
        overlay.callback!!.onDismissed(2001)
        val saved = { FileSessionStore.getEffects(koin.get<ExportStorage>().requireFile()).map { (it as SerializableTimedEffectParams).type } }
        idleUntil { saved().isNotEmpty() }
        assertEquals(listOf(1), saved())
    }

    @Test
    fun aSecondVisualEffectHeldChangesTheEditorsStateOnTheMainThreadOnly() {
        licensed((100L..400L).toSet())
        val editor = editor()
        editor.selectEffectsMode(2001)
        idleUntil { !editor.getFilteredEffects().value.isNullOrEmpty() }
        // The first two visual effects; destructuring needs at least two in the list.
        val (first, second) = editor.getFilteredEffects().value!!.map { it.provider!! }
        val stack = { editor.getEffectsRepository().timeline.visualStack }
        // a visual effect held and let go, as the visual panel starts and stops it
        editor.startVisualEffect(first.provide() as DrawableSource)
        editor.resumePlayback(2001)
        idleUntil { stack().size == 1 }

        // a second one held: the player's thread adds it, the main thread's state takes it on the main thread
        editor.startVisualEffect(second.provide() as DrawableSource)
        // 500 ms without draining the main looper. The player's thread has added the effect, but
        // the state on the main thread still shows one until the looper runs.
        Thread.sleep(500)
        assertEquals(1, stack().size)
        idleUntil { stack().size == 2 }
        assertEquals(2, stack().size)
    }

    @Test
    fun closingAnEffectsPanelResumesPlayback() {
        val activity = openEditor()
        val overlay = activity.supportFragmentManager.findFragmentByTag("EditorFragment")!!.requireView()
            .findViewById<EditorOverlayView>(R.id.editorOverlayView)
        // Closing the panel, even with nothing picked, leaves the playback state PLAYING.
        overlay.callback!!.onDismissed(2001)
        assertEquals(PlaybackState.PLAYING, ViewModelProvider(activity).get(EditorViewModel::class.java).getPlaybackState().value)
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun savingOnNextListsTheEditedDraftAndNoDraftWithoutAFolder() {
        val activity = openEditor()
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        val drafts = koin.get<ItemRepository>()
        // The draft the editor edits, kept to check it is still current after saving.
        val edited = drafts.currentFlow.value
        // the clip the camera recorded into the draft, as the device's media framework reads it
        val recorded = File(clip().fileUri.path!!).copyTo(File(drafts.getStorageProvider().getVideoDir(), "clip.mp4"))
        val source = DataSource.toDataSource(activity, Uri.fromFile(recorded))
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        // what Next, then Save in its dialog, ask of the view model for a draft not opened from the drafts
        assertFalse(editor.isDraftOpened())
        assertFalse(editor.isDraftOpened())
        // The listed draft has the createdAt of the current draft's parent, the current draft is
        // still the edited one, and the listed draft's folder exists.
        editor.saveDraft()
        val listed = drafts.itemsFlow.value.filterNot { it.isSameDraft(drafts.currentFlow.value) }
        assertEquals(listOf(drafts.currentFlow.value.parent!!.createdAt), listed.map { it.createdAt })
        assertTrue(drafts.currentFlow.value.isSameDraft(edited))
        assertTrue(listed.single().dir.exists())
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun anOpenedDraftBringsItsClipsToTheEditorAndUpdateListsTheEditedCopyInItsPlace() {
        licensed()
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000) // free storage for the session
        val drafts = koin.get<ItemRepository>()
        // a draft the camera recorded a clip into, saved
        File(clip().fileUri.path!!).copyTo(File(drafts.getStorageProvider().getVideoDir(), "clip.mp4"))
        // A clip file is placed in the current draft, which is then inserted into the list as
        // saved.
        val saved = drafts.currentFlow.value
        drafts.insert(drafts.current)
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        FenriroSdkBootstrap.startVideoCreation(home, null)
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        // opened as the drafts screen hands it on, then Next on the camera
        activity.onResult(drafts.itemsFlow.value.single { it.isSameDraft(saved) })
        val fragments = activity.supportFragmentManager
        val camera = fragments.findFragmentByTag("CameraFragment") as CameraFragment
        idleUntil { !camera.viewModel.recordingSession.isEmpty }
        camera.requireView().findViewById<View>(R.id.cameraOverlayNextBtn).performClick()
        // the screen's transactions only: the player's thumbnails need a laid-out timeline
        fragments.executePendingTransactions()
        val editor = fragments.findFragmentByTag("EditorFragment")!!
        // The editor opened from the draft gets the draft's one clip in its arguments.
        assertEquals(1, editor.requireArguments().getParcelable<EditorArgs>("EXTRA_EDITOR_ARGS")!!.videoData.videos.size)
        val edited = drafts.currentFlow.value

        // Next, then Update in its dialog
        answerNext(editor, R.id.alertPositiveButton)
        val listed = drafts.itemsFlow.value.filterNot { it.isSameDraft(drafts.currentFlow.value) }
        // After Update the listed draft is the current one's parent, the current draft is still
        // the edited copy, and two distinct names are listed in all.
        assertEquals(listOf(drafts.currentFlow.value.parent!!.createdAt), listed.map { it.createdAt })
        assertTrue(drafts.currentFlow.value.isSameDraft(edited))
        assertEquals(2, drafts.itemsFlow.value.map { it.name }.distinct().size)
    }

    /** The device's media framework reads a recorded clip's length: here a longer clip is a bigger file. */
    @Implements(MediaMetadataRetriever::class)
    class ClipLengthRetriever : ShadowMediaMetadataRetriever() {
        @Implementation
        public override fun setDataSource(context: android.content.Context, uri: Uri) {
            // Only file Uris get metadata: video present, and a duration equal to the file's size
            // in bytes, so a 1200-byte clip reads as 1200 ms. It is registered before the
            // superclass reads the source.
            if (uri.scheme == "file") mapOf(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes", MediaMetadataRetriever.METADATA_KEY_DURATION
                to File(uri.path!!).length().toString()).forEach { (key, value) -> addMetadata(DataSource.toDataSource(context, uri), key, value) }
            super.setDataSource(context, uri)
        }
    }

    @Test
    @Config(shadows = [ClipLengthRetriever::class])
    fun aSavedDraftReopensWithItsClipsInTheOrderTheyWereRecorded() {
        exportAllowed()
        clipLastsThreeSeconds() // to the editor's thumbnails
        val drafts = koin.get<ItemRepository>()
        // clips of 1.2 s, 2.6 s and 1.9 s the camera recorded one after another, under the names it gives them
        val recorded = listOf(1200, 2600, 1900).map { File(drafts.getStorageProvider().getVideoDir(), MediaFileNameHelper().createFileName())
            .apply { writeBytes(ByteArray(it)) } }.map { VideoRecord(it.length(), 1f, it.toUri()) }
        // the editor they open in (as the camera's Next opens it), then its Next and Save in its dialog
        answerNext(openEditor(videos = recorded).supportFragmentManager.findFragmentByTag("EditorFragment")!!, R.id.alertPositiveButton)
        val saved = drafts.itemsFlow.value.filterNot { it.isSameDraft(drafts.currentFlow.value) }.single()

        // the draft opened from the drafts: the camera, and after its Next the editor, get the clips in recording order
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, creationIntent()).setup().get()
        activity.onResult(saved)
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        // The three files hold 1200, 2600 and 1900 bytes and are named in turn by
        // MediaFileNameHelper, so each record's duration is its size.
        idleUntil { camera.viewModel.recordingSession.videos.size == 3 }
        // The camera's clips must come back as 1200, 2600 and 1900, the order they were named in,
        // and the editor's arguments must match.
        assertEquals(recorded.map { it.durationMs }, camera.viewModel.recordingSession.videos.map { it.durationMs })
        camera.requireView().findViewById<View>(R.id.cameraOverlayNextBtn).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val editor = activity.supportFragmentManager.findFragmentByTag("EditorFragment")!!
        assertEquals(recorded.map { it.durationMs }, editor.requireArguments().getParcelable<EditorArgs>("EXTRA_EDITOR_ARGS")!!.videoData.videos.map { it.durationMs })
    }

    @Test
    @Config(shadows = [CreationFlowPicksTest.WrittenClipsRetriever::class])
    fun draftsOpenedAndLeftWithoutUpdateLeaveTheListAsItWasAndTheNextCreationEmpty() {
        licensed()
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000) // free storage for the session
        val drafts = koin.get<ItemRepository>()
        // two drafts the camera recorded a clip into, saved
        repeat(2) {
            // Each round copies a clip into the current draft and inserts that draft, leaving two
            // listed drafts.
            File(clip().fileUri.path!!).copyTo(File(drafts.getStorageProvider().getVideoDir(), "clip.mp4"))
            drafts.insert(drafts.current)
        }
        val listed = { drafts.itemsFlow.value.filterNot { it.isSameDraft(drafts.currentFlow.value) } }
        val saved = listed().also { assertEquals(2, it.size) }
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        FenriroSdkBootstrap.startVideoCreation(home, null)
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        // one opened as the drafts screen hands it on, then the other, then back out of the camera
        saved.forEach { activity.onResult(it) }
        // Both drafts are opened in turn, then Back leaves the camera.
        activity.onBackPressed()
        // Waits until the current draft has no parent and is neither of the saved drafts: a fresh
        // draft.
        idleUntil { drafts.currentFlow.value.let { now -> now.parent == null && saved.none { it.isSameDraft(now) } } }
        // The listed drafts are unchanged, and the new current draft's video folder is empty or
        // missing.
        assertEquals(saved, listed())
        assertTrue(drafts.getStorageProvider().getVideoDir().list().isNullOrEmpty())
    }

    @Test
    fun aVisualEffectHeldOnItsPanelReachesTheEditorsFlags() {
        licensed((100L..400L).toSet())
        val editor = editor()
        editor.selectEffectsMode(2001)
        idleUntil { !editor.getFilteredEffects().value.isNullOrEmpty() }
        // held and let go, as the visual panel starts and stops it
        editor.startVisualEffect(editor.getFilteredEffects().value!!.first().provider!!.provide() as DrawableSource)
        editor.resumePlayback(2001)
        idleUntil { editor.getAppliedEffectsState().value?.containsVisual == true }
        assertEquals(true, editor.getAppliedEffectsState().value?.containsVisual)
    }

    @Test
    fun aSeekAfterAPanelMovesTheEditorsPositionAndKeepsItsDuration() {
        val editor = editor()
        editor.selectEffectsMode(2002)
        // the timeline dragged to 1 s, then on to 1.5 s; the player reports a seek once its clock has moved on
        for (ms in listOf(1000, 1500)) {
            // Each round seeks to ms with false as the second argument. The condition also moves
            // the main looper's clock on by 20 ms per round, so the player can report the seek,
            // and the wait ends when the position reads ms.
            editor.seekByUser(ms, false)
            idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); editor.getPositionMs().value == ms }
        }
        // The duration stays 3000 ms and the position ends at 1500.
        assertEquals(listOf(3000, 1500), listOf(editor.getDurationMs().value, editor.getPositionMs().value))
    }

    @Test
    fun aColourPickedOnTheEditorsPanelPlaysIsSavedAndRestoredAndNoColourTakesItOff() {
        clipLastsThreeSeconds()
        val activity = openEditor()
        val overlay = activity.supportFragmentManager.findFragmentByTag("EditorFragment")!!.requireView()
            .findViewById<EditorOverlayView>(R.id.editorOverlayView)
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        val colours = { editor.getVisibleCheckableEffects().value.orEmpty() }
        // The types of the visual effects on the given editor's player; the colour shows as type 0
        // here.
        val lut = { model: EditorViewModel -> model.getEffectsRepository().timeline.visualStack.map { it.effect.type } }
        overlay.callback!!.onEffectCategorySelected(1000) // the colour button
        idleUntil { colours().size == 2 }
        // The panel lists two entries: one with an empty name, for no colour, and Grey.
        assertEquals(listOf("", "Grey"), colours().map { it.effect.name })

        overlay.callback!!.onColorEffectSelected(colours()[1]) // Grey picked, then Done
        idleUntil { lut(editor) == listOf(0) }
        // Done on the colour panel saves the picked colour's title to the session.
        overlay.callback!!.onDismissed(1000)
        val saved = { FileSessionStore.getColorOnVideo(koin.get<ExportStorage>().requireFile())?.title }
        idleUntil { saved() == "Grey" }
        assertEquals(listOf(0) to "Grey", lut(editor) to saved())

        // a draft opened again on that session
        val reopened = editor().apply { getVisibleCheckableEffects().observeForever {} }
        // The reopened model's colour list gets a forever observer before its player is checked
        // for the colour.
        idleUntil { lut(reopened) == listOf(0) }
        assertEquals(listOf(0), lut(reopened))

        // the no-colour entry takes it off: the player, still running, drops it
        overlay.callback!!.onColorEffectSelected(colours()[0])
        // The first, empty-named entry takes the colour off the first editor's player.
        idleUntil { lut(editor).isEmpty() }
        assertEquals(emptyList<Int>(), lut(editor))
    }

    @Test
    fun backOnTheColourPanelOpenedWithNoColourTakesAPickedColourOff() {
        licensed()
        clipLastsThreeSeconds()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) // the camera opens first
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        FenriroSdkBootstrap.startVideoCreation(home, null)
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        activity.onRecordingSaved(0, listOf(clip()), emptyList()) // the camera's Next
        activity.supportFragmentManager.executePendingTransactions()
        val overlay = activity.supportFragmentManager.findFragmentByTag("EditorFragment")!!.requireView()
            .findViewById<EditorOverlayView>(R.id.editorOverlayView)
        val editor = ViewModelProvider(activity).get(EditorViewModel::class.java)
        val colours = { editor.getVisibleCheckableEffects().value.orEmpty() }
        val lut = { editor.getEffectsRepository().timeline.visualStack.map { it.effect.type } }
        // Moves the main looper's clock on by 3 s before the colour button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        overlay.findViewById<View>(R.id.editorLutsEffectsBtn).performClick() // the colour button, no colour on
        idleUntil { colours().size == 2 }

        overlay.callback!!.onColorEffectSelected(colours()[1]) // Grey picked, then Back
        idleUntil { lut() == listOf(0) }
        activity.onBackPressed()
        // Back must take Grey off the player and check the empty entry again, since no colour was
        // on when the panel opened.
        idleUntil { lut().isEmpty() && colours().single { it.isChecked }.effect.name == "" }
        assertEquals(emptyList<Int>() to "", lut() to colours().single { it.isChecked }.effect.name)
    }

    @Test
    fun aNewCreationAfterOneExportedWithGreyExportsWithNoColour() {
        exportAllowed()
        clipLastsThreeSeconds()
        deviceEncoder { listOf(clip().fileUri) }
        // Reads the colour title from an export's meta file; null or empty means no colour.
        val colourOf = { result: ExportResult -> FileSessionStore.getColorOnVideo(File((result as ExportResult.Success).metaUri.path!!))?.title }
        // a creation with Grey picked on the colour panel, then Done, Next, Don't save, Done on the cover
        val first = openEditor(onBackStack = true)
        val overlay = first.supportFragmentManager.findFragmentByTag("EditorFragment")!!.requireView().findViewById<EditorOverlayView>(R.id.editorOverlayView)
        val colours = { ViewModelProvider(first).get(EditorViewModel::class.java).getVisibleCheckableEffects().value.orEmpty() }
        overlay.callback!!.onEffectCategorySelected(1000)
        idleUntil { colours().size == 2 }
        overlay.callback!!.onColorEffectSelected(colours()[1])
        overlay.callback!!.onDismissed(1000)
        assertEquals("Grey", colourOf(exportOnNext(first, R.id.alertNegativeButton)))

        // a new creation: the camera's Next, a text dropped on the board, then Next, Don't save, Done on the cover
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val second = Robolectric.buildActivity(VideoCreationActivity::class.java, creationIntent()).setup().get()
        second.onRecordingSaved(0, listOf(clip()), emptyList())
        second.supportFragmentManager.executePendingTransactions()
        val text = ObjectEffect.TextEffect(ParcelUuid(UUID.randomUUID()), 500, 1000, 0, ObjectCoordinatesParams(0f, 0f, 40f, 20f, 1f, 0f),
            AppearanceParams("harbour", 0, 0, 0, 0, false), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        second.supportFragmentManager.findFragmentByTag("EditorFragment")!!.requireView().findViewById<BoardView>(R.id.editorBoardView).onActionCallback!!.onObjectDropped(text)
        // Waits until the second creation's session file exists and holds the text, so the session
        // is written before Next.
        idleUntil { koin.get<ExportStorage>().requireFile().run { exists() && "harbour" in readText() } }
        assertEquals("", colourOf(exportOnNext(second, R.id.alertNegativeButton)).orEmpty())
    }

    @Test
    fun pauseAndPlayMoveTheEngineAndAColourStaysThrough() {
        // The real engine, built here and handed to every PlayerController, so its private player
        // can be inspected.
        val engine = ExoVideoPlayer(context, koin.get())
        loadKoinModules(module { factory<PlayerController> { PlayerControllerImpl(CameraFixture.deviceSizes, engine) } })
        val editor = editor()
        // a colour file as the colour panel hands it to the editor: a 64 x 64 LUT
        val grey = File(context.cacheDir, "Grey.png").apply { outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Applied with typeId 1000, the code the colour button uses elsewhere in these tests.
        editor.applyArEffect(ArEffect(1, "Grey", grey.path, typeId = 1000))
        val colour = { editor.getAppliedEffectsState().value?.containsColor }
        idleUntil { colour() == true }
        // the engine's ExoPlayer, read on its own thread
        val exo = ExoVideoPlayer::class.java.getDeclaredField("player").apply { isAccessible = true }
        // playWhenReady is read by a FutureTask posted to the player's own looper, and get()
        // blocks until it has run there. The result is null while no player exists.
        val playing = { (exo.get(engine) as SimpleExoPlayer?)?.let { p -> FutureTask { p.playWhenReady }.also { Handler(p.applicationLooper).post(it) }.get() } }

        editor.stopTrackingTimeline() // a scrub's end
        idleUntil { playing() == false }
        assertEquals(false, playing())
        editor.startPlayback()
        idleUntil { playing() == true }
        assertEquals(true, playing())
        editor.togglePlayback() // the play control, from playing
        idleUntil { playing() == false }
        // After a toggle from playing: the engine is not playing, the state is PAUSED, the colour
        // is still flagged, and a LUT is still on the player.
        assertEquals(listOf(false, PlaybackState.PAUSED, true), listOf(playing(), editor.getPlaybackState().value, colour()))
        assertTrue(editor.getEffectsRepository().timeline.visualStack.any { it.effect is LUTDrawable })
        // A second toggle plays again.
        editor.togglePlayback()
        idleUntil { playing() == true }
        assertEquals(true, playing())
    }
}
