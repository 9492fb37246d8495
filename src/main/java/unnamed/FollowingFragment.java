/*
 * Shows the accounts that the profile in FollowersFollowingActivity.creatorId follows, with paged
 * loading, keyword search, a list of suggested accounts, and follow or unfollow buttons on each
 * row. A normal load runs loadFollowing, then requestFollowing, then parseFollowingResponse, then
 * updateFollowingView, which finally calls updateSuggestedView. Typing in the search field runs
 * searchFollowing, then requestSearch, then parseSearchResponse, and its results go into the same
 * followingList and adapter. A follow tap runs FollowUpdateTask, and handleFollowUpdateResponse
 * then resets everything and reloads. All paths share followingList, followingOffset and the
 * loadingFollowing, firstLoad and searchActive flags, so any change to one path must keep those
 * flags consistent.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FollowersFollowingModel;
import com.cylelix.shortvideoapp.ui.activity.FollowersFollowingActivity;
import com.cylelix.shortvideoapp.ui.activity.SignUpPopupActivity;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the follow-button callback for both of its adapters and as the click listener for the
 * clear-search icon.
 */
public class FollowingFragment extends Fragment implements FollowersAdapter.FollowClickListener, View.OnClickListener {

    /**
     * Receives the counts and the follow-state changes. Nothing checks it for null, so setListener
     * must be called before a following response or a successful follow update is handled.
     * Otherwise the call throws and the parse method's catch shows a toast instead.
     */
    private FollowingListener listener;
    /**
     * True from a reset until updateFollowingView handles the first result. While it is true,
     * requestFollowing swaps the content for the spinner, and the view code builds a new adapter
     * instead of updating the old one.
     */
    private boolean firstLoad = true;
    /**
     * Cleared when a page returns an empty list. The bottom-of-list scroll listener asks for more
     * only while it is true, and every reset sets it back to true.
     */
    private boolean hasMoreFollowing = true;
    /**
     * Guards against overlapping work. requestFollowing, requestSearch and
     * FollowUpdateTask.onPreExecute set it, and the parse methods, the request error listeners and
     * the handle method clear it. The scroll listener and refreshList do nothing while it is set;
     * the text watcher does nothing either, unless the work out is a typed search.
     */
    private boolean loadingFollowing;
    /**
     * Chooses the search branch in updateFollowingView. It is true while the field holds a keyword
     * that has been sent.
     */
    private boolean searchActive;
    /**
     * Set once any following response has carried a list_following array. Only the suggested
     * list's scroll listener reads it.
     */
    private boolean hasFollowingPage;
    /**
     * Set after a search is sent from typing. When the field is later emptied while this is set,
     * the text watcher runs a full reset and reload. Emptying it while unset only hides the clear
     * icon.
     */
    private boolean searchPending;
    /**
     * Tells updateSuggestedView to build a new adapter for the next suggestions it shows.
     * parseFollowingResponse sets it again on every page.
     */
    private boolean suggestedFirstLoad;
    private boolean hasMoreSuggested;

    /**
     * Raw strings from total_followers and total_following. They are passed on to the listener
     * unchanged.
     */
    private String followersCount = "";
    private String followingCount = "";
    private String searchQuery = "";

    /**
     * Number of rows appended since the last reset, sent as the start index of the next request.
     * For example, after pages of 20 and 20 rows it is 40, and the next request starts at 40.
     */
    private int followingOffset;
    /**
     * Row to scroll to when an existing adapter is refreshed. Before a next-page request it is set
     * to the current offset, so the view lands on the first row of the new page.
     */
    private int followingScrollPos;
    private int suggestedOffset;
    private int suggestedScrollPos;

    /**
     * A null adapter means the next view update builds a new one around the current list. Every
     * reset nulls these along with replacing the lists.
     */
    private FollowersAdapter followingAdapter = null;
    private FollowersAdapter suggestedAdapter = null;

    /**
     * Holds either the following pages or the search results, depending on searchActive. Resets
     * replace it with a new list instead of clearing it.
     */
    private ArrayList<FollowersFollowingModel> followingList = new ArrayList<>();
    private ArrayList<FollowersFollowingModel> suggestedList = new ArrayList<>();

