/*
 * Shows the user's sound playlists and passes a chosen track back to whichever screen started this
 * one. onCreate binds the views and starts PlaylistFetchTask, which posts the user id, device id
 * and access token as JSON on a background thread. The reply comes back on the UI thread to
 * handlePlaylistResponse, which rebuilds the playlists field and hands it to showPlaylists.
 * Tapping a row opens GetSoundsByPlaylistActivity for a result, and a track it returns is
 * forwarded under the same key before this screen closes.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.PlaylistModel;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.PlaylistAdapter;
import unnamed.TrackData;
import unnamed.UserPrefs;

/**
 * Acts as its own back-button listener and as the adapter's row-click listener, so every
 * navigation path starts here.
 */
public class PlaylistActivity extends BaseActivity implements View.OnClickListener, PlaylistAdapter.OnPlaylistClickListener {

    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    private ImageView ivOptionsMenu, ivOfficialAccount;

    /**
     * Stays null until the first successful response and is replaced as a whole on each later one.
     */
    private ArrayList<PlaylistModel> playlists;
    private PlaylistAdapter playlistAdapter;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsLayout;

    /**
     * The options and official-account icons are hidden because nothing on this screen handles
     * them.
     */
    private void initActionBar() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        actionBarTitle = findViewById(R.id.actionBarTitleProfileActivity);
        actionBarTitle.setText(getResources().getString(R.string.playlist));
        ivOptionsMenu = findViewById(R.id.ivOptionsMenuProfileActivity);
        ivOptionsMenu.setVisibility(View.GONE);
        ivOfficialAccount = findViewById(R.id.ivOfficialAccountProfileActivity);
        ivOfficialAccount.setVisibility(View.GONE);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerViewPlaylistActivity);
        noRecordsLayout = findViewById(R.id.llNoRecordsPlaylistActivity);
    }

    /**
     * With no network only the alternate toast appears and no request is made, so neither the list
     * nor the no-records view is changed from its layout state.
     */
    private void requestPlaylists() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            PlaylistActivity.PlaylistFetchTask playlistTask = new PlaylistActivity.PlaylistFetchTask();
            playlistTask.execute(AppConstants.GET_PLAYLISTS_URL);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Runs in AsyncTask order: onPreExecute shows the dialog on the UI thread, doInBackground does
     * the network call, and onPostExecute closes the dialog and hands the body to the activity.
     */
    private class PlaylistFetchTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpPost httpPost = new HttpPost(params[0]);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(AppConstants.USER_ID_KEY, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.DEVICE_ID_KEY, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.USER_ACCESS_TOKEN_KEY, UserPrefs.getInstance().getAccessToken());

                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.AUTHORIZATION_HEADER, HeaderUtils.getAuthorizationValue());
                stringEntity.setContentType(AppConstants.JSON_CONTENT_TYPE);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.METHOD_KEY, AppConstants.POST_METHOD);

                // The request is run through the Firebase Performance wrapper so it is timed,
                // using the client HttpUtils provides for this URL.
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), params[0]), httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {

                    InputStream inputStream = httpEntity.getContent();
                    String response = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception, or a response with no entity, ends here as null, which
            // handlePlaylistResponse treats as a generic failure.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The dialog is dismissed before parsing so it never stays on screen behind a
                // toast or message dialog.
                progressDialog.dismiss();
                handlePlaylistResponse(s);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PlaylistActivity.this, "", Messages.PleaseWait);
        }
    }

    public void handlePlaylistResponse(String s) {
        try {
            // TextUtils.isEmpty is true for null, so a null body stops here before
            // equalsIgnoreCase is reached.
            if (TextUtils.isEmpty(s) || s.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(getApplicationContext());
            } else {
                JSONObject jsonObject = new JSONObject(s);
                if (!jsonObject.has("status")) {
                    ToastHelper.showDefaultToast(getApplicationContext());
                    return;
                }
                String status = jsonObject.getString("status");
                // Only the exact lowercase "success" is accepted; any other status shows the
                // server's "message", and if that key is missing getString throws into the catch,
                // which shows the default toast.
                if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    playlists = null;
                    // A fresh list is built on each response so a reload never appends duplicates
                    // to earlier results.
                    playlists = new ArrayList<>();
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject innerObject = jsonArray.getJSONObject(i);
                        // Every element must carry all four keys and a rank that converts to an
                        // int; otherwise an exception goes to the catch, showPlaylists is skipped
                        // and any adapter already set stays on screen.
                        PlaylistModel playlistModel = new PlaylistModel(
                                innerObject.getString("playlist_id"),
                                innerObject.getString("playlist_name"),
                                innerObject.getString("playlist_icon"),
                                innerObject.getInt("rank")
                        );
                        playlists.add(playlistModel);
                    }
                    showPlaylists();
                } else {
                    AlertDialogHelper.showMessageDialog(PlaylistActivity.this, jsonObject.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    private void showPlaylists() {
        // For example, "data": [] gives a size of 0, so the list is hidden, the no-playlists toast
        // appears and the no-records layout is shown.
        if (playlists == null || playlists.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_playlists), Toast.LENGTH_SHORT).show();
            noRecordsLayout.setVisibility(View.VISIBLE);
        } else {
            // A new adapter is built over the current list with this activity as its click
            // listener, replacing any earlier adapter.
            playlistAdapter = new PlaylistAdapter(this, playlists, this);
            recyclerView.setAdapter(playlistAdapter);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setVisibility(View.VISIBLE);
            noRecordsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaylistClick(PlaylistModel playlistModel) {
        Intent intent = new Intent(this, GetSoundsByPlaylistActivity.class);
        intent.putExtra(AppConstants.PLAYLIST_ID_KEY, playlistModel.getId());
        intent.putExtra("name", playlistModel.getTitle());
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled pick, another request code or a missing intent
        // leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null){
            TrackData trackData = (TrackData) data.getParcelableExtra("EXTRA_RESULT_TRACK_DATA");
            // The track goes back under the same key, so the caller reads it exactly as
            // GetSoundsByPlaylistActivity sent it.
            Intent intent = new Intent().putExtra("EXTRA_RESULT_TRACK_DATA", trackData);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_arrow_layout) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        initViews();
        initActionBar();
        // The request starts last because its response writes to recyclerView and noRecordsLayout,
        // which initViews must already have bound.
        requestPlaylists();
    }

}
