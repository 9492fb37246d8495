/*
 * Shows the followers of the profile whose id is held in FollowersFollowingActivity.creatorId as a
 * paged list, with a server-side search and a list of suggested accounts, and lets the logged-in
 * user follow or unfollow from either list. onCreateView binds the views and calls fetchFollowers,
 * whose response goes through parseFollowersResponse into the followers and suggestions lists and
 * then through refreshFollowersView and refreshSuggestionsView, which choose the visible layouts.
 * Typing in the search box resets the paging state and takes the path searchWithQuery,
 * requestSearchFollowers, parseSearchResponse instead. A follow click runs FollowTask on a
 * background thread, and its result in handleFollowResponse reports to the FollowersListener and
 * reloads everything through resetList. The fields followersOffset, firstFollowersPage,
 * hasMoreFollowers, searching and isLoading carry paging and mode state between these steps, so
 * every path that starts a fresh list resets them together.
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
import android.content.Context;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FollowersFragment extends Fragment implements View.OnClickListener,
        FollowersAdapter.FollowClickListener {
    /**
     * followersLayout holds the list, noFollowersLayout is the empty state, and
     * loadingSuggestionsLayout is the spinner shown while a follower fetch, search or follow
     * request runs.
     */
    private LinearLayout followersLayout, noFollowersLayout, loadingSuggestionsLayout;
    private TextView noFollowersText;
    private LinearLayout suggestionsLayout, noSearchResultsLayout;
    private TextView suggestedTitle;
    private EditText searchEditText;
    private ImageView closeSearchView;
    private RecyclerView followersList, suggestedList;
    /**
     * Collects rows across pages; every reset replaces it with a new list and nulls
     * followersAdapter at the same time, so the next refresh builds a new adapter on the new list.
     */
    private ArrayList<FollowersFollowingModel> followers;
    private FollowersAdapter followersAdapter, suggestedAdapter;
    /**
     * Set by fetchFollowers and FollowTask.onPreExecute and cleared at the end of each parse
     * method, on a failed followers request, and by handleFollowResponse when it starts no reload;
     * while it is set, bottom-of-list paging, typed searches and applySearch start nothing.
     */
    private boolean isLoading;
    private RequestQueue requestQueue;
    /**
     * followersOffset counts rows received so far and is sent as the start index of the next
     * request. followersPageStart is where the list scrolls back to after a refresh. Example:
     * after two pages of 20 rows followersOffset is 40; reaching the bottom copies 40 into
     * followersPageStart, so after page three is appended the list is positioned at row 40.
     */
    private int followersOffset, followersPageStart;
    /**
     * firstFollowersPage makes the next browse refresh build a new adapter; hasMoreFollowers turns
     * false once a page comes back empty; searching picks the search branch of
     * refreshFollowersView.
     */
    private boolean firstFollowersPage, hasMoreFollowers, searching;
    private String searchQuery;
    private ArrayList<FollowersFollowingModel> suggestions;
    /**
     * Both are zeroed on every reset; suggestionsScrollPos is the position refreshSuggestionsView
     * scrolls to when reusing its adapter.
     */
    private int suggestionsOffset, suggestionsScrollPos;
    private boolean firstSuggestionsPage, hasMoreSuggestions;
    /**
     * searchActive records that a search was started by typing, so that clearing the box restores
     * the full list. suggestionsLoaded becomes true once a followers response has been parsed.
     */
    private boolean searchActive, suggestionsLoaded;
    /**
     * Server totals kept as strings and passed unchanged to the listener.
     */
    private String totalFollowers, totalFollowing;
    /**
     * Must be set through setListener before the first followers response is parsed, because
     * parseFollowersResponse calls it directly; a null listener throws inside that method's try,
     * and the default toast is shown instead of the list.
     */
    private FollowersListener listener;

    /**
     * Starting state: empty lists, offsets at 0, and both first-page and has-more flags true, so
     * the first fetch shows the spinner and builds fresh adapters.
     */
    public FollowersFragment() {
        followers = new ArrayList<>();
        followersAdapter = null;
        followersOffset = 0;
        followersPageStart = 0;
        firstFollowersPage = true;
        totalFollowers = "";
        totalFollowing = "";
        hasMoreFollowers = true;
        searchQuery = "";
        suggestions = new ArrayList<>();
        suggestionsOffset = 0;
        suggestionsScrollPos = 0;
        firstSuggestionsPage = true;
        hasMoreSuggestions = true;

    }

    // The passed list is not used; the fragment loads its own data.
    public FollowersFragment(ArrayList<FollowersFollowingModel> followers) {
        // Chains to the no-argument constructor and then repeats part of its setup, so the
        // resulting state is the same as that constructor's.
        this();
        this.followers = new ArrayList<>();
        followersAdapter = null;
        followersOffset = 0;
        followersPageStart = 0;


    }

    /**
     * Returns all paging, search and suggestion state to its starting values and reloads the
     * followers from offset 0. It needs bindViews to have run, because it writes to
     * searchEditText.
     */
    private void resetList() {
        followers=null;
        followers=new ArrayList<>();
        followersAdapter=null;
        followersOffset=0;
        followersPageStart=0;
        firstFollowersPage=true;
        hasMoreFollowers = true;
        searchQuery="";
        // Setting the text runs the TextWatcher's empty-text branch. searchActive is cleared
        // first, so that branch only clears the searching flag and hides the close icon.
        searchActive=false;
        searchEditText.setText(searchQuery);
        searching=false;
        suggestionsScrollPos=0;
        suggestionsOffset=0;
        suggestions=null;
        suggestions=new ArrayList<>();
        suggestedAdapter=null;
        firstSuggestionsPage=true;
        fetchFollowers();

    }

    /**
     * Checks connectivity before sending a request. When offline it shows a toast and leaves all
     * paging state untouched.
     */
    private void searchWithQuery(String query) {
        if (NetworkUtils.isOnline(getActivity())) {
            requestSearchFollowers(query);
        } else {
            ToastHelper.showAltToast(getActivity());
        }
    }

    /**
     * Picks the visible layouts from three inputs: the searching flag, firstFollowersPage and
     * whether followers has rows. In browse mode the first page gets a new adapter and layout
     * manager, and later pages reuse the adapter and scroll to followersPageStart. An empty browse
     * list shows noFollowersLayout. In search mode an empty result instead shows
     * noSearchResultsLayout, and suggestions stay hidden.
     */
    private void refreshFollowersView() {
        if (!searching) {
            if (firstFollowersPage) {
                // The flag is cleared before the rows are checked, so even an empty first page
                // sends later refreshes down the reuse path.
                firstFollowersPage = false;
                if (followers != null && followers.size() > 0) {
                    followersAdapter = null;
                    followersAdapter = new FollowersAdapter(getActivity(), followers, this);
                    followersList.setAdapter(followersAdapter);
                    followersList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    followersLayout.setVisibility(View.VISIBLE);
                    followersList.setVisibility(View.VISIBLE);
                    noSearchResultsLayout.setVisibility(View.GONE);
                    noFollowersLayout.setVisibility(View.GONE);
                } else {
                    followersLayout.setVisibility(View.GONE);
                    noFollowersLayout.setVisibility(View.VISIBLE);
                    // A creatorId that differs, ignoring case, from the logged-in user id means
                    // another user's profile is shown, so the empty-state text is replaced.
                    if(!FollowersFollowingActivity.creatorId.equalsIgnoreCase(UserPrefs.getInstance().getUserId()))
                        noFollowersText.setText(getResources().getString(R.string.people_they_follow_description));
                }
            } else {
                if (followers != null && followers.size() > 0) {
                    if (followersAdapter != null) {
                        followersAdapter.updateList(followers);
                        followersList.setAdapter(followersAdapter);
                        // Keeps the user's place after a page is appended. Example: the bottom was
                        // reached at offset 20, so rows 20 to 39 are added and the list is
                        // positioned at row 20.
                        followersList.scrollToPosition(followersPageStart);
                        followersList.setVisibility(View.VISIBLE);
                        followersLayout.setVisibility(View.VISIBLE);
                    } else {
                        followersAdapter = new FollowersAdapter(getActivity(), followers, this);
                        followersList.setAdapter(followersAdapter);
                        followersList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                        followersLayout.setVisibility(View.VISIBLE);
                        followersList.setVisibility(View.VISIBLE);
                    }
                    noSearchResultsLayout.setVisibility(View.GONE);
                    noFollowersLayout.setVisibility(View.GONE);
                } else {
                    followersLayout.setVisibility(View.GONE);
                    noFollowersLayout.setVisibility(View.VISIBLE);
                    if(!FollowersFollowingActivity.creatorId.equalsIgnoreCase(UserPrefs.getInstance().getUserId()))
                        noFollowersText.setText(getResources().getString(R.string.people_they_follow_description));
                }
            }
            // Suggestions are hidden first; refreshSuggestionsView shows them again only when it
            // has rows.
            suggestedTitle.setVisibility(View.GONE);
            suggestedList.setVisibility(View.GONE);
            refreshSuggestionsView();
        } else {
            // Search mode never reads firstFollowersPage. A null adapter, which every reset
            // produces, is what triggers building a new one.
            if (followers != null && followers.size() > 0) {
                if (followersAdapter != null) {
                    followersAdapter.updateList(followers);
                    followersList.setAdapter(followersAdapter);
                    followersList.scrollToPosition(followersPageStart);
                    followersLayout.setVisibility(View.VISIBLE);
                    noSearchResultsLayout.setVisibility(View.GONE);
                    followersList.setVisibility(View.VISIBLE);
                } else {
                    followersAdapter = new FollowersAdapter(getActivity(), followers, this);
                    followersList.setAdapter(followersAdapter);
                    followersList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    noSearchResultsLayout.setVisibility(View.GONE);
                    followersList.setVisibility(View.VISIBLE);
                    followersLayout.setVisibility(View.VISIBLE);
                }
            } else {

                // With no search results, noSearchResultsLayout is shown and followersLayout stays
                // visible, while the RecyclerView itself is hidden.
                noSearchResultsLayout.setVisibility(View.VISIBLE);
                followersList.setVisibility(View.GONE);
                followersLayout.setVisibility(View.VISIBLE);
            }
            noFollowersLayout.setVisibility(View.GONE);
            suggestedTitle.setVisibility(View.GONE);
            suggestedList.setVisibility(View.GONE);
        }
    }

    /**
     * Works like the browse part of refreshFollowersView, but for suggestions. The first call
     * builds an adapter; later calls notify the existing one and scroll to suggestionsScrollPos.
     * An empty list hides the title and list and returns early, so the final two lines that show
     * them are skipped.
     */
    private void refreshSuggestionsView() {
        if (firstSuggestionsPage) {
            firstSuggestionsPage = false;
            if (suggestions != null && suggestions.size() > 0) {
                suggestedAdapter = new FollowersAdapter(getActivity(), suggestions, this);
                suggestedList.setAdapter(suggestedAdapter);
                suggestedList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            } else {
                suggestedList.setVisibility(View.GONE);
                suggestedTitle.setVisibility(View.GONE);
                return;
            }
        } else {
            if (suggestions != null && suggestions.size() > 0) {
                if (suggestedAdapter != null) {
                    // Every place that replaces the suggestions list also nulls suggestedAdapter,
                    // so a non-null adapter here was built on the current list.
                    suggestedAdapter.notifyDataSetChanged();
                    suggestedList.scrollToPosition(suggestionsScrollPos);
                } else {
                    suggestedAdapter = new FollowersAdapter(getActivity(), suggestions, this);
                    suggestedList.setAdapter(suggestedAdapter);
                    suggestedList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                }
            } else {
                suggestedList.setVisibility(View.GONE);
                suggestedTitle.setVisibility(View.GONE);
                return;
            }
        }
        suggestedTitle.setVisibility(View.VISIBLE);
        suggestedList.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the views by id, then wires up the two scroll listeners, the search TextWatcher and
     * the close icon. It must run before any fetch or refresh, because those touch these fields.
     */
    private void bindViews(View view) {
        noFollowersText = view.findViewById(R.id.tvNoFollowersFragmentFollowers);
        suggestionsLayout = view.findViewById(R.id.llSuggestionsFragmentFollowers);
        loadingSuggestionsLayout = view.findViewById(R.id.llLoadingSuggestionsFragmentFollowers);
        suggestedTitle = view.findViewById(R.id.tvSuggestedForYouFragmentFollowers);
        searchEditText = view.findViewById(R.id.etSearchFragmentFollowers);
        closeSearchView = view.findViewById(R.id.ivCloseSearchFragmentFollowers);
        noSearchResultsLayout = view.findViewById(R.id.llNoSearchResultsFragmentFollowers);
        followersList = view.findViewById(R.id.recyclerViewFragmentFollowers);
        suggestedList = view.findViewById(R.id.recyclerViewSuggestedFragmentFollowers);
        noFollowersLayout = view.findViewById(R.id.llNoFollowersFragmentFollowers);
        followersLayout = view.findViewById(R.id.llFollowersFragmentFollowers);

        followersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when nothing is left below. Together with the
                // IDLE state, this fires once, when scrolling stops at the end of the list.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The current row count becomes the scroll target for the refresh that follows
                    // the next page.
                    followersPageStart = followersOffset;
                    if (hasMoreFollowers && !isLoading) {
                        // An empty box means browse paging; otherwise the next page of the current
                        // search is requested with the box text.
                        if (searchEditText.getText().toString().length() == 0) {
                            // Browse paging starts only once 20 or more rows are loaded. Example:
                            // with 12 rows nothing is requested; with 20 rows a request goes out
                            // with start index 20.
                            if (followers.size() >= 20) {
                                fetchFollowers();
                            }
                        } else {
                            searchQuery = searchEditText.getText().toString();
                            searchWithQuery(searchQuery);
                        }
                    }


                }
            }
        });

        suggestedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the position is recorded here.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    suggestionsScrollPos = suggestionsOffset;
                    // Suggestions currently load no further pages.
                    if (hasMoreSuggestions && !isLoading && suggestionsLoaded) {

                    }
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Handles every edit of the box. Empty text either restores the full list or only
            // clears the search flag; non-empty text starts a fresh search.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0 || s.length() < 1) {

                    // Going from an active search to an empty box resets the same state resetList
                    // does and refetches from offset 0. It does not set the text, which would call
                    // this watcher again.
                    if (s.length() == 0 && searchActive) {
                        searchActive = false;
                        searching = false;
                        firstFollowersPage = true;
                        hasMoreFollowers = true;
                        closeSearchView.setVisibility(View.INVISIBLE);
                        followers=null;
                        followers=new ArrayList<>();
                        followersAdapter=null;
                        followersPageStart=0;
                        followersOffset=0;
                        suggestionsScrollPos=0;
                        suggestionsOffset=0;
                        suggestions=null;
                        suggestions=new ArrayList<>();
                        suggestedAdapter=null;
                        firstSuggestionsPage=true;
                        fetchFollowers();
                    } else {
                        // An empty box with no active search, such as resetList clearing it, only
                        // clears the searching flag and hides the icon.
                        searching=false;
                        closeSearchView.setVisibility(View.INVISIBLE);
                    }

                }
                else if(!isLoading){
                    // Each non-empty edit made while isLoading is false starts a new search from
                    // offset 0, with every list, adapter and first-page flag reset so that the
                    // results replace the old rows.
                    closeSearchView.setVisibility(View.VISIBLE);
                    searchQuery=s.toString();
                    followersOffset=0;
                    followersPageStart=0;
                    firstFollowersPage=true;
                    hasMoreFollowers=true;
                    followers=null;
                    followers=new ArrayList<>();
                    followersAdapter=null;
                    searching=true;
                    suggestionsScrollPos=0;
                    suggestionsOffset=0;
                    suggestions=null;
                    suggestions=new ArrayList<>();
                    suggestedAdapter=null;
                    firstSuggestionsPage=true;
                    searchWithQuery(searchQuery);
                    // Set after the search is started, so that the next empty text knows to
                    // restore the full list.
                    searchActive=true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A click goes to onClick, which clears the box and so sets off the empty-text branch
        // above.
        closeSearchView.setOnClickListener(this);


    }

    /**
     * Shows the spinner and sends a search body with user id, device id, access token, start index
     * followersOffset, the followers flag, the keyword and the profile id. Unless followers was
     * replaced since the request was sent, the first callback passes the body to
     * parseSearchResponse, which appends rows and advances followersOffset, so
     * the next bottom-of-list call asks for the following page.
     */
    private void requestSearchFollowers(String query) {
       try {
           loadingSuggestionsLayout.setVisibility(View.VISIBLE);
           JSONObject data = new JSONObject();
           data.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
           data.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
           data.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
           data.put(AppConstants.startIndexParamKey, followersOffset);
           data.put(AppConstants.isFollowersKey,true);
           data.put(AppConstants.keywordKey, query);
           data.put(AppConstants.profileIdKey, FollowersFollowingActivity.creatorId);

           // The second callback hides the spinner and prints the error; unlike fetchFollowers, it
           // shows no toast.
           final ArrayList<FollowersFollowingModel> targetList = followers;
           Request<JSONObject> request = new JsonObjectRequest(1, AppConstants.searchFollowersV1Url, data, new Response.Listener<JSONObject>() {

               @Override
               public void onResponse(@NonNull JSONObject s) {
                   if (targetList != followers) {
                       return;
                   }
                   try {
                       loadingSuggestionsLayout.setVisibility(View.GONE);
                       Log.d("TAG", "search followers: "+s);
                       parseSearchResponse(s.toString());
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           }, new Response.ErrorListener() {
               @Override
               public void onErrorResponse(@NonNull VolleyError volleyError) {
                   loadingSuggestionsLayout.setVisibility(View.GONE);
                   NetworkResponse response=volleyError.networkResponse;
                   if (volleyError instanceof ServerError && response != null) {
                       try {
                           String res = new String(response.data,
                                   HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                       } catch (UnsupportedEncodingException e) {
                           e.printStackTrace();
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
                   volleyError.printStackTrace();
               }
           }){
               // Headers are built per call: a JSON content type and an authorization value from
               // HeaderUtils.
               @Override
               @NonNull
               public Map<String, String> getHeaders() throws AuthFailureError {
                   Map<String, String> headers = new HashMap<>();
                   headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                   headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthHeaderValue());
                   return headers;
               }
           };
           request.setRetryPolicy(new DefaultRetryPolicy(20000,
                   0,
                   1.0F));
           getRequestQueue().add(request);
           Log.e("searchfollwersreq", String.valueOf(request.toString()));
       }
       catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Sets isLoading and sends the browse request with user id, device id, access token, start
     * index followersOffset and the profile id. On the first page it hides all content and shows
     * only the spinner; later pages keep the current list visible while they load.
     */
    private void fetchFollowers() {
        try {
            isLoading = true;
            if (firstFollowersPage) {
                followersLayout.setVisibility(View.GONE);
                suggestionsLayout.setVisibility(View.GONE);
                noFollowersLayout.setVisibility(View.GONE);
                loadingSuggestionsLayout.setVisibility(View.VISIBLE);
            }
            JSONObject data = new JSONObject();
            data.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            data.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
            data.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            data.put(AppConstants.startIndexParamKey, followersOffset);
            data.put(AppConstants.profileIdKey,FollowersFollowingActivity.creatorId);

            Request<JSONObject> request = new JsonObjectRequest(1, AppConstants.getUserFollowersUrl, data, new Response.Listener<JSONObject>() {
                // Shows the suggestions area again and hides the spinner before parsing, so those
                // two views are restored whether or not parsing succeeds.
                @Override
                public void onResponse(@NonNull JSONObject s) {
                    try {
                        suggestionsLayout.setVisibility(View.VISIBLE);
                        loadingSuggestionsLayout.setVisibility(View.GONE);
                        parseFollowersResponse(s.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        suggestionsLayout.setVisibility(View.VISIBLE);
                        loadingSuggestionsLayout.setVisibility(View.GONE);

                        ToastHelper.showDefaultToast(getActivity());
                    }
                }
            }, new Response.ErrorListener() {
                // Clears isLoading, hides the spinner, shows the default toast and prints the error.
                @Override
                public void onErrorResponse(@NonNull VolleyError volleyError) {
                    isLoading = false;
                    loadingSuggestionsLayout.setVisibility(View.GONE);

                    ToastHelper.showDefaultToast(getActivity());

                    NetworkResponse response=volleyError.networkResponse;
                    if (volleyError instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    volleyError.printStackTrace();
                }
            }){
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthHeaderValue());
                    return headers;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    1.0F));
            getRequestQueue().add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity with the application context, then starts FollowTask with the follow
     * URL, the target user id, the followed flag as a string and the user name. The flag comes
     * back to handleFollowResponse as followStatus.
     */
    private void toggleFollow(String userId, boolean followed, String UserName) {
        if (NetworkUtils.isOnline(getContext().getApplicationContext())) {
            FollowTask task = new FollowTask();
            task.execute(AppConstants.followUserUrl, userId, String.valueOf(followed), UserName);
        } else {
            ToastHelper.showAltToast(getContext().getApplicationContext());
        }
    }

    /**
     * Builds the fragment through the list constructor; the host still has to attach a listener
     * with setListener.
     */
    public static FollowersFragment newInstance(ArrayList<FollowersFollowingModel> followers) {
        return new FollowersFragment(followers);
    }

    /**
     * On status "success" with a message other than "no data found", it appends each row of the
     * data array and adds one to followersOffset per row. An empty array clears hasMoreFollowers,
     * which stops scroll paging. Any other status shows the server message in a dialog; a missing
     * status, an empty body or an exception shows the default toast. isLoading is cleared on every
     * path.
     */
    public void parseSearchResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        String message = jsonObject.getString("message");

                        // The message is compared ignoring case. On "no data found" no rows are
                        // added, but refreshFollowersView still runs, so an empty search shows
                        // noSearchResultsLayout.
                        if(!message.equalsIgnoreCase("no data found")){
                            JSONArray followersArray = jsonObject.getJSONArray("data");
                            if (followersArray.length() != 0) {
                                for (int i = 0; i < followersArray.length(); i++) {
                                    JSONObject followerObject = followersArray.getJSONObject(i);
                                    // Each row needs all six keys. A missing key throws into the
                                    // outer catch and shows a toast, and the rows parsed before it
                                    // stay appended and counted.
                                    FollowersFollowingModel model = new FollowersFollowingModel(followerObject.getString("user_id"),
                                            followerObject.getString("user_name"), followerObject.getString("full_name"),
                                            followerObject.getString("user_pic"),
                                            followerObject.getBoolean("is_following"),
                                            followerObject.getBoolean("is_disable_follow"));
                                    followers.add(model);
                                    followersOffset++;

                                }
                                // Only for the first page, the page length becomes the scroll
                                // target for later refreshes; a first page of 15 rows sets it to
                                // 15.
                                if (firstFollowersPage) {
                                    followersPageStart = followersArray.length();
                                }
                            } else {
                                hasMoreFollowers = false;
                            }
                        }
                        refreshFollowersView();
                    }
                    else {
                        AlertDialogHelper.showMessageDialog(getActivity(), jsonObject.getString("message"));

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
        isLoading = false;

    }

    /**
     * On success it reads the data object, passes total_followers and total_following to the
     * listener on every page, and appends list_followers to followers as parseSearchResponse does.
     * list_suggestions replaces the suggestions on each page instead of being appended, and
     * refreshFollowersView then redraws both lists. Failures lead to the same dialog or toast as
     * in search, and isLoading is always cleared.
     */
    public void parseFollowersResponse(String response) {
        try {

            System.out.println("response followersss - "+response);
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        totalFollowers=dataObject.getString("total_followers");
                        totalFollowing=dataObject.getString("total_following");
                        // Runs before any row is parsed, so the host gets the totals even when a
                        // later key is missing.
                        listener.onCountsLoaded(totalFollowers,totalFollowing);

                        JSONArray followersArray = dataObject.getJSONArray("list_followers");
                        if (followersArray.length() != 0) {
                            for (int i = 0; i < followersArray.length(); i++) {
                                JSONObject followerObject = followersArray.getJSONObject(i);
                                FollowersFollowingModel model = new FollowersFollowingModel(followerObject.getString("user_id"),
                                        followerObject.getString("user_name"), followerObject.getString("full_name"),
                                        followerObject.getString("user_pic"),
                                        followerObject.getBoolean("is_following"),
                                        followerObject.getBoolean("is_disable_follow"));
                                followers.add(model);
                                followersOffset++;

                            }
                            if (firstFollowersPage) {
                                followersPageStart = followersArray.length();
                            }
                        } else {
                            // An empty page stops scroll paging until the next reset.
                            hasMoreFollowers = false;
                        }

                        // The suggestions state is reset, as in the other resets, so the
                        // first-page path of refreshSuggestionsView builds a new adapter on the
                        // new list.
                        suggestionsLoaded = true;
                        suggestionsScrollPos = 0;
                        suggestionsOffset = 0;
                        suggestions = null;
                        suggestions = new ArrayList<>();
                        suggestedAdapter = null;
                        firstSuggestionsPage = true;
                        // A missing list_suggestions throws after the follower rows were appended,
                        // so the toast shows and refreshFollowersView is skipped for this
                        // response.
                        JSONArray suggestionsArray = dataObject.getJSONArray("list_suggestions");

                        if (suggestionsArray.length() != 0) {
                            for (int i = 0; i < suggestionsArray.length(); i++) {
                                JSONObject followerObject = suggestionsArray.getJSONObject(i);
                                FollowersFollowingModel model = new FollowersFollowingModel(followerObject.getString("user_id"),
                                        followerObject.getString("user_name"), followerObject.getString("full_name"),
                                        followerObject.getString("user_pic"),
                                        followerObject.getBoolean("is_following"),
                                        followerObject.getBoolean("is_disable_follow"));
                                suggestions.add(model);

                            }

                        }
                        refreshFollowersView();
                    }
                    else {
                        AlertDialogHelper.showMessageDialog(getActivity(), jsonObject.getString("message"));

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
        isLoading = false;

    }

    /**
     * Success needs status "success" and exactly the message "Record updated successfully". Then
     * the follow event is logged and, only when the shown profile is the user's own, the listener
     * gets the new state. Both adapters are notified in either case, and a failure also shows the
     * server message. Whenever a body was parsed, resetList reloads the whole list from offset 0,
     * so the follow flags come fresh from the server. A null body from a failed FollowTask shows a
     * toast and skips the reload.
     */
    public void handleFollowResponse(String response, String userId, String followStatus) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")
                            && jsonObject.getString("message").equals("Record updated successfully")) {
                        // Boolean.valueOf gives true only for "true", ignoring case; any other
                        // string gives false.
                        EventLogger.userFollowed(getActivity(), UserPrefs.getInstance().getUserId(), userId, Boolean.valueOf(followStatus));
                        if(Boolean.valueOf(followStatus)){
                            if(FollowersFollowingActivity.creatorId.equalsIgnoreCase(UserPrefs.getInstance().getUserId())){
                                listener.onFollowStatusChanged(true);
                            }
                        }
                        else {
                            if(FollowersFollowingActivity.creatorId.equalsIgnoreCase(UserPrefs.getInstance().getUserId())){
                                listener.onFollowStatusChanged(false);
                            }
                        }
                        if(followersAdapter!=null){
                            followersAdapter.notifyDataSetChanged();
                        }
                        if(suggestedAdapter!=null){
                            suggestedAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if(followersAdapter!=null){
                            followersAdapter.notifyDataSetChanged();
                        }
                        if(suggestedAdapter!=null){
                            suggestedAdapter.notifyDataSetChanged();
                        }
                        AlertDialogHelper.showMessageDialog(getActivity(), jsonObject.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
                }
                // Runs after success, after the failure dialog and after a missing status alike.
                // The fetch it starts clears isLoading when it completes.
                resetList();
                return;
            } else {
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
        isLoading = false;
    }

    /**
     * Does nothing while isLoading is set. An empty box goes through resetList; otherwise it
     * applies the same reset as the TextWatcher's non-empty branch and searches from offset 0.
     */
    public void applySearch() {
        followersOffset = followersPageStart;
        if (!isLoading) {
            String search = searchEditText.getText().toString();
            if (search.length() == 0) {
                resetList();
            } else {
                searchQuery = searchEditText.getText().toString();
                followers = null;
                followers = new ArrayList<>();
                followersAdapter = null;
                followersOffset = 0;
                followersPageStart = 0;
                firstFollowersPage = true;
                hasMoreFollowers = true;
                searching = true;
                suggestionsScrollPos = 0;
                suggestionsOffset = 0;
                suggestions = null;
                suggestions = new ArrayList<>();
                suggestedAdapter = null;
                firstSuggestionsPage = true;
                searchWithQuery(searchQuery);
            }
        }
    }

    public void setListener(FollowersListener listener) {
        this.listener = listener;
    }

    /**
     * UserPrefs.refresh runs before the login check, so the check reads the refreshed state. Users
     * who are not logged in are sent to SignUpPopupActivity, and no follow request is made.
     */
    @Override
    public void onFollowClick(FollowersFollowingModel followingModel) {
        UserPrefs.refresh(getActivity());
        if (UserPrefs.getInstance().isLoggedIn()) {
            toggleFollow(followingModel.getUserID(), followingModel.isFollowing(), followingModel.getUserName());
        } else {
            startActivity(new Intent(getActivity(), SignUpPopupActivity.class));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Clearing the text on a close-icon click drives the reset through the TextWatcher's
     * empty-text branch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.etSearchFragmentFollowers) {
            String search = searchEditText.getText().toString();

        } else if (id == R.id.ivCloseSearchFragmentFollowers) {
            searchEditText.setText("");

        }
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
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * bindViews has to come before fetchFollowers, because the fetch changes the visibility of the
     * bound layouts. The first load starts every time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_followers, container, false);
        bindViews(view);
        fetchFollowers();
        return view;
    }

    /**
     * Host callbacks. onCountsLoaded receives the server total strings after each successful
     * followers page; onFollowStatusChanged receives the new follow state only when the shown
     * profile is the user's own.
     */
    public interface FollowersListener {
        void onFollowStatusChanged(Boolean status);
        void onCountsLoaded(String totalFollowers,String totalFollowing);
    }

    /**
     * Runs the follow POST off the main thread. onPreExecute hides the content, shows the spinner
     * and sets isLoading; doInBackground returns the response body or null; onPostExecute restores
     * the suggestions area, hides the spinner and passes the result to handleFollowResponse.
     */
    private class FollowTask extends AsyncTask<String, String, String> {
        /**
         * Filled in doInBackground and kept on the task, so that onPostExecute can pass them to
         * handleFollowResponse.
         */
        String userId, followingFlag;

        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] is the URL, params[1] the target user id and params[2] the followed
                // flag as a string.
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject data = new JSONObject();
                userId = params[1];
                followingFlag = String.valueOf(params[2]);
                data.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                data.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                data.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                data.put(AppConstants.uniqueIdKey, "");
                data.put(AppConstants.creatorIdKey, params[1]);
                // The string flag is parsed back to a boolean for the body; any value other than
                // "true", ignoring case, is sent as false.
                data.put(AppConstants.followedKey, Boolean.valueOf(params[2]));
                data.put(AppConstants.languageParamKey, "");
                data.put(AppConstants.categoriesKey, "");
                data.put(AppConstants.userNameKey, UserPrefs.getInstance().getUsername());
                data.put(AppConstants.fullNameKey, UserPrefs.getInstance().getFullName());
                // The body is sent as UTF-8 JSON, with the content type set on the entity and the
                // authorization and method headers set on the request.
                StringEntity se = new StringEntity(data.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthHeaderValue());
                se.setContentType(AppConstants.jsonContentType);
                httpPost.setEntity(se);
                httpPost.setHeader(AppConstants.methodKey, AppConstants.postMethod);
                // The response entity is read fully into a string and its stream is closed. When
                // there is no entity, or any exception is thrown, null is returned.
                HttpEntity rEntity = FirebasePerfHttpClient.execute(HttpUtils.createClient(getContext().getApplicationContext(), params[0]), httpPost).getEntity();
                if (rEntity != null) {
                    InputStream is = rEntity.getContent();
                    String jsonString = HttpUtils.readStream(is);
                    is.close();
                    return jsonString;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The suggestions area and spinner are restored before the response is handled,
                // and again in the catch, so the spinner is hidden even if handling throws.
                suggestionsLayout.setVisibility(View.VISIBLE);
                loadingSuggestionsLayout.setVisibility(View.GONE);
                handleFollowResponse(s, userId, followingFlag);
            } catch (Exception e) {
                e.printStackTrace();
                suggestionsLayout.setVisibility(View.VISIBLE);
                loadingSuggestionsLayout.setVisibility(View.GONE);
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }

        }

        /**
         * Runs on the main thread before the request. Setting isLoading here blocks paging and
         * typed searches until handleFollowResponse clears it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            followersLayout.setVisibility(View.GONE);
            noFollowersLayout.setVisibility(View.GONE);
            suggestionsLayout.setVisibility(View.GONE);
            loadingSuggestionsLayout.setVisibility(View.VISIBLE);
        }
    }

}