    /**
     * Row whose follow button was tapped last. After a successful unfollow on the user's own
     * profile, it is removed from followingList.
     */
    private FollowersFollowingModel selectedModel;

    private TextView followingTitle;
    private TextView noFollowingDescription;
    private TextView suggestedTitle;

    /**
     * Screen states: the following list, the spinner, the empty state when nothing is followed,
     * and the empty state for a search with no results.
     */
    private LinearLayout suggestionsLayout;
    private LinearLayout loadingSuggestionsLayout;
    private LinearLayout followingLayout;
    private LinearLayout noFollowingLayout;
    private LinearLayout noResultsLayout;

    private EditText searchField;
    private ImageView clearSearchButton;

    private RecyclerView followingRecycler;
    private RecyclerView suggestedRecycler;

    private RequestQueue requestQueue;

    /**
     * Public no-argument constructor, which the framework uses to recreate the fragment. It starts
     * suggested paging from zero.
     */
    public FollowingFragment() {
        followingList = new ArrayList<>();
        suggestedOffset = 0;
        suggestedScrollPos = 0;
        suggestedFirstLoad = true;
        hasMoreSuggested = true;
    }

    /**
     * Both following and suggested state start empty. Rows reach followingList only from server
     * responses, whatever list the caller passes.
     */
    public FollowingFragment(ArrayList<FollowersFollowingModel> followingList) {
        this.followingList = null;
        this.followingList = new ArrayList<>();
        followingOffset = 0;
        followingScrollPos = 0;
        followingAdapter = null;
        followingList = new ArrayList<>();
        suggestedOffset = 0;
        suggestedScrollPos = 0;
        suggestedFirstLoad = true;
        hasMoreSuggested = true;
    }

    /**
     * Public refresh for the host. It is ignored while a load or follow update is running, and it
     * needs onCreateView to have run because it reads searchField.
     */
    public void refreshList() {
        followingScrollPos = followingOffset;
        if (!loadingFollowing) {
            // A keyword in the field means the refresh reruns that search from offset 0 with fresh
            // lists. Otherwise it does a full reset and reload of the following list.
            if (searchField.getText().toString().length() != 0) {
                searchQuery = searchField.getText().toString();
                followingList = null;
                followingList = new ArrayList<>();
                followingAdapter = null;
                followingOffset = 0;
                followingScrollPos = 0;
                firstLoad = true;
                hasMoreFollowing = true;
                searchActive = true;
                suggestedScrollPos = 0;
                suggestedOffset = 0;
                suggestedList = null;
                suggestedList = new ArrayList<>();
                suggestedAdapter = null;
                suggestedFirstLoad = true;
                searchFollowing(searchQuery);
            } else {
                resetFollowingState();
            }
        }
    }

    /**
     * Clears both lists, both adapters, paging, the end flag and the search text, then starts a
     * fresh following load.
     */
    private void resetFollowingState() {
        followingList = null;
        followingList = new ArrayList<>();
        followingAdapter = null;
        followingOffset = 0;
        followingScrollPos = 0;
        firstLoad = true;
        hasMoreFollowing = true;
        // Clearing the field runs the text watcher first. The pending flag is cleared beforehand,
        // so the watcher only hides the clear icon and the load below is the only one.
        searchPending = false;
        searchField.setText("");
        searchQuery = "";
        searchActive = false;
        suggestedScrollPos = 0;
        suggestedOffset = 0;
        suggestedList = null;
        suggestedList = new ArrayList<>();
        suggestedAdapter = null;
        suggestedFirstLoad = true;
        loadFollowing();
    }

