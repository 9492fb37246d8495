/*
 * Shows a paged list of sounds matching a search keyword passed in through newInstance.
 * onCreateView binds the views and starts the first load. loadSounds picks the endpoint and runs
 * SearchTask, which POSTs a JSON body with the user credentials, the keyword and the current
 * offset. SearchTask then hands the response text to parseResults on the main thread. parseResults
 * appends each returned item to the shared sounds list, advances offset and calls showContent to
 * create or refresh the adapter. The scroll listener asks for further pages, while the loading
 * flag blocks a new request during a running one and hasMore stops requests once an empty page
 * arrives.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.SoundExploreSearchModel;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class SoundSearchFragment extends Fragment implements SoundSearchAdapter.SoundItemListener {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    LinearLayout loadingView;

    /**
     * Accumulates every page returned so far; the adapter is given this same list, so appending to
     * it and calling notifyDataSetChanged updates the screen.
     */
    private ArrayList<SoundExploreSearchModel> sounds = new ArrayList<>();
    private SoundSearchAdapter adapter;
    private int lastOffset;
    /**
     * Number of items received so far, sent as the start index of the next request; parseResults
     * adds one per item, so after receiving 20 and then 15 items it is 35.
     */
    private int offset = 0;
    /**
     * True until the first response is handled; chooses between the modal progress dialog and the
     * inline loading view, and tells showContent to build the adapter.
     */
    private boolean firstPage = true;

    private String searchKeyword;

    /**
     * hasMore turns false once a page comes back with an empty array; loading is true from
     * onPreExecute until parseResults or the error path clears it, and both gate the scroll
     * listener.
     */
    private boolean hasMore = true, loading;
    LinearLayoutManager layoutManager;

    /**
     * Uses the stored secondary base URL when present, otherwise the built-in API base, always
     * appending the sounds path; with no connection it shows a toast and sends nothing, leaving
     * loading unchanged.
     */
    private void loadSounds(String keyword) {
        String soundUrl;
        String url = UserPrefs.getInstance().getSecondaryValue();
        if (TextUtils.isEmpty(url)) {
            soundUrl = AppConstants.API_BASE_URL + AppConstants.EXPLORE_SOUNDS_URL;
        } else {
            soundUrl = url + AppConstants.EXPLORE_SOUNDS_URL;
        }

        if (NetworkUtils.isConnected(getContext().getApplicationContext())) {
            new SearchTask().execute(soundUrl, keyword);
        } else {
            ToastHelper.showAltToast(getContext().getApplicationContext());
        }
    }


    /**
     * The keyword travels in the arguments bundle so it survives fragment recreation; onCreate
     * reads it back under the same key.
     */
    public static SoundSearchFragment newInstance(String keyword) {
        SoundSearchFragment fragment = new SoundSearchFragment();
        Bundle args = new Bundle();
        args.putString("searchKeyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchKeyword = getArguments().getString("searchKeyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_search_sounds, container, false);
        bindViews(view);
        // Must run before loadSounds, which reads the secondary URL from UserPrefs, as SearchTask
        // later reads the user id and token.
        UserPrefs.initialize(getContext());
        loadSounds(searchKeyword);
        return view;
    }

    /**
     * On the first response it either attaches a new adapter and vertical layout manager or shows
     * the empty view; on later pages the adapter already holds the sounds list, so notifying it is
     * enough, with a fallback that builds one when none exists yet.
     */
    private void showContent() {
        if (firstPage) {
            firstPage = false;
            if (sounds != null && sounds.size() > 0) {
                adapter = new SoundSearchAdapter(getContext(), sounds, this);
                recyclerView.setAdapter(adapter);
                layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (sounds != null && sounds.size() > 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new SoundSearchAdapter(getContext(), sounds, this);
                    recyclerView.setAdapter(adapter);
                    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerViewFragmentExploreSearchSounds);
        emptyView = view.findViewById(R.id.llNoRecordsFragmentExploreSearchSounds);
        loadingView = view.findViewById(R.id.llLoadingFragmentExploreSearchSounds);

        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // Only when more pages may exist, nothing is loading and at least 20 items are held
            // does it check the position; with 20 sounds, a last visible position of 11 or more
            // (greater than 20 - 10) triggers the next page.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {

                lastOffset = offset;
                if (hasMore && !loading) {
                    if (sounds.size() >= 20) {
                        // Falls back to the RecyclerView's own manager when showContent has not
                        // created one.
                        if (null == layoutManager)
                            layoutManager = (LinearLayoutManager) view.getLayoutManager();
                        // Load the next page once the list is scrolled near its end
                        if (layoutManager.findLastVisibleItemPosition() > (sounds.size() - 10)) {
                            loadSounds(searchKeyword);
                        }
                    }
                }
            }
        });

    }


    /**
     * Runs one request: onPreExecute and onPostExecute run on the main thread and doInBackground
     * off it; params[0] is the URL and params[1] the keyword.
     */
    private class SearchTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts so scroll events arriving meanwhile do not launch a
            // second one.
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
            // The first page uses a modal progress dialog instead of the inline loading view.
            if (firstPage) {
                loadingView.setVisibility(View.GONE);
                progressDialog = ProgressDialog.show(getContext(), "", Messages.PleaseWait);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the body UTF-8 encoded as a POST and returns the response text; any exception
            // or a missing entity yields null, which parseResults turns into a generic toast.
            try {
                HttpPost post = new HttpPost(params[0]);
                JSONObject object = new JSONObject();
                object.put(AppConstants.USER_ID_KEY, UserPrefs.getInstance().getUserId());
                object.put(AppConstants.DEVICE_ID_KEY, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                object.put(AppConstants.USER_ACCESS_TOKEN_KEY, UserPrefs.getInstance().getAccessToken());
                // The page requested depends on how many items parseResults has already appended.
                object.put(AppConstants.START_INDEX_PARAM_KEY, offset);
                object.put(AppConstants.KEYWORD_KEY, params[1]);

                StringEntity se = new StringEntity(object.toString(), "UTF-8");
                post.setHeader(AppConstants.AUTHORIZATION_HEADER, HeaderUtils.getHeaders());
                se.setContentType(AppConstants.JSON_CONTENT_TYPE);
                post.setEntity(se);
                post.setHeader(AppConstants.METHOD_KEY, AppConstants.POST_METHOD);

                HttpClient client = HttpUtils.createClient(getContext().getApplicationContext(), params[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(client, post);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream is = entity.getContent();
                    String str = HttpUtils.readStream(is);
                    is.close();
                    return str;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing so dialogs shown by parseResults are not left
            // under it; the catch repeats the cleanup parseResults normally does, so loading is
            // cleared even if parsing throws.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                parseResults(result);
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                loading = false;
                loadingView.setVisibility(View.GONE);
                if (getContext() != null) {
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
                }
            }
        }
    }

    /**
     * Expects an object with status and, on success, a data array of sound records; a null or
     * empty result, a missing status or a malformed body all end in a generic toast.
     */
    public void parseResults(String result) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.has("status")) {
                    String status = jsonObj.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // A data value of JSON null is skipped without touching hasMore, while an
                        // empty array marks the end of results.
                        if (!String.valueOf(jsonObj.getString("data")).equalsIgnoreCase("null")) {
                            JSONArray dataArray = jsonObj.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = dataArray.getJSONObject(i);

                                    // Every key is required: a record missing one throws, abandons
                                    // the rest of the page and leads to the generic toast, though
                                    // records added earlier in the page stay in sounds and in
                                    // offset.
                                    SoundExploreSearchModel sound = new SoundExploreSearchModel(data.getString("sound_id"),
                                            data.getString("sound_title"),
                                            data.getString("playlist_name"),
                                            data.getString("sound_thumb"),
                                            data.getInt("duration_in_secs"),
                                            data.getString("content_count"),
                                            data.getString("audio_file"));
                                    sounds.add(sound);
                                    // Counted per item so the next start index matches the number
                                    // of items actually added.
                                    offset += 1;
                                }
                                if (firstPage) {
                                    int len = dataArray.length();
                                }
                            } else {
                                hasMore = false;
                            }
                        }
                        // Also reached when data is null or empty, so the first successful
                        // response always switches to the list or the empty view.
                        showContent();
                    } else {
                        // On a non-success status the message field is shown in a dialog, with two
                        // specific codes replaced by readable text; loading is still reset below.
                        String message;
                        if (jsonObj.getString("message").equalsIgnoreCase("10008"))
                            message = "Invalid HashTag";
                        else if (jsonObj.getString("message").equalsIgnoreCase("10000"))
                            message = "You are unauthorized";
                        else
                            message = jsonObj.getString("message");
                        AlertDialogHelper.showMessageDialog(getContext(), message);
                    }
                } else {
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
        // Runs on every path out of the try, including after the generic toast, so a later scroll
        // can request again.
        loadingView.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void onSoundClick(SoundExploreSearchModel sound) {

    }
}
