/*
 * Shows a list of sound genres fetched from the server and passes a chosen track back to whoever
 * started this screen. onCreate sets up the views, then loadGenres launches GenresLoadTask when
 * the network is up. The task's background step posts the user id, device id and access token as
 * JSON. Its post step hands the response body to parseGenres, which builds genresList and calls
 * showGenres to fill the RecyclerView or show the no-records layout. Tapping a genre opens
 * GetSoundsByGenresActivity for a result, and onActivityResult forwards the returned track data as
 * this activity's own result.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.GenresModel;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.GenresAdapter;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.NetworkUtils;
import unnamed.TrackData;
import unnamed.UserPrefs;

public class GenresActivity extends BaseActivity implements View.OnClickListener, GenresAdapter.OnGenreClickListener {
    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private ImageView optionsMenuIcon;
    private ImageView officialAccountIcon;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsLayout;
    private ProgressBar progressBar;
    private GenresAdapter genresAdapter;
    /**
     * Rebuilt from scratch on each successful parse; it stays null until the first parse that
     * reaches a non-null data array.
     */
    private ArrayList<GenresModel> genresList;

    private void loadGenres() {

        // Without a network no task starts, so the progress bar and list stay hidden as initViews
        // left them and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new GenresLoadTask().execute(AppConstants.getSoundGenresUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }

    }

    private void showGenres() {

        // An empty list counts the same as null: both hide the list, toast the no-genres message
        // and show the no-records layout. A new adapter and layout manager are made on every call.
        if (null != genresList && genresList.size() > 0) {
            genresAdapter = new GenresAdapter(this, genresList, this);
            recyclerView.setAdapter(genresAdapter);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setVisibility(View.VISIBLE);

            noRecordsLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_genres), Toast.LENGTH_SHORT).show();
            noRecordsLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initToolbar() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionBarTitleProfileActivity);
        titleView.setText(getResources().getString(R.string.genres));
        optionsMenuIcon = (ImageView) findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsMenuIcon.setVisibility(View.GONE);
        officialAccountIcon = (ImageView) findViewById(R.id.ivOfficialAccountProfileActivity);
        officialAccountIcon.setVisibility(View.GONE);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewGenresActivity);
        noRecordsLayout = (LinearLayout) findViewById(R.id.llNoRecordsGenresActivity);
        progressBar = findViewById(R.id.progressBar_common);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    public void parseGenres(String response) {
        try {

            // TextUtils.isEmpty is true for the null the task returns on any error or missing
            // body, so that case ends in the default toast.
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject responseObj = new JSONObject(response);

                if (responseObj.has("status")) {
                    String status = responseObj.getString("status");
                    // Any status other than success shows the server's message field in a dialog;
                    // if that field is missing, getString throws and the catch shows the default
                    // toast.
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {


                        // A JSON null data value reads back as the text null; then genresList is
                        // left as it was, so on a first load showGenres finds it null and shows
                        // the no-records layout.
                        if (!String.valueOf(responseObj.getString("data")).equalsIgnoreCase("null")) {
                            JSONArray data = responseObj.getJSONArray("data");

                            genresList = null;
                            genresList = new ArrayList<>();

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                // Each entry needs all three keys; one missing key throws out of
                                // the loop, and the catch shows the default toast without calling
                                // showGenres, so the half-built list is never displayed.
                                GenresModel model = new GenresModel(jsonObject.getString("category_code"),
                                        jsonObject.getString("category_name"),
                                        jsonObject.getString("logo"));

                                genresList.add(model);

                            }
                            showGenres();
                        } else {
                            showGenres();
                        }

                    } else {
                        AlertDialogHelper.showMessageDialog(this, responseObj.getString("message"));

                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }

            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }


    @Override
    public void onGenreClick(GenresModel genresModel) {

        Intent intent = new Intent(GenresActivity.this, GetSoundsByGenresActivity.class);
        intent.putExtra("name",genresModel.getGenreTitle());
        intent.putExtra(AppConstants.categoryCodeKey,genresModel.getGenreId());
        // Request code 1 is the one onActivityResult matches on.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the genre screen is passed on; a cancel leaves this screen
        // open. The track data is put into a fresh Intent under the same key and this activity
        // finishes, so the caller receives it as if it were chosen here. If data is null nothing
        // happens and the screen stays.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                TrackData trackData = data.getParcelableExtra("EXTRA_RESULT_TRACK_DATA");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("EXTRA_RESULT_TRACK_DATA", trackData);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_arrow_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
        // initViews must run before loadGenres because the task's onPreExecute touches progressBar
        // and recyclerView, which would still be null otherwise.
        initViews();
        initToolbar();
        loadGenres();

    }

    private class GenresLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, showing only the spinner while the list is
            // hidden.
            progressBar.setVisibility(View.VISIBLE);

            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObject = new JSONObject();

                // The body carries the stored user id, the device id and the access token; the
                // authorization header and content type are set separately below.
                jsonObject.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());


                StringEntity stringEntity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
                httpPost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                stringEntity.setContentType(AppConstants.jsonContentType);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                HttpClient httpClient = HttpUtils.createClient(getApplicationContext(), params[0]);

                InputStream inputStream = null;
                String result = null;

                HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                // A response without an entity falls through to return null, the same value
                // returned when any step above throws.
                if (httpEntity != null) {
                    inputStream = httpEntity.getContent();
                    result = HttpUtils.readStream(inputStream);
                    inputStream.close();

                    return result;
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                progressBar.setVisibility(View.GONE);
                // The list is hidden before parsing; only showGenres makes it visible again, so
                // any failure path leaves it hidden.
                recyclerView.setVisibility(View.GONE);

                parseGenres(result);

            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showDefaultToast(getApplicationContext());
            }

        }
    }
}