    /**
     * Checks connectivity before sending a search. With no network it shows a toast and leaves
     * state as it is.
     */
    private void searchFollowing(String query) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            requestSearch(query);
        } else {
            ToastHelper.showNoInternetToast(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment system attaches the returned root
        // itself.
        View root = inflater.inflate(R.layout.fragment_following, container, false);

        followingTitle = root.findViewById(R.id.tvPeopleYouFollowFragmentFollowing);
        noFollowingDescription = root.findViewById(R.id.tvNoFollowingFragmentFollowing);
        suggestionsLayout = root.findViewById(R.id.llSuggestionsFragmentFollowing);
        loadingSuggestionsLayout = root.findViewById(R.id.llLoadingSuggestionsFragmentFollowing);
        suggestedTitle = root.findViewById(R.id.tvSuggestedForYouFragmentFollowing);
        searchField = root.findViewById(R.id.etSearchFragmentFollowing);
        clearSearchButton = root.findViewById(R.id.ivCloseSearchFragmentFollowing);
        noResultsLayout = root.findViewById(R.id.llNoSearchResultsFragmentFollowing);
        followingRecycler = root.findViewById(R.id.recyclerViewFragmentFollowing);
        suggestedRecycler = root.findViewById(R.id.recyclerViewSuggestedFragmentFollowing);
        followingLayout = root.findViewById(R.id.llFollowingFragmentFollowing);
        noFollowingLayout = root.findViewById(R.id.llNoFollowingFragmentFollowing);

        // Pages the following list or the search results when the user stops scrolling at the
        // bottom.
        followingRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A canScrollVertically(1) value of false means the bottom is reached, and state 0
                // is the idle state, so one request is made per stop at the end.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Remembers the current end as the position to restore once the next page is
                    // appended.
                    followingScrollPos = followingOffset;
                    if (hasMoreFollowing && !loadingFollowing) {
                        // A keyword in the field means the next page is another search with that
                        // keyword, starting at the current offset.
                        if (searchField.getText().toString().length() != 0) {
                            searchQuery = searchField.getText().toString();
                            searchFollowing(searchQuery);
                        } else if (followingList.size() >= 20) {
                            loadFollowing();
                        }
                    }
                }
            }
        });

        // For suggestions, stopping at the bottom only records the offset as the scroll position.
        suggestedRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    suggestedScrollPos = suggestedOffset;
                    if (hasMoreSuggested && !loadingFollowing && hasFollowingPage) {
                        // No further suggestions are loaded on scroll.
                    }
                }
            }
        });

        // Turns every change in the search field into a new search or, when the field is emptied,
        // a return to the following list.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Handles the empty field. Both tests are true only when the length is zero.
                if (s.length() == 0 || s.length() < 1) {
                    // Emptied after a typed search: everything is reset and the unfiltered
                    // following list reloads.
                    if (s.length() == 0 && searchPending) {
                        searchPending = false;
                        searchActive = false;
                        clearSearchButton.setVisibility(View.INVISIBLE);
                        firstLoad = true;
                        hasMoreFollowing = true;
                        followingList = null;
                        followingList = new ArrayList<>();
                        followingAdapter = null;
                        followingScrollPos = 0;
                        followingOffset = 0;
                        suggestedScrollPos = 0;
                        suggestedOffset = 0;
                        suggestedList = null;
                        suggestedList = new ArrayList<>();
                        suggestedAdapter = null;
                        suggestedFirstLoad = true;
                        loadFollowing();
                    } else {
                        searchActive = false;
                        clearSearchButton.setVisibility(View.INVISIBLE);
                    }
                } else if (!loadingFollowing || searchActive) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    searchQuery = s.toString();
                    followingOffset = 0;
                    followingScrollPos = 0;
                    firstLoad = true;
                    hasMoreFollowing = true;
                    followingList = null;
                    followingList = new ArrayList<>();
                    followingAdapter = null;
                    searchActive = true;
                    suggestedScrollPos = 0;
                    suggestedOffset = 0;
                    suggestedList = null;
                    suggestedList = new ArrayList<>();
                    suggestedAdapter = null;
                    suggestedFirstLoad = true;
                    searchFollowing(searchQuery);
                    // Set after the request starts, so that emptying the field later triggers the
                    // reload branch above.
                    searchPending = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the icon clears the field, and the text watcher then does the real work.
        clearSearchButton.setOnClickListener(this);
        // Runs on every view creation, so returning to the fragment reloads from the current
        // offset into the existing list.
        loadFollowing();
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }

    /**
     * Draws either the following list, the empty state, the search results or the no-results state
     * from the current list and flags. Both parse methods call it after appending rows.
     */
    private void updateFollowingView() {
        if (!searchActive) {
            // First result after a reset: it either shows the empty state or builds a new adapter
            // with a vertical layout manager.
            if (firstLoad) {
                firstLoad = false;
                if (followingList == null || followingList.size() <= 0) {
                    followingLayout.setVisibility(View.GONE);
                    noFollowingLayout.setVisibility(View.VISIBLE);
                    // When the viewed profile is not the logged-in user's, the heading and
                    // empty-state text switch to the "they follow" strings.
                    if (!FollowersFollowingActivity.creatorId.equalsIgnoreCase(UserPrefs.getInstance().getUserId())) {
                        followingTitle.setText(getResources().getString(R.string.people_they_follow));
                        noFollowingDescription.setText(getResources().getString(R.string.people_they_follow_description));
                    }
                } else {
                    followingAdapter = null;
                    followingAdapter = new FollowersAdapter(getActivity(), followingList, this);
                    followingRecycler.setAdapter(followingAdapter);
                    followingRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                }
            } else if (followingList == null || followingList.size() <= 0) {
                followingLayout.setVisibility(View.GONE);
                noFollowingLayout.setVisibility(View.VISIBLE);
                if (!FollowersFollowingActivity.creatorId.equalsIgnoreCase(UserPrefs.getInstance().getUserId())) {
                    followingTitle.setText(getResources().getString(R.string.people_they_follow));
                    noFollowingDescription.setText(getResources().getString(R.string.people_they_follow_description));
                }
            } else if (followingAdapter != null) {
                followingAdapter.updateList(followingList);
                followingRecycler.setAdapter(followingAdapter);
                followingRecycler.scrollToPosition(followingScrollPos);
            } else {
                followingAdapter = new FollowersAdapter(getActivity(), followingList, this);
                followingRecycler.setAdapter(followingAdapter);
                followingRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }

            // The empty state set above stays when nothing is followed
            if (followingList != null && followingList.size() > 0) {
                followingLayout.setVisibility(View.VISIBLE);
                followingRecycler.setVisibility(View.VISIBLE);
                noResultsLayout.setVisibility(View.GONE);
                noFollowingLayout.setVisibility(View.GONE);
            }
            // Suggestions are hidden here, and the call below shows them again only if the last
            // response contained any.
            suggestedTitle.setVisibility(View.GONE);
            suggestedRecycler.setVisibility(View.GONE);

            updateSuggestedView();
        } else if (followingList != null && followingList.size() > 0) {
            if (followingAdapter != null) {
                followingAdapter.updateList(followingList);
                followingRecycler.setAdapter(followingAdapter);
                followingRecycler.scrollToPosition(followingScrollPos);
                followingLayout.setVisibility(View.VISIBLE);
                noResultsLayout.setVisibility(View.GONE);
                followingRecycler.setVisibility(View.VISIBLE);
            } else {
                followingAdapter = new FollowersAdapter(getActivity(), followingList, this);
                followingRecycler.setAdapter(followingAdapter);
                followingRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                noResultsLayout.setVisibility(View.GONE);
                followingRecycler.setVisibility(View.VISIBLE);
                followingLayout.setVisibility(View.VISIBLE);
            }
            noFollowingLayout.setVisibility(View.GONE);
            suggestedTitle.setVisibility(View.GONE);
            suggestedRecycler.setVisibility(View.GONE);
        } else {
            noResultsLayout.setVisibility(View.VISIBLE);
            followingRecycler.setVisibility(View.GONE);
            followingLayout.setVisibility(View.VISIBLE);
            noFollowingLayout.setVisibility(View.GONE);
            suggestedTitle.setVisibility(View.GONE);
            suggestedRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the suggestions from suggestedList or hides them. Any path that finds no suggestions
     * falls through to the hiding lines at the end.
     */
    private void updateSuggestedView() {
        // parseFollowingResponse always sets this flag before calling, so coming from there a new
        // adapter is built for the new list.
        if (suggestedFirstLoad) {
            suggestedFirstLoad = false;
            if (suggestedList != null && suggestedList.size() > 0) {
                suggestedAdapter = new FollowersAdapter(getActivity(), suggestedList, this);
                suggestedRecycler.setAdapter(suggestedAdapter);
                suggestedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                suggestedTitle.setVisibility(View.VISIBLE);
                suggestedRecycler.setVisibility(View.VISIBLE);
                return;
            }
        } else if (suggestedList != null && suggestedList.size() > 0) {
            // On a later call with items, an existing adapter is only notified and scrolled to
            // suggestedScrollPos.
            if (suggestedAdapter != null) {
                suggestedAdapter.notifyDataSetChanged();
                suggestedRecycler.scrollToPosition(suggestedScrollPos);
            } else {
                suggestedAdapter = new FollowersAdapter(getActivity(), suggestedList, this);
                suggestedRecycler.setAdapter(suggestedAdapter);
                suggestedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }
            suggestedTitle.setVisibility(View.VISIBLE);
            suggestedRecycler.setVisibility(View.VISIBLE);
            return;
        }

        suggestedRecycler.setVisibility(View.GONE);
        suggestedTitle.setVisibility(View.GONE);
    }

    /**
     * Sends a keyword search over the viewed profile's following list, starting at
     * followingOffset. The spinner stays visible until one of the two listeners below runs.
     */
    private void requestSearch(String keyword) {
        try {
            loadingFollowing = true;
            loadingSuggestionsLayout.setVisibility(View.VISIBLE);
            JSONObject body = new JSONObject();
            body.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            body.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
            body.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            body.put(AppConstants.startIndexParamKey, followingOffset);
            // False selects the following side of the shared followers and following search.
            body.put(AppConstants.isFollowersKey, false);
            body.put(AppConstants.keywordKey, keyword);
            body.put(AppConstants.profileIdKey, FollowersFollowingActivity.creatorId);

            // The first listener hides the spinner and parses the body with parseSearchResponse.
            // The second hides the spinner, clears loadingFollowing and prints the error. Both
            // ignore the reply once followingList was replaced, as a newer keyword does.
            final ArrayList<FollowersFollowingModel> targetList = followingList;
            Request<JSONObject> request = new JsonObjectRequest(1, AppConstants.searchFollowersUrl,
                    body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            if (targetList != followingList) {
                                return;
                            }
                            try {
                                loadingSuggestionsLayout.setVisibility(View.GONE);
                                Log.d("TAG", "searchfollow response: " + response);
                                parseSearchResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            if (targetList != followingList) {
                                return;
                            }
                            loadingFollowing = false;
                            loadingSuggestionsLayout.setVisibility(View.GONE);
                            String errorBody = null;
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                try {
                                    errorBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            error.printStackTrace();
                        }
                    }
            ) {
                // Headers are built on each call: a JSON content type and the authorization value
                // from HeaderUtils.
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    params.put(AppConstants.authorizationHeader, HeaderUtils.getAuthHeader());
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the next page of the viewed profile's following list, together with counts and
     * suggestions, starting at followingOffset.
     */
    private void requestFollowing() {
        try {
            // Set before anything else so that scrolling, refreshList and typing make no second
            // request while this one is out.
            loadingFollowing = true;
            // Only the first page replaces the whole screen with the spinner. Later pages load
            // with the current rows still visible.
            if (firstLoad) {
                followingLayout.setVisibility(View.GONE);
                suggestionsLayout.setVisibility(View.GONE);
                noFollowingLayout.setVisibility(View.GONE);
                loadingSuggestionsLayout.setVisibility(View.VISIBLE);
            }

            JSONObject body = new JSONObject();
            body.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            body.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
            body.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            body.put(AppConstants.startIndexParamKey, followingOffset);
            body.put(AppConstants.profileIdKey, FollowersFollowingActivity.creatorId);

            // The first listener shows the suggestions area, hides the spinner and parses the
            // body. A parse exception restores the same layout and shows a generic toast. The
            // second listener restores the same layout, clears loadingFollowing, shows a toast and
            // prints the error.
            Request<JSONObject> request = new JsonObjectRequest(1, AppConstants.getUserFollowingListUrl,
                    body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                suggestionsLayout.setVisibility(View.VISIBLE);
                                loadingSuggestionsLayout.setVisibility(View.GONE);
                                parseFollowingResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                suggestionsLayout.setVisibility(View.VISIBLE);
                                loadingSuggestionsLayout.setVisibility(View.GONE);
                                ToastHelper.showDefaultToast(getActivity());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            loadingFollowing = false;
                            suggestionsLayout.setVisibility(View.VISIBLE);
                            loadingSuggestionsLayout.setVisibility(View.GONE);
                            ToastHelper.showDefaultToast(getActivity());
                            String errorBody = null;
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                try {
                                    errorBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            error.printStackTrace();
                        }
                    }
            ) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    params.put(AppConstants.authorizationHeader, HeaderUtils.getAuthHeader());
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity first. With no network it shows a toast, and no request or flag change
     * happens.
     */
    private void loadFollowing() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            requestFollowing();
        } else {
            ToastHelper.showNoInternetToast(getActivity());
        }
    }

    /**
     * Factory used by hosts. The resulting fragment always fills its list from the server.
     */
    public static FollowingFragment newInstance(ArrayList<FollowersFollowingModel> followingList) {
        return new FollowingFragment(followingList);
    }

    /**
     * Sends the row's user id, its current isFollowing value as a string and its user name to
     * FollowUpdateTask. The isFollowing value is sent as the requested followed state.
     */
    private void updateFollowStatus(String userId, boolean isFollowing, String userName) {
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            new FollowUpdateTask().execute(AppConstants.followUserUrl, userId, String.valueOf(isFollowing), userName);
        } else {
            ToastHelper.showNoInternetToast(getContext().getApplicationContext());
        }
    }

    /**
     * Reads a following page. A success status requires data.total_followers, data.total_following
     * and data.list_suggestions, while data.list_following is optional. Any failure shows a toast
     * or the server message, and loadingFollowing is always cleared at the end.
     */
    public void parseFollowingResponse(String response) {
        try {
            System.out.println("response following - " + response);
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(response);
                if (json.has("status")) {
                    String status = json.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        JSONObject data = json.getJSONObject("data");
                        followersCount = data.getString("total_followers");
                        followingCount = data.getString("total_following");
                        // Counts are reported before any rows are read. A missing count field or a
                        // null listener throws here, so that page's rows are never added.
                        listener.onCountsLoaded(followersCount, followingCount);
                        // optJSONArray returns null when the key is missing or not an array. In
                        // that case the list, the offset and hasMoreFollowing all stay as they
                        // were.
                        if (data.optJSONArray("list_following") != null) {
                            JSONArray list = data.getJSONArray("list_following");
                            if (list.length() != 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject item = list.getJSONObject(i);
                                    FollowersFollowingModel model = new FollowersFollowingModel(
                                            item.getString("user_id"),
                                            item.getString("user_name"),
                                            item.getString("full_name"),
                                            item.getString("user_pic"),
                                            item.getBoolean("is_following"),
                                            item.getBoolean("is_disable_follow")
                                    );
                                    followingList.add(model);
                                    // The offset grows by one per appended row, so the next
                                    // request starts right after the last row received.
                                    followingOffset++;
                                }
                                // On the first page the scroll target becomes the page length. For
                                // example, 20 rows set it to 20, and later refreshes scroll from
                                // there.
                                if (firstLoad) {
                                    followingScrollPos = list.length();
                                }
                            } else {
                                // An empty page marks the end, and the scroll listener stops
                                // asking for more.
                                hasMoreFollowing = false;
                            }
                            hasFollowingPage = true;
                        }
                        // Suggestions are rebuilt from scratch on every page, not appended. If
                        // list_suggestions is missing, the exception is caught after the following
                        // rows were already appended, and the view is not redrawn.
                        suggestedScrollPos = 0;
                        suggestedOffset = 0;
                        suggestedList = null;
                        suggestedList = new ArrayList<>();
                        suggestedAdapter = null;
                        suggestedFirstLoad = true;
                        JSONArray suggestions = data.getJSONArray("list_suggestions");
                        if (suggestions.length() != 0) {
                            for (int i = 0; i < suggestions.length(); i++) {
                                JSONObject item = suggestions.getJSONObject(i);
                                FollowersFollowingModel model = new FollowersFollowingModel(
                                        item.getString("user_id"),
                                        item.getString("user_name"),
                                        item.getString("full_name"),
                                        item.getString("user_pic"),
                                        item.getBoolean("is_following"),
                                        item.getBoolean("is_disable_follow")
                                );
                                suggestedList.add(model);
                            }
                        }
                        updateFollowingView();
                    } else {
                        // A non-success status shows the server's message field in a dialog. If
                        // that field is missing, the catch shows a generic toast instead.
                        AlertDialogHelper.showMessageDialog(getActivity(), json.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getActivity());
                }
            } else {
                ToastHelper.showDefaultToast(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getActivity());
        }
        loadingFollowing = false;
    }

    /**
     * Reads a search page whose data field is the array of matches itself. Matching rows are
     * appended to followingList and followingOffset, the same as following pages.
     */
    public void parseSearchResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(response);
                if (json.has("status")) {
                    String status = json.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // A success reply with the message "no data found" adds nothing. The view
                        // still redraws, and with an empty list it shows the no-results layout.
                        if (!json.getString("message").equalsIgnoreCase("no data found")) {
                            JSONArray list = json.getJSONArray("data");
                            if (list.length() != 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject item = list.getJSONObject(i);
                                    FollowersFollowingModel model = new FollowersFollowingModel(
                                            item.getString("user_id"),
                                            item.getString("user_name"),
                                            item.getString("full_name"),
                                            item.getString("user_pic"),
                                            item.getBoolean("is_following"),
                                            item.getBoolean("is_disable_follow")
                                    );
                                    followingList.add(model);
                                    followingOffset++;
                                }
                                if (firstLoad) {
                                    followingScrollPos = list.length();
                                }
                            } else {
                                // An empty array stops further search pages until the next reset.
                                hasMoreFollowing = false;
                            }
                        }
                        updateFollowingView();
                    } else {
                        AlertDialogHelper.showMessageDialog(getActivity(), json.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getActivity());
                }
            } else {
                ToastHelper.showDefaultToast(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getActivity());
        }
        loadingFollowing = false;
    }

    /**
     * Handles the reply to a follow or unfollow request. Success needs both a success status and
     * the exact message "Record updated successfully". Any reply that parses as JSON ends with a
     * full reset and reload, while an empty or null reply only shows a toast.
     */
    public void handleFollowUpdateResponse(String response, String userId, String isFollowingStr) {
        // Cleared first, so a reload started below keeps the flag set until its response is read.
        loadingFollowing = false;
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(response);
                if (json.has("status")) {
                    String status = json.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")
                            && json.getString("message").equals("Record updated successfully")) {
                        // Boolean.valueOf returns true only for the text "true", ignoring case, so
                        // the string carried through the task becomes the logged state.
                        EventLogger.userFollowed(getActivity(), UserPrefs.getInstance().getUserId(), userId, Boolean.valueOf(isFollowingStr));
                        if (Boolean.valueOf(isFollowingStr)) {
                            // The listener is told about the change only on the user's own
                            // profile, where the followed count changes.
                            if (FollowersFollowingActivity.creatorId.equalsIgnoreCase(UserPrefs.getInstance().getUserId())) {
                                listener.onFollowStatusChanged(true);
                            }
                        } else if (FollowersFollowingActivity.creatorId.equalsIgnoreCase(UserPrefs.getInstance().getUserId())) {
                            listener.onFollowStatusChanged(false);
                            // On the user's own profile an unfollowed account leaves the list
                            // right away. The reset below then replaces the list anyway.
                            followingList.remove(selectedModel);
                        }
                        if (followingAdapter != null) {
                            followingAdapter.notifyDataSetChanged();
                        }
                        if (suggestedAdapter != null) {
                            suggestedAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // On a non-success reply both adapters are redrawn before the server
                        // message appears.
                        if (followingAdapter != null) {
                            followingAdapter.notifyDataSetChanged();
                        }
                        if (suggestedAdapter != null) {
                            suggestedAdapter.notifyDataSetChanged();
                        }
                        AlertDialogHelper.showMessageDialog(getActivity(), json.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
                }
                // Reloads from offset 0 and clears the search text, so the list reflects the
                // server's state after the change.
                resetFollowingState();
            } else {
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
    }

    /**
     * Must be called before the first following response arrives. See the field comment.
     */
    public void setListener(FollowingListener listener) {
        this.listener = listener;
    }

    /**
     * Called by either adapter when a row's follow button is tapped.
     */
    @Override
    public void onFollowClick(FollowersFollowingModel model) {
        // Prefs are initialised here before the login check, so the check works even if this is
        // the first access.
        UserPrefs.init(getActivity());
        if (UserPrefs.getInstance().isLoggedIn()) {
            // Remembered so that a successful unfollow can remove this exact row object.
            selectedModel = model;
            updateFollowStatus(model.getUserID(), model.isFollowing(), model.getUserName());
        } else {
            // Logged-out users are sent to the sign-up screen, and no request is made.
            startActivity(new Intent(getActivity(), SignUpPopupActivity.class));
        }
    }

    /**
     * Only the clear icon is registered with this listener. Clearing the text leaves the rest to
     * the text watcher.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etSearchFragmentFollowing:
                searchField.getText().toString();
                break;
            case R.id.ivCloseSearchFragmentFollowing:
                searchField.setText("");
                break;
        }
    }

    /**
     * Implemented by the host to show counts and react to follow changes. onCountsLoaded is called
     * after every successful following page, and onFollowStatusChanged only for the user's own
     * profile.
     */
    public interface FollowingListener {
        void onFollowStatusChanged(Boolean isFollowing);
        void onCountsLoaded(String followersCount, String followingCount);
        void onFollowersCountChanged(Boolean isIncrement);
        void setCounts(String followersCount, String followingCount);
    }

    /**
     * Posts a follow or unfollow in the background. It expects its arguments in the order url,
     * user id, followed flag as a string, user name. While it runs, it blocks other work through
     * loadingFollowing and a progress dialog.
     */
    private class FollowUpdateTask extends AsyncTask<String, String, String> {
        String userId;
        String isFollowingStr;
        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost request = new HttpPost(params[0]);
                JSONObject body = new JSONObject();
                // Saved in fields because onPostExecute receives only the result string and needs
                // these to log the event and choose the listener call.
                userId = params[1];
                isFollowingStr = String.valueOf(params[2]);
                body.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                body.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                body.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                body.put(AppConstants.contentUniqueIdKey, "");
                body.put(AppConstants.creatorIdKey, params[1]);
                body.put(AppConstants.followedKey, Boolean.valueOf(params[2]));
                body.put(AppConstants.languageParamKey, "");
                body.put(AppConstants.categoriesKey, "");
                body.put(AppConstants.userNameKey, UserPrefs.getInstance().getUsername());
                body.put(AppConstants.fullNameKey, UserPrefs.getInstance().getFullName());

                StringEntity entity = new StringEntity(body.toString(), "UTF-8");
                request.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthHeader());
                entity.setContentType(AppConstants.jsonContentType);
                request.setEntity(entity);
                request.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                // FirebasePerfHttpClient.execute runs the request on the client from HttpUtils
                // while recording its timing.
                HttpResponse response = FirebasePerfHttpClient.execute(HttpUtils.createHttpClient(getContext().getApplicationContext(), params[0]), request);
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    InputStream inputStream = responseEntity.getContent();
                    // The whole body is read into a string before the stream is closed, and that
                    // string is handed to onPostExecute.
                    String result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result reaches handleFollowUpdateResponse, which shows a toast and does not
            // reload.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingFollowing = true;
            dialog = ProgressDialog.show(getActivity(), "", Messages.loadingMessage);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                handleFollowUpdateResponse(result, userId, isFollowingStr);
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }
    }
}
