/*
 * Shows hashtags matching the keyword passed through newInstance, loaded one page at a time.
 * onCreateView binds the views and starts the first load. loadHashtags runs a HashtagSearchTask
 * that POSTs the keyword and start index off the main thread, and onPostExecute hands the body to
 * parseResponse, which appends results to hashtags and calls updateList. Scrolling near the end of
 * the list starts the next load. The loading flag blocks overlapping requests, page counts the
 * items received so far and doubles as the next start index, and hasMore turns false once the
 * server returns an empty page.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.cylelix.shortvideoapp.model.HashtagsExploreSearchModel;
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

public class ExploreSearchHashtagsFragment extends Fragment implements HashtagsAdapter.ItemClickListener {
    private String searchKeyword;
    private HashtagsAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    LinearLayout loadingView;
    private int previousCount;
    private boolean loading;
    /**
     * The adapter holds this same list, so items appended by parseResponse show after
     * notifyDataSetChanged.
     */
    private ArrayList<HashtagsExploreSearchModel> hashtags = new ArrayList<>();
    LinearLayoutManager layoutManager;

    private int page = 0;
    private boolean firstLoad=true, hasMore=true;

    private void loadHashtags(String toSearch){

        // A non-empty secondary value from UserPrefs replaces the default API base; the hashtag
        // path is appended either way.
        String baseUrl = UserPrefs.getInstance().getSecondaryValue();
        if (TextUtils.isEmpty(baseUrl))
            baseUrl = ApiConstants.apiBaseUrl + ApiConstants.exploreHashtagsUrl;
        else
            baseUrl = baseUrl + ApiConstants.exploreHashtagsUrl;

        Context context= getContext().getApplicationContext();
        // Without a network only a toast is shown. loading stays false, so a later scroll can try
        // again.
        if(NetworkUtils.isNetworkAvailable(context)){
            new HashtagSearchTask().execute(baseUrl, toSearch);
        } else{
            ToastHelper.showAltToast(context); 
        }
    }

    private void updateList(){
        // The first result decides between the list and the empty view. The adapter and layout
        // manager are created only when there are items.
        if (firstLoad){
            firstLoad = false;
            if(hashtags != null  && hashtags.size()>0){
                adapter = new HashtagsAdapter(getContext(), hashtags, this);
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
            // Later results normally just notify the existing adapter; it is created here when the
            // first load came back empty.
            if(hashtags != null  && hashtags.size()>0){
                if(adapter != null && recyclerView.getAdapter() == adapter)
                    adapter.notifyDataSetChanged();
                else {
                    adapter = new HashtagsAdapter(getContext(), hashtags, this);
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

    private void bindViews (View rootView){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewFragmentExploreSearchHashtags);
        emptyView = (LinearLayout) rootView.findViewById(R.id.llNoRecordsFragmentExploreSearchHashtags);
        loadingView = (LinearLayout) rootView.findViewById(R.id.llLoadingFragmentExploreSearchHashtags);

        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // Runs on every scroll state change. Paging needs more pages left, no request in
            // flight and at least 20 items. With 25 items the threshold is 15, so a last visible
            // position of 16 starts the next load.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                previousCount = page;
                if (hasMore && !loading) {
                    if (hashtags.size()>=20) {
                        // Falls back to the manager already attached to the RecyclerView.
                        if (layoutManager == null)
                            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        int expectedSize = hashtags.size() - 10;
                        if (lastVisibleItemPosition > expectedSize) {
                            loadHashtags(searchKeyword);
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onItemClick(HashtagsExploreSearchModel view) {

    }

    /**
     * The keyword is stored under "searchKeyword", the key onCreate reads back.
     */
    public static ExploreSearchHashtagsFragment newInstance(String keyword) {
        ExploreSearchHashtagsFragment fragment = new ExploreSearchHashtagsFragment();
        Bundle args = new Bundle();
        args.putString("searchKeyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    private class HashtagSearchTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * Marks a request as in flight before the background work starts. The first load shows a
         * modal progress dialog instead of the inline loading view.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            loadingView.setVisibility(View.VISIBLE);

            if(firstLoad){
                loadingView.setVisibility(View.GONE);
                progressDialog = ProgressDialog.show(getContext(), "", Messages.PleaseWait);
            }
        }

        /**
         * args[0] is the URL and args[1] the keyword. The JSON body carries the user id, device
         * id, access token, the current page as start index, and the keyword. Returns the response
         * body, or null on any exception or when there is no entity; parseResponse treats null as
         * a failure.
         */
        @Override
        protected String doInBackground(String... args) {
            try {

                //Http post
                HttpPost httpPost = new HttpPost(args[0]);

                //Post Data
                JSONObject object = new JSONObject();
                object.put(ApiConstants.userIdKey, UserPrefs.getInstance().getUserId());
                object.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                object.put(ApiConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                object.put(ApiConstants.startIndexParamKey, page);
                object.put(ApiConstants.keywordKey, args[1]);

                StringEntity postEntity = new StringEntity(object.toString(), "UTF-8");
                httpPost.setHeader(ApiConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                postEntity.setContentType(ApiConstants.jsonContentType);
                httpPost.setEntity(postEntity);
                httpPost.setHeader(ApiConstants.methodKey, ApiConstants.postMethod);
                HttpResponse httpRes = FirebasePerfHttpClient.execute(HttpUtils.createHttpClient(getContext().getApplicationContext(), args[0]), httpPost);
                HttpEntity resEntity = httpRes.getEntity();

                if (null != resEntity) {
                    InputStream iStream = resEntity.getContent();
                    String response = HttpUtils.readStream(iStream);

                    iStream.close();
                    return response;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        /**
         * The dialog is dismissed before parsing. If anything here throws, the catch dismisses it,
         * clears loading and shows a toast, so paging does not stay blocked.
         */
        @Override
        protected void onPostExecute(String postExecuteStr) {
            super.onPostExecute(postExecuteStr);

            try {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                parseResponse(postExecuteStr);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                loading = false;
                loadingView.setVisibility(View.GONE);
                Context context= getContext();
                if (context != null)
                    ToastHelper.showDefaultToast(context.getApplicationContext());
            }
        }
    }

    /**
     * Only status "success" adds items: each entry of the data array becomes a
     * HashtagsExploreSearchModel and adds one to page, so two pages of 20 leave page at 40. An
     * empty array sets hasMore to false, which stops scroll paging. Other statuses show the server
     * message in a dialog, with 10008 and 10000 replaced by readable text. A missing status or an
     * unparsable body shows a toast.
     */
    public void parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                //status
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.has("status")) {
                    String status = responseObj.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        //data
                        if (!String.valueOf(responseObj.getString("data")).equalsIgnoreCase("null")) {
                            JSONArray dataArr = responseObj.getJSONArray("data");
                            if(dataArr.length() != 0){
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject dataObj = dataArr.getJSONObject(i);
                                    HashtagsExploreSearchModel hash = new HashtagsExploreSearchModel(dataObj.getString("Id"),
                                            dataObj.getString("hash_tag"),
                                            dataObj.getString("videos_views_count"));
                                    hashtags.add(hash);
                                    page = page+1;

                                }
                                if (firstLoad){
                                    if(dataArr.length() == 0){

                                    }
                                }
                            } else {
                                hasMore = false;
                            }
                        }
                        // updateList also runs when data is the string "null", so the current list
                        // is shown again.
                        updateList();
                    } else {
                        String msg = responseObj.getString("message");
                        if (responseObj.getString("message").equalsIgnoreCase("10008")) {
                            msg = "Invalid HashTag";
                        } else if (responseObj.getString("message").equalsIgnoreCase("10000")) {
                            msg = "You are unauthorized";
                        }
                        AlertDialogHelper.showMessageDialog(getContext(), msg);
                    }
                } else {
                    Context context= getContext().getApplicationContext();
                    ToastHelper.showDefaultToast(context);
                }
            } else {
                Context context= getContext().getApplicationContext();
                ToastHelper.showDefaultToast(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Context context= getContext();
            if (context != null)
                ToastHelper.showDefaultToast(context.getApplicationContext());
        }
        // These run on every path, including errors, so the loading view is hidden and the next
        // scroll can load again.
        loadingView.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is created without newInstance, and searchKeyword
        // then stays null.
        if (getArguments() != null) {
            searchKeyword = getArguments().getString("searchKeyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore_search_hashtags, container, false);
        bindViews(rootView);
        // UserPrefs is initialised before loadHashtags, which reads it through
        // UserPrefs.getInstance().
        UserPrefs.init(getContext());
        loadHashtags(searchKeyword);
        return rootView;
    }
}
