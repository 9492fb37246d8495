/*
 * Shows the results of a user search for one keyword in a scrolling list, loading them page by
 * page from a server. The keyword arrives through the fragment arguments; onCreateView binds the
 * views and starts the first request, and a scroll listener requests more pages near the end of
 * the list. Each request runs in an AsyncTask that posts a JSON body with the running offset. Its
 * result is parsed on the main thread, appended to the shared users list and shown through
 * updateList. The flags isLoading, hasMore and firstLoad block overlapping requests, stop paging
 * after an empty page and choose the first-load UI.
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
import com.cylelix.shortvideoapp.model.UserExploreSearchModel;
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

public class SearchUsersFragment extends Fragment implements UsersAdapter.UserItemListener {

    /**
     * Grows across pages and is never cleared. The adapter holds this same list, so later pages
     * only need notifyDataSetChanged.
     */
    private ArrayList<UserExploreSearchModel> users = new ArrayList<>();

    private String searchKeyword;

    private RecyclerView recyclerView;

    private LinearLayout noRecordsView;

    LinearLayout loadingView;

    private UsersAdapter adapter;

    /**
     * Count of users received so far, sent as the start index of the next request and incremented
     * once per parsed user; after two full pages of 20 it is 40.
     */
    private int offset = 0;
    private int lastOffset;

    /**
     * True until the first response has been shown. It selects the progress dialog over the inline
     * loading view, and the first-time adapter setup in updateList.
     */
    private boolean firstLoad = true;

    /**
     * True from onPreExecute until the response is handled, so scrolling cannot start a second
     * request meanwhile.
     */
    private boolean isLoading;

    /**
     * Cleared when the server returns an empty data array, which stops further paging.
     */
    private boolean hasMore = true;

    LinearLayoutManager layoutManager;

    /**
     * Uses the stored secondary value as the base URL when it is non-empty, and the default API
     * base otherwise. When offline, no request is made and only a toast is shown, so isLoading
     * stays false.
     */
    private void fetchUsers(String keyword) {
        String secValue = UserPrefs.getInstance().getSecondaryValue();
        String url = AppConstants.apiBaseUrl + AppConstants.exploreUsersUrl;
        if(!TextUtils.isEmpty(secValue)) {
            url = secValue + AppConstants.exploreUsersUrl;
        }

        if(NetworkUtils.isOnline(getContext().getApplicationContext())) {
            UserSearchTask task = new UserSearchTask();
            task.execute(url, keyword);
        } else {
            ToastHelper.showAltToast(getContext().getApplicationContext());
        }
    }

    public static SearchUsersFragment newInstance(String searchKeyword) {
        // The keyword goes into the arguments bundle and is read back in onCreate, so it survives
        // the fragment being recreated.
        SearchUsersFragment fragment = new SearchUsersFragment();
        Bundle args = new Bundle();
        args.putString("searchKeyword", searchKeyword);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view){
        recyclerView = view.findViewById(R.id.recyclerViewFragmentExploreSearchUsers);
        noRecordsView = view.findViewById(R.id.llNoRecordsFragmentExploreSearchUsers);
        loadingView = view.findViewById(R.id.llLoadingFragmentExploreSearchUsers);

        recyclerView.setNestedScrollingEnabled(true);

        // Pages are requested on scroll-state changes only when more may exist, no request is
        // running and at least 20 users are loaded, and then only when the last visible row is
        // within the final ten. With 20 users, a last visible position of 11 passes, since 11 > 20
        // - 10.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                lastOffset = offset;
                if (hasMore) {
                    if (!isLoading && users.size() >= 20) {
                        // Takes the layout manager from the RecyclerView if updateList has not
                        // stored one yet.
                        if(layoutManager == null) {
                            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        }
                        int lastItemPos = layoutManager.findLastVisibleItemPosition();
                        if (lastItemPos > users.size() - 10) {
                            fetchUsers(searchKeyword);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private class UserSearchTask extends AsyncTask<String, String, String> {

         ProgressDialog progressDialog;

        /**
         * strings[0] is the endpoint and strings[1] the keyword. The body carries the stored user
         * id, device id, access token, the current offset and the keyword. Any exception, or a
         * response without an entity, yields null, which parseResponse turns into a default toast.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                HttpPost request =  new HttpPost(strings[0]);
                JSONObject params = new JSONObject();

                params.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                params.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                params.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                params.put(AppConstants.startIndexParamKey, offset);
                params.put(AppConstants.keywordKey, strings[1]);

                StringEntity entity = new StringEntity(params.toString(), "UTF-8");
                request.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationValue());
                entity.setContentType(AppConstants.jsonContentType);
                request.setEntity(entity);

                request.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                HttpClient httpClient = HttpUtils.createClient(getContext().getApplicationContext(), strings[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, request);
                HttpEntity responseEntity = response.getEntity();

                if (responseEntity != null) {
                    InputStream inputStream = responseEntity.getContent();
                    String responseJsonString = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return responseJsonString;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                parseResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                ToastHelper.showDefaultToast(getActivity());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoading is set before the request starts. On the first load the inline loading
            // view is hidden again, and a modal please-wait dialog is shown instead.
            isLoading = true;
            loadingView.setVisibility(View.VISIBLE);
            if(firstLoad) {
                loadingView.setVisibility(View.GONE);
                progressDialog = ProgressDialog.show(getContext(), "", Messages.PleaseWait);
            }
        }
    }

    /**
     * On the first load, the adapter and a vertical layout manager are created only if users came
     * back; otherwise the empty view is shown. Later loads refresh the existing adapter, or create
     * it now if the first page was empty, and switch between the same two views.
     */
    private void updateList(){
        if(firstLoad) {
            firstLoad = false;
            if (users != null && users.size() > 0) {
                adapter = new UsersAdapter(getContext(), users, this);
                recyclerView.setAdapter(adapter);
                layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                noRecordsView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsView.setVisibility(View.VISIBLE);
            }
        } else {
            if (users != null && users.size() > 0) {
                if(adapter != null && recyclerView.getAdapter() == adapter) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new UsersAdapter(getContext(), users, this);
                    recyclerView.setAdapter(adapter);
                    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }

                noRecordsView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the main thread after each request. A null or empty response, a body without status,
     * or any exception while parsing ends in a default toast.
     */
    public void parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("status")) {

                    String status = jsonResponse.getString("status");
                    // Only the status "success" counts. Any other status shows the message field
                    // in a dialog, with two specific message values replaced by fixed texts.
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        // A data value of "null" leaves the list untouched, but updateList still
                        // runs and refreshes the views.
                        if (!String.valueOf(jsonResponse.getString("data")).equalsIgnoreCase("null")) {
                            JSONArray usersArray = jsonResponse.getJSONArray("data");
                            if (usersArray.length() != 0) {
                                for (int i = 0; i < usersArray.length(); i++) {

                                    JSONObject userObj = usersArray.getJSONObject(i);

                                    // Every listed key must be present. A missing key throws and
                                    // ends the loop early in the catch below, leaving the users
                                    // added so far in the list, with offset counting them.
                                    UserExploreSearchModel user = new UserExploreSearchModel(userObj.getString("user_id"),
                                            userObj.getString("user_name"), userObj.getString("full_name"), userObj.getString("user_pic"), userObj.getString("user_followers"), userObj.getString("user_posts"), userObj.getBoolean("is_verified"));

                                    users.add(user);
                                    offset++;
                                }
                                if(firstLoad) {
                                    if (usersArray.length() < 20) {
                                    }
                                }

                            } else {
                                //no data found
                                hasMore = false;
                            }
                        }
                        updateList();
                    } else {
                        if(jsonResponse.getString("message")
                                .equalsIgnoreCase("10008")) {
                            AlertDialogHelper.showMessageDialog(getContext(), "Invalid HashTag");
                        } else if(jsonResponse.getString("message").equalsIgnoreCase("10000")) {
                            AlertDialogHelper.showMessageDialog(getContext(), "You are unauthorized");
                        } else {
                            AlertDialogHelper.showMessageDialog(getContext(), jsonResponse.getString("message"));
                        }
                    }
                } else {
                    ToastHelper.showDefaultToast(getActivity());
                }
            } else {
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }

        } catch(Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }

        // Reached on every path, because the catch above swallows exceptions, so the next page can
        // always be requested.
        loadingView.setVisibility(View.GONE);
        isLoading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, searchKeyword stays null and is passed to fetchUsers as is.
            searchKeyword = getArguments().getString("searchKeyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore_search_users, container, false);

        // initViews must run first because the task's onPreExecute uses loadingView, and UserPrefs
        // is initialised before fetchUsers reads the stored values.
        initViews(view);
        UserPrefs.initialize(getContext());

        fetchUsers(searchKeyword);

        return view;
    }

    @Override
    public void onUserClick(UserExploreSearchModel user) {

    }
}
