/*
 * Drives the video creation flow under Robolectric as far as it gets without a licence.
 * creationIntent opens a throwaway host activity and lets FenriroSdkBootstrap.startVideoCreation
 * launch the flow. It then takes the intent Robolectric recorded instead of starting it, and each
 * test builds VideoCreationActivity from that intent. The Koin global context is state shared
 * across tests, so stopContainer tears it down after every test, together with the retriever
 * shadow's metadata. Where the flow needs licensed parts, the tests expect the resulting
 * exceptions rather than a finished screen.
 */
package com.cylelix.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenriro.sdk.ve.flow.VideoCreationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.core.error.InstanceCreationException;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

import unnamed.ItemMode;
import unnamed.R;
import unnamed.VideoRecord;

/**
 * S0/S2: the SDK's container starts with its modules, and the creation flow opens its screen; S3, S7, S9 run in it
 * up to the licence, which the stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class FenriroSdkBootstrapTest {

    @After
    public void stopContainer() {
        // Stopping Koin lets the next test's application start register its modules afresh instead
        // of finding a running container.
        GlobalContext.INSTANCE.stopKoin();
        // Clears metadata registered for clip URIs so it does not carry into the next test.
        ShadowMediaMetadataRetriever.reset();
    }

    private static Intent creationIntent() {
        // setup() takes the host through create, start and resume so it can start another
        // activity.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FenriroSdkBootstrap.startVideoCreation(home, null);
        // Robolectric does not launch the started activity; the intent is only recorded and
        // returned here.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void startsTheContainerAndOpensTheCreationScreen() {
        // The container is already running before the test body, so initialize() is called on a
        // started container.
        assertNotNull("the app's start (MyApplication) starts the container", GlobalContext.INSTANCE.getOrNull());
        FenriroSdkBootstrap.initialize();

        Intent started = creationIntent();
        assertEquals(VideoCreationActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Without the camera the flow asks for it; refused, it offers the settings, and leaving closes the flow. */
    @Test
    public void refusedCameraOffersTheSettingsAndBackCloses() {
        VideoCreationActivity activity = Robolectric.buildActivity(VideoCreationActivity.class, creationIntent()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The flow asks for both permissions in one request, camera first.
        assertEquals("[android.permission.CAMERA, android.permission.RECORD_AUDIO]", java.util.Arrays.toString(asked.requestedPermissions));

        // Only the camera is denied, so the dialog shown must be the camera one.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // The dialog is shown through posted work, so the main looper is drained before looking it
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InfoAlertDialogFragment");
        assertEquals(activity.getString(R.string.permission_camera_description_message),
                ((TextView) dialog.requireView().findViewById(R.id.infoAlertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.permission_dialog_settings),
                ((TextView) dialog.requireView().findViewById(R.id.infoAlertAction)).getText().toString());

        // Back pressed on the dialog itself, not on the activity, is what must finish the flow.
        dialog.requireDialog().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** With the camera allowed the camera screen opens; its recording needs the licence, which the stand-in refuses. */
    @Test
    public void cameraScreenOpensAndStopsAtTheLicence() {
        // With both permissions granted no request is made and the camera screen is created
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<VideoCreationActivity> controller = Robolectric.buildActivity(VideoCreationActivity.class, creationIntent());
        // setup() fails partway, but controller.get() still returns the activity it created.
        InstanceCreationException refused = assertThrows(InstanceCreationException.class, controller::setup);
        assertTrue(refused.getCause() instanceof kotlin.UninitializedPropertyAccessException);
        // The camera fragment was added before the failure, which shows the screen did open.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("CameraFragment"));
    }

    /** A gallery pick checks the space its clips need at the licensed frame size; an editor needs the licensed effects. */
    @Test
    public void galleryPickAndEditorStopAtTheLicence() {
        VideoCreationActivity activity = Robolectric.buildActivity(VideoCreationActivity.class, creationIntent()).setup().get();
        // The file need not exist: the retriever shadow answers from the metadata registered for
        // its data source.
        Uri clip = Uri.fromFile(new File(activity.getCacheDir(), "clip_a.mp4"));
        // the device's media framework reads the picked clip's metadata
        DataSource source = DataSource.toDataSource(activity, clip);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // A 3000 ms clip with video, so the pick passes the media checks and reaches the space
        // check.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        assertThrows(kotlin.UninitializedPropertyAccessException.class,
                () -> activity.onMediaSelected(ItemMode.NORMAL, Collections.singletonList(clip)));
        // The failure came before the trimmer was shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VideoTrimmerFragment"));

        InstanceCreationException refused = assertThrows(InstanceCreationException.class, () -> {
            activity.onRecordingSaved(0, Collections.singletonList(new VideoRecord(3000, 1f, clip, "video/mp4")), Collections.emptyList());
            // Idling inside the lambda makes work posted by onRecordingSaved throw within
            // assertThrows.
            shadowOf(Looper.getMainLooper()).idle();
        });
        // The message is passed as the assertion text so a failure shows which definition Koin
        // could not create.
        assertTrue(refused.getMessage(), refused.getMessage().contains("EditorViewModel"));
    }
}
