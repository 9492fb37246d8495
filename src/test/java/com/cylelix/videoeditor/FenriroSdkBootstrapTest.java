package com.cylelix.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import unnamed.R;

/** S0/S2: the SDK's container starts with its modules, and the creation flow opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class FenriroSdkBootstrapTest {

    @After
    public void stopContainer() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private static Intent creationIntent() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FenriroSdkBootstrap.startVideoCreation(home, null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void startsTheContainerAndOpensTheCreationScreen() {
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
        assertEquals("[android.permission.CAMERA, android.permission.RECORD_AUDIO]", java.util.Arrays.toString(asked.requestedPermissions));

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InfoAlertDialogFragment");
        assertEquals(activity.getString(R.string.permission_camera_description_message),
                ((TextView) dialog.requireView().findViewById(R.id.infoAlertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.permission_dialog_settings),
                ((TextView) dialog.requireView().findViewById(R.id.infoAlertAction)).getText().toString());

        dialog.requireDialog().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** With the camera allowed the camera screen opens; its recording needs the licence, which the stand-in refuses. */
    @Test
    public void cameraScreenOpensAndStopsAtTheLicence() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<VideoCreationActivity> controller = Robolectric.buildActivity(VideoCreationActivity.class, creationIntent());
        InstanceCreationException refused = assertThrows(InstanceCreationException.class, controller::setup);
        assertTrue(refused.getCause() instanceof kotlin.UninitializedPropertyAccessException);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("CameraFragment"));
    }
}
