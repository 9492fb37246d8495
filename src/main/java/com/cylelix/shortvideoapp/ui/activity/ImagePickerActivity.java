/*
 * Lets the user take a photo or pick an image, sends the result to CropImageActivity, and returns
 * the cropped file's path to the caller under image_path. onCreate at once launches a chooser
 * built from every camera and gallery activity. onActivityResult then chains the two steps by
 * request code, and any result that is not OK cancels the whole flow.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImagePickerActivity extends AppCompatActivity {
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		startActivityForResult(createPickerChooserIntent(), 2365);
	}

	/**
	 * Camera apps are told to write to pickImageResult.jpeg in the external cache; this is null
	 * when that directory is unavailable, and then no output extra is added.
	 */
	private Uri createCaptureOutputUri() {
		File cacheDir = this.getExternalCacheDir();
		Uri uri;
		if(cacheDir != null) {
			uri = Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"));
		} else {
			uri = null;
		}

		return uri;
	}

	/**
	 * Builds one explicit intent for each matching camera and gallery activity. The system
	 * documents picker, if present, becomes the chooser's main intent; otherwise the last
	 * collected intent does. The rest are offered as initial intents.
	 */
	public Intent createPickerChooserIntent() {
		Uri outputUri = this.createCaptureOutputUri();
		ArrayList intents = new ArrayList();
		PackageManager packageManager = this.getPackageManager();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Iterator captureIterator = packageManager.queryIntentActivities(captureIntent, 0).iterator();

		while(captureIterator.hasNext()) {
			ResolveInfo captureInfo = (ResolveInfo)captureIterator.next();
			Intent captureCopy = new Intent(captureIntent);
			ComponentName captureComponent = new ComponentName(captureInfo.activityInfo.packageName,
					captureInfo.activityInfo.name);
			captureCopy.setComponent(captureComponent);
			captureCopy.setPackage(captureInfo.activityInfo.packageName);
			if(outputUri != null) {
				captureCopy.putExtra("output", outputUri);
			}

			intents.add(captureCopy);
		}

		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		Iterator galleryIterator = packageManager.queryIntentActivities(galleryIntent, 0).iterator();

		while(galleryIterator.hasNext()) {
			ResolveInfo galleryInfo = (ResolveInfo)galleryIterator.next();
			Intent galleryCopy = new Intent(galleryIntent);
			ComponentName galleryComponent = new ComponentName(galleryInfo.activityInfo.packageName,
					galleryInfo.activityInfo.name);
			galleryCopy.setComponent(galleryComponent);
			galleryCopy.setPackage(galleryInfo.activityInfo.packageName);
			intents.add(galleryCopy);
		}

		// Prefer the system documents picker as the chooser's main intent
		Intent mainIntent = (Intent)intents.get(intents.size() - 1);
		Iterator intentIterator = intents.iterator();

		while(intentIterator.hasNext()) {
			Intent candidate = (Intent)intentIterator.next();
			if(candidate.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
				mainIntent = candidate;
				break;
			}
		}

		intents.remove(mainIntent);
		Intent chooser = Intent.createChooser(mainIntent, "Select source");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intents.toArray(new Parcelable[intents.size()]));
		return chooser;
	}

	/**
	 * A null intent, one with no data, or one with the capture action, counts as a camera result, because the photo
	 * was written to the capture Uri; otherwise the picked content Uri is taken from the intent's
	 * data.
	 */
	public Uri resolveImageUri(Intent imageIntent) {
		boolean fromCamera = true;
		if(imageIntent != null && imageIntent.getData() != null) {
			String action = imageIntent.getAction();
			if(action == null || !action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
				fromCamera = false;
			}
		}

		Uri result;
		if(fromCamera) {
			result = this.createCaptureOutputUri();
		} else {
			result = imageIntent.getData();
		}

		return result;
	}

	/**
	 * Request codes tell picking from cropping apart; a cancel at either step finishes with
	 * RESULT_CANCELED.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			if(requestCode == 2365) {
				Uri uri = this.resolveImageUri(data);
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("cropped_image_path", uri.toString());
				this.startActivityForResult(intent, 2342);
				return;
			}

			if(requestCode == 2342) {
				// The crop step returns a directory under cropped_image_path, and the absolute
				// path of image.jpg inside it is what goes back to the caller.
				File croppedFile = new File(data.getStringExtra("cropped_image_path"), "image.jpg");
				Intent resultIntent = new Intent();
				resultIntent.putExtra("image_path", croppedFile.getAbsolutePath());
				this.setResult(RESULT_OK, resultIntent);
				this.finish();
				return;
			}
		} else {
			this.setResult(RESULT_CANCELED);
			this.finish();
		}

	}
}
