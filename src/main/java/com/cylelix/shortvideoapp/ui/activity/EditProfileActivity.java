/*
 * Shows and edits the signed-in user's profile. On creation it fills the name fields and the photo
 * from UserPrefs. It then posts the user id, device id and access token to the profile endpoint,
 * and parseProfileResponse overwrites the views, the cached fields and some UserPrefs entries.
 * Tapping a field row opens a dedicated editor with the current value under request code 300, and
 * a result code of 300 from any of them triggers a fresh profile fetch. A picked photo goes from
 * its file path through decodeSampledBitmap and setPhotoBitmap, which stores it as Base64 in
 * encodedImage before updateProfilePhoto posts it.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.CircleRectView;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import unnamed.HeaderUtils;
import unnamed.CylelixAppConstants;

public class EditProfileActivity extends LocaleActivity implements View.OnClickListener {

	private RelativeLayout backArrowLayout;

	private TextView changePhotoText;

	private TextView fullNameText;
	private TextView userNameText;
	private TextView bioText;
	private TextView youtubeText;
	private TextView professionText;
	private TextView instaText;

	private TextView actionBarTitle;

	private RelativeLayout nameLayout;
	private RelativeLayout usernameLayout;
	private RelativeLayout bioLayout;
	private RelativeLayout youtubeLayout;
	private RelativeLayout genderLayout;
	private RelativeLayout professionLayout;
	private RelativeLayout instaLayout;

	private TextView personalSettingsText;

	private CircleRectView profileImage;

	/**
	 * Sent only to the gender editor as its starting value; nothing in this class changes it from
	 * the default.
	 */
	private String gender = "Male";
	/**
	 * Holds the last JPEG encoding of the chosen photo, written by setPhotoBitmap.
	 */
	private byte[] imageBytes = null;

	/**
	 * These hold the values from the last successful profile response and are passed to the
	 * matching editor screens; they stay null until that response sets them.
	 */
	private String fullName;
	private String userName;
	private String bio;
	private String profileLink;
	private String profession;
	private String instaLink;

	private ImageView editPhotoIcon;

	/**
	 * Holds the Base64 text of imageBytes with no line breaks; updateProfilePhoto reads it, so it
	 * must be set before uploadPhoto runs.
	 */
	private String encodedImage;

	private RequestQueue requestQueue;

	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Posts the encoded photo along with the user id, device id and access token; the reply goes
	 * to parseUploadResponse and network errors are printed and shown as the default toast. If
	 * building the JSON throws, the exception is printed and nothing is sent.
	 */
	private void updateProfilePhoto() {
		try {

			final String userId = UserPrefs.getInstance().getUserId();
			JSONObject userData = new JSONObject();
			userData.put(CylelixAppConstants.userIdKey, userId);
			userData.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
			userData.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
			userData.put(CylelixAppConstants.profilePicKey, encodedImage);

			// method 1 is POST
			JsonObjectRequest request = new JsonObjectRequest(1,
					CylelixAppConstants.uploadUserPicUrl, userData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(@NonNull JSONObject response) {
					try {
						parseUploadResponse(response.toString());
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(@NonNull VolleyError error) {
					error.printStackTrace();
					ToastHelper.showDefaultToast(getApplicationContext());
				}
			}) {

				// Supplies the headers for the request: JSON content type, the POST method entry
				// and the authorization value from HeaderUtils.
				@NonNull
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headerMap = new HashMap<>();
					headerMap.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
					headerMap.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
					headerMap.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
					return headerMap;
				}
			};

			// The activity shares one request queue; the request runs asynchronously and the
			// listeners fire later, after this method has returned.
			getRequestQueue().add(request);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the same request as updateProfilePhoto without the photo and sends it to the profile
	 * info URL; a reply goes to parseProfileResponse and errors are only printed.
	 */
	private void fetchProfile() {
		try {

			final String userId = UserPrefs.getInstance().getUserId();
			JSONObject userData = new JSONObject();
			userData.put(CylelixAppConstants.userIdKey, userId);
			userData.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
			userData.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

			// method 1 is POST
			JsonObjectRequest request = new JsonObjectRequest(1,
					CylelixAppConstants.getUserProfileInfoUrl, userData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(@NonNull JSONObject response) {
					try {
						parseProfileResponse(response.toString());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(@NonNull VolleyError error) {
					error.printStackTrace();
				}
			}) {

				@NonNull
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headerMap = new HashMap<>();
					headerMap.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
					headerMap.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
					headerMap.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
					return headerMap;
				}
			};

			getRequestQueue().add(request);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Doubles the sample size while both halved sides, divided by it, stay above the requested
	 * size. For a 4000x3000 photo at 512x512 the halves are 2000 and 1500: 1500/1 and 1500/2
	 * exceed 512 but 1500/4=375 does not, so the result is 4 and the decode is about 1000x750. An
	 * image already within bounds keeps 1.
	 */
	private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int sampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Largest power of two that keeps both halved sides above the requested size
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	/**
	 * Decodes the file in two passes: first only its dimensions, then the pixels with the computed
	 * sample size. Returns null when the file can't be opened.
	 */
	private Bitmap decodeSampledBitmap(String filePath) {
		Bitmap bitmap;
		try {
			File file = new File(filePath);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Read the dimensions first so the sample size can be computed from them
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// Must be reset, or the second decode would again read only the bounds and return no
			// pixels.
			options.inJustDecodeBounds = false;
			options.inSampleSize = calculateSampleSize(options, 512, 512);
			FileInputStream inputStream = new FileInputStream(file);
			try {
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			} finally {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Shrinks large bitmaps, shows the image, encodes it as JPEG and then Base64, swaps the edit
	 * icon for the image and starts the upload. A null bitmap throws at the first line, and
	 * loadPhotoFromPath catches that.
	 */
	private void setPhotoBitmap(Bitmap bitmap) {

		// Example: a 2200x1100 photo decodes with sample size 2 to 1100x550, which is wider than
		// 1000, so it is scaled by 0.7 to 770x385. A 1000x750 decode passes unchanged.
		if (bitmap.getWidth() > 1000 || bitmap.getHeight() > 2000) {
			int newWidth= (int) (bitmap.getWidth()*0.7);
			int newHeight = (int) (bitmap.getHeight()*0.7);
			bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		}

		profileImage.setImageBitmap(bitmap);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		imageBytes = stream.toByteArray();

		// This must happen before uploadPhoto, which sends whatever encodedImage holds at that
		// moment.
		encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

		profileImage.setVisibility(View.VISIBLE);
		editPhotoIcon.setVisibility(View.GONE);

		uploadPhoto();
	}

	/**
	 * Any exception while decoding or preparing the upload, including a null bitmap from an
	 * unreadable path, ends in an error toast.
	 */
	private void loadPhotoFromPath(String path) {
		try {
			profileImage.setImageBitmap(decodeSampledBitmap(path));
			setPhotoBitmap(decodeSampledBitmap(path));
		} catch (Exception e) {
			e.printStackTrace();
			ToastHelper.showToast(getApplicationContext(), "Sorry, there was an error while uploading a photo.");
		}
	}

	/**
	 * Binds the views and sends all their clicks to onClick, which tells them apart by identity.
	 * Name and username start with the values cached in UserPrefs until the profile reply arrives.
	 */
	private void initViews() {
		profileImage = (CircleRectView) findViewById(R.id.profile_image);

		editPhotoIcon = (ImageView) findViewById(R.id.iv_edit_profile_pic);

		editPhotoIcon.setOnClickListener(this);

		backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
		backArrowLayout.setOnClickListener(this);

		actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
		actionBarTitle.setText(getResources().getString(R.string.edit_profile));

		fullNameText = (TextView) findViewById(R.id.tv_fullname);
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		bioText = (TextView) findViewById(R.id.tv_bio);
		youtubeText = (TextView) findViewById(R.id.tv_youtube);

		professionText = (TextView) findViewById(R.id.tv_profession);
		instaText = (TextView) findViewById(R.id.tv_instalink);

		personalSettingsText = (TextView) findViewById(R.id.tv_personal_settings_info);
		personalSettingsText.setOnClickListener(this);

		fullNameText.setText(UserPrefs.getInstance().getFullName());
		userNameText.setText(UserPrefs.getInstance().getUsername());

		nameLayout = (RelativeLayout) findViewById(R.id.layout_name);
		usernameLayout = (RelativeLayout) findViewById(R.id.layout_username);
		bioLayout = (RelativeLayout) findViewById(R.id.layout_bio);
		youtubeLayout = (RelativeLayout) findViewById(R.id.layout_youtube);
		genderLayout = (RelativeLayout) findViewById(R.id.layout_gender);
		professionLayout = (RelativeLayout) findViewById(R.id.layout_profession);
		instaLayout = (RelativeLayout) findViewById(R.id.layout_instalink);

		instaLayout.setOnClickListener(this);
		professionLayout.setOnClickListener(this);

		nameLayout.setOnClickListener(this);
		usernameLayout.setOnClickListener(this);
		bioLayout.setOnClickListener(this);
		youtubeLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);

		changePhotoText = (TextView) findViewById(R.id.tv_change_photo);
		changePhotoText.setOnClickListener(this);

	}

	/**
	 * Fetches only when a network is available; otherwise it shows the alternate toast, and the
	 * views keep their cached values.
	 */
	public void loadProfile() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			fetchProfile();
		} else {
			ToastHelper.showAltToast(getApplicationContext());
		}
	}

	/**
	 * Before API 23 the camera permission is granted at install, so the runtime check is skipped.
	 */
	public boolean hasCameraPermission() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) ==
				PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Applies the reply only when it parses as JSON with status "success" and a "data" object;
	 * every other case shows the default toast. Each field is applied only when it is non-empty
	 * and not the text "null", so a blank field leaves the earlier value in place. getString
	 * throws for a missing key, which jumps to the catch but keeps any fields already applied.
	 */
	public void parseProfileResponse(String response) {
		try {
			if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("status")) {
					String requestStatus = jsonObject.getString("status");
					if (!TextUtils.isEmpty(requestStatus) && requestStatus.equals("success") && !requestStatus.equals("null")) {
						if (jsonObject.optJSONObject("data") != null) {

							jsonObject = jsonObject.getJSONObject("data");

							// Username, full name and picture URL are also written to UserPrefs,
							// so the next onCreate starts from them; the other fields live only in
							// this activity.
							String usn = jsonObject.getString("user_name");
							if (!TextUtils.isEmpty(usn) && !usn.equalsIgnoreCase("null")) {
								userName = usn;
								userNameText.setText(usn);
								UserPrefs.getInstance().setUsername(usn);
							}
							String fn = jsonObject.getString("full_name");
							if (!TextUtils.isEmpty(fn) && !fn.equalsIgnoreCase("null")) {
								fullName = fn;
								fullNameText.setText(fn);
								UserPrefs.getInstance().setFullName(fn);
							}
							String bioS = jsonObject.getString("about");
							if (!TextUtils.isEmpty(bioS) && !bioS.equalsIgnoreCase("null")) {
								bio = bioS;
								bioText.setText(bioS);
							}
							String plLk = jsonObject.getString("profile_link");
							if (!TextUtils.isEmpty(plLk) && !plLk.equalsIgnoreCase("null")) {
								profileLink = plLk;
								youtubeText.setText(plLk);
							}
							String uImg = jsonObject.getString("user_pic");
							if (!TextUtils.isEmpty(uImg) && !uImg.equalsIgnoreCase("null")) {
								Glide.with(getApplicationContext()).load(uImg)
										.placeholder(R.drawable.user_image).into(profileImage);
								UserPrefs.getInstance().setUserImage(uImg);
							}
							String iLk = jsonObject.getString("insta_link");
							if (!TextUtils.isEmpty(iLk) && !iLk.equalsIgnoreCase("null")) {
								instaText.setText(iLk);
								instaLink = iLk;
							}
							String prof = jsonObject.getString("profession");
							if (!TextUtils.isEmpty(prof) && !prof.equalsIgnoreCase("null")) {
								professionText.setText(prof);
								profession = prof;
							}
						} else {
							ToastHelper.showDefaultToast(getApplicationContext());
						}
					} else {
						ToastHelper.showDefaultToast(getApplicationContext());
					}
				} else {
					ToastHelper.showDefaultToast(getApplicationContext());
				}
			} else {
				ToastHelper.showDefaultToast(getApplicationContext());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			ToastHelper.showDefaultToast(getApplicationContext());
		}
	}

	/**
	 * Shows the success toast only for status "success"; any other status, an empty reply or a
	 * parse failure shows the default toast. The photo already displayed is left as it is either
	 * way.
	 */
	public void parseUploadResponse(String response) {
		try {
			if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("status")) {
					String requestStatus = jsonObject.getString("status");
					if (!TextUtils.isEmpty(requestStatus) && requestStatus.equals("success") && !requestStatus.equals("null")) {
						ToastHelper.showToast(getApplicationContext(), "Profile pic has been saved successfully");
					} else {
						ToastHelper.showDefaultToast(getApplicationContext());
					}
				} else {
					ToastHelper.showDefaultToast(getApplicationContext());
				}
			} else {
				ToastHelper.showDefaultToast(getApplicationContext());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			ToastHelper.showDefaultToast(getApplicationContext());
		}
	}

	/**
	 * Request code 1002 sends the picker's result to onActivityResult, which reads the file path
	 * from the "image_path" extra.
	 */
	public void openImagePicker() {
		Intent i = new Intent(EditProfileActivity.this, ImagePickerActivity.class);
		startActivityForResult(i, 1002);
	}

	public void uploadPhoto() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			updateProfilePhoto();
		}
		else {
			ToastHelper.showAltToast(getApplicationContext());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker code 1002 is handled with RESULT_OK. The code 300 branch runs only when the
		// result is not RESULT_OK, which covers the editors' custom result 300.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1002) {
				String str = data.getStringExtra("image_path");
				loadPhotoFromPath(str);

			}

		} else if (requestCode == 300) {
			if (resultCode == 300) {
				loadProfile();
			}
		}
	}

	/**
	 * Matches clicks by view identity against the fields set in initViews. Every editor starts
	 * with request code 300 and its current value under its own key; the settings screen starts
	 * without expecting a result.
	 */
	@Override
	public void onClick(View view) {
		if (view == backArrowLayout) {
			finish();
		} else if (view == changePhotoText) {
			// Without the camera permission the picker opens later from
			// onRequestPermissionsResult, once the permission is granted.
			if (hasCameraPermission()) {
				openImagePicker();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
			}
		} else if (view == nameLayout) {
			Intent intent = new Intent(EditProfileActivity.this, UpdateFullnameActivity.class);
			intent.putExtra("KEY_FULLNAME", fullName);
			startActivityForResult(intent, 300);
		} else if (view == usernameLayout) {
			Intent intent = new Intent(EditProfileActivity.this, UpdateUsernameActivity.class);
			intent.putExtra("KEY_USERNAME", userName);
			startActivityForResult(intent, 300);
		} else if (view == bioLayout) {
			Intent intent = new Intent(EditProfileActivity.this, UpdateBioActivity.class);
			intent.putExtra("KEY_BIO", bio);
			startActivityForResult(intent, 300);
		} else if (view == youtubeLayout) {
			Intent intent = new Intent(EditProfileActivity.this, UpdateYoutubeLinkActivity.class);
			intent.putExtra("KEY_PROFILE_LINK", profileLink);
			startActivityForResult(intent, 300);
		} else if (view == genderLayout) {
			Intent intent = new Intent(EditProfileActivity.this, UpdateGenderActivity.class);
			intent.putExtra("KEY_GENDER", gender);
			startActivityForResult(intent, 300);
		} else if (view == personalSettingsText) {
			Intent intent = new Intent(EditProfileActivity.this, ProfileActivity.class);
			startActivity(intent);
		} else if (view == professionLayout) {
			Intent intent = new Intent(EditProfileActivity.this, UpdateProfessionActivity.class);
			intent.putExtra("KEY_PROFESSION", profession);
			startActivityForResult(intent, 300);
		} else if (view == instaLayout) {
			Intent intent = new Intent(EditProfileActivity.this, UpdateInstalinkActivity.class);
			intent.putExtra("KEY_PROFILE_LINK", instaLink);
			startActivityForResult(intent, 300);
		}
	}

	/**
	 * UserPrefs is initialised before initViews because initViews and the cached image lookup read
	 * it. The cached photo URL shows at once, and loadProfile then refreshes everything from the
	 * server.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserPrefs.init(getApplicationContext());
		setContentView(R.layout.activity_edit_profile);
		initViews();

		String imageUrl = UserPrefs.getInstance().getUserImage();
		if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null")) {
			Glide.with(getApplicationContext()).load(imageUrl)
					.placeholder(R.drawable.user_image).into(profileImage);
		}

		loadProfile();

	}

	/**
	 * Checks only the first requested permission; a denial does nothing, so the user must tap
	 * change photo again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissions.length > 0 && grantResults.length > 0) {
			if (permissions[0].equals(Manifest.permission.CAMERA)) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openImagePicker();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}
}
