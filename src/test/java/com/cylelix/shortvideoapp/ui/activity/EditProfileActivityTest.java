/*
 * Checks, under Robolectric with the local backend server, that the edit-profile screen shows the
 * signed-in user's profile fields and that a photo returned from the image picker is stored as the
 * user's picture. A second test runs the picker itself and checks that a camera result with no
 * data still leads on to cropping. The user record is edited and polled while holding
 * server.state's lock.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.server.BackendServer;

/** F2: edit profile shows the server's profile fields, and a picked photo becomes the user's picture on the server. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Test
    public void fieldsShowAndAPickedPhotoIsUploaded() throws Exception {
        // The returned record is edited in place below, and the screen is expected to show the new
        // values.
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            me.put("user_name", "editor1").put("bio", "I cook").put("profession", "Chef").put("insta_link", "insta/me");
        }
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        TextView bio = screen.findViewById(R.id.tv_bio);
        TextView profession = screen.findViewById(R.id.tv_profession);
        // Passes only once both the bio and profession set above are shown.
        AccountTestSupport.waitFor(() -> "I cook".contentEquals(bio.getText()) && "Chef".contentEquals(profession.getText()));

        // A real JPEG from the server's media is copied to a temp file, so the upload sends an
        // actual image.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), Files.readAllBytes(new File("stubs/server/resources/server/media/C001.jpg").toPath()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.tv_change_photo).performClick();
        // The tap must start ImagePickerActivity for a result; the picker is not run here, and its
        // result is supplied with image_path.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_path", photo.getPath()));
        // The picture field gains an /images/ path only after the server has stored the upload.
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                return me.optString("user_pic").contains("/images/");
            }
        });
        // The stored picture is an absolute address on the local server, not a bare path.
        assertTrue(me.optString("user_pic").startsWith("http://localhost:"));
    }

    @Test
    public void aCameraPhotoReturnedWithAnEmptyResultGoesOnToCropping() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The picker intent is captured here and reused below, so the picker screen gets the same
        // extras the edit screen sent.
        screen.findViewById(R.id.tv_change_photo).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A camera activity answering ACTION_IMAGE_CAPTURE is registered before the picker screen
        // is built, so that screen can find a camera to start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));

        ImagePickerActivity pickerScreen = Robolectric.buildActivity(ImagePickerActivity.class, picker).setup().get();
        Intent chooser = shadowOf(pickerScreen).getNextStartedActivityForResult().intent;
        shadowOf(pickerScreen).receiveResult(chooser, Activity.RESULT_OK, new Intent()); // the camera wrote the photo, no data
        // Even with an empty result, the next screen started must be CropImageActivity.
        assertEquals(CropImageActivity.class.getName(),
                shadowOf(pickerScreen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
