/*
 * Shows an image in a crop view, lets the user crop it, and returns the saved result to the
 * caller. The image URI arrives as a string extra under "cropped_image_path" and loads
 * asynchronously. Cropping starts from the crop button or the menu, and the result callback writes
 * the bitmap to app-private storage and returns its directory path under the same extra key with
 * RESULT_OK. Any failure shows a toast and returns RESULT_CANCELED. The view's listeners are
 * attached in onStart and removed in onStop, so callbacks reach this activity only while it is
 * visible.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cylelix.shortvideoapp.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnGetCroppedImageCompleteListener, View.OnClickListener {


    private CropImageView cropImageView;
    private TextView cancelButton, cropButton, rotateButton;

    /**
     * Horizontal aspect ratio, kept across instance state
     */
    private int aspectRatioX = 100;

    /**
     * Vertical aspect ratio, kept across instance state
     */
    private int aspectRatioY = 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        cropButton = (TextView) findViewById(R.id.btn_crop);
        cropButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        rotateButton = (TextView) findViewById(R.id.btn_rotate);
        rotateButton.setOnClickListener(this);
        rotateButton.setVisibility(View.GONE);


        // The image extra is required; without it the activity cancels before the crop view is set
        // up.
        if (!getIntent().hasExtra("cropped_image_path")) {
            finishWithError();
            return;
        }
        boolean fixedAspectRatio = getIntent().getBooleanExtra("extra_fixed_aspect_ratio", false);
        aspectRatioX = getIntent().getIntExtra("extra_aspect_ratio_x", 100);
        aspectRatioY = getIntent().getIntExtra("extra_aspect_ratio_y", 100);

        // the intent carries the uri of the image to be cropped as a string
        Uri imagePath = Uri.parse(getIntent().getStringExtra("cropped_image_path"));

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setFixedAspectRatio(fixedAspectRatio);
        if (fixedAspectRatio) {
            cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
        }

        // The load starts only on first creation; a recreated activity starts no new load here.
        if (savedInstanceState == null) {
            cropImageView.setImageUriAsync(imagePath);
        }
    }

    /**
     * Always writes "image.jpg" into the private "imageDir" directory, so each crop replaces the
     * previous one. It returns the directory path, not the file path, so the caller must append
     * the file name. A failure to open the file is thrown; a failed write after it opens is only
     * logged and the path is still returned.
     */
    private String saveBitmap(Context context, Bitmap b) throws IOException {

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File path = new File(directory, "image.jpg");


        FileOutputStream fos = new FileOutputStream(path);
        try {


            b.compress(Bitmap.CompressFormat.PNG, 70, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fos.close();
        }

        return directory.getAbsolutePath();
    }

    private void finishWithError() {
        String err = "Image crop failed";
        Toast.makeText(this, err, Toast.LENGTH_LONG).show();
        // Callers see RESULT_CANCELED for a missing extra, a crop error, a save error or the
        // cancel menu item.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error != null) {
            // A load failure only shows a toast; the activity stays open with nothing to crop.
            Toast.makeText(cropImageView.getContext(), "Unable to load image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
        // Re-enables the button that onClick disabled, whether or not the crop succeeded.
        cropButton.setClickable(true);
        cropButton.setEnabled(true);
        if (error == null) {
            try {
                String finalImagePath = saveBitmap(CropImageActivity.this, bitmap);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("cropped_image_path", finalImagePath);
                setResult(RESULT_OK, resultIntent);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                finishWithError();
            }
        } else {
            finishWithError();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop_file, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_crop) {
            // The menu path starts a crop without disabling the crop button.
            cropImageView.getCroppedImageAsync(cropImageView.getCropShape(), 0, 0);
            return true;
        } else if (item.getItemId() == R.id.action_cancel) {
            finishWithError();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the keys written in onSaveInstanceState; a missing key would yield 0.
        aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ASPECT_RATIO_X", aspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnGetCroppedImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Re-enabled here because the result listener is removed below, so a pending crop result
        // may never arrive to re-enable it.
        cropButton.setClickable(true);
        cropButton.setEnabled(true);
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnGetCroppedImageCompleteListener(null);
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            finish();
        } else if (view == cropButton) {
            // Disabled until onGetCroppedImageComplete runs, so repeated taps cannot start
            // overlapping crops.
            cropButton.setClickable(false);
            cropButton.setEnabled(false);
            cropImageView.getCroppedImageAsync(cropImageView.getCropShape(), 0, 0);
        } else if (view == rotateButton) {
            // The rotate button is hidden in onCreate, so this branch runs only if the button is
            // shown again.
            cropImageView.setRotation(90);
        }
    }
}
