/*
 * Shows the user's published videos in a three-column grid, loaded page by page from the server
 * with a Volley POST whose start index is the number of items already loaded. Each JSON reply is
 * parsed into FeedNewsBeen items appended to feedItems. updateListVisibility then either binds a
 * new adapter and grid after a reset or notifies the existing adapter. Scrolling to the bottom
 * asks for the next page only while the last page was non-empty. A 101 result from
 * VideosFeedActivity, or application-wide change flags seen on resume, clear the list and reload
 * from index 0.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.ui.activity.VideosFeedActivity;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllVideosFragment extends Fragment implements ItemVideoAdapter.OnVideoClickListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * The list the adapter is built on. Parsed items are appended here, and a reset replaces it
     * with a new list object, so resetPending forces a new adapter for it.
     */
    public ArrayList<FeedNewsBeen> feedItems = new ArrayList<>();
    private ItemVideoAdapter adapter;
    /**
     * Count of items loaded so far and the start index of the next request. It grows by one per
     * parsed item and is zeroed on reset; two replies of 20 items make it 40.
     */
    private int itemCount = 0;
    private LinearLayout noRecordsLayout;
    private int lastLoadedCount;
    /**
     * Length of the last data array received. It stays 0 until the first reply and drops to 0
     * after an empty page, and while it is 0 scrolling to the bottom requests nothing.
     */
    private int fetchedCount = 0;
    /**
     * Starts true so that the first reply builds the adapter and layout manager; resets set it
     * again because feedItems becomes a new list.
     */
    private boolean resetPending = true;
    /**
     * True while a page request for the current list is waiting for its reply.
     */
    private boolean loading = false;

    /**
     * With this constructor the fragment starts with an empty list and an itemCount of 0.
     */
    public AllVideosFragment() {
    }

    /**
     * Uses the caller's list itself rather than a copy and sets itemCount to its size, so the
     * first request asks for items after the ones already held.
     */
    public AllVideosFragment(ArrayList<FeedNewsBeen> feedItems, String filterMethod) {
        this.feedItems = feedItems;
        itemCount = feedItems.size();
    }

    public static AllVideosFragment newInstance(ArrayList<FeedNewsBeen> feedItems,
                                                String filterMethod) {
        return new AllVideosFragment(feedItems, filterMethod);
    }

    /**
     * Sends one page request. With items already shown the grid stays visible and the spinner
     * hidden; with none, the spinner is shown until the reply arrives. Any exception while
     * building the body is printed and no request is sent.
     */
    private void loadFeed() {
        try {
            if (feedItems != null && feedItems.size() > 0) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            noRecordsLayout.setVisibility(View.GONE);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonObj.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
            jsonObj.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            // Because the start index is itemCount, pages do not overlap only while itemCount
            // equals the number of items appended since the last reset.
            jsonObj.put(AppConstants.startIndexParamKey, itemCount);
            jsonObj.put(AppConstants.contentStatusKey, "published");
            final ArrayList<FeedNewsBeen> requestItems = feedItems;
            // method 1 is POST
            JsonObjectRequest request = new JsonObjectRequest(
                    1, AppConstants.getUserPosts, jsonObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    if (requestItems != feedItems) {
                        return;
                    }
                    loading = false;
                    try {
                        progressBar.setVisibility(View.GONE);
                        // The reply is turned back into a string because parseFeedResponse takes a
                        // String and parses it again.
                        parseFeedResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    if (requestItems != feedItems) {
                        return;
                    }
                    loading = false;
                    // Errors change neither the list nor fetchedCount, so a later scroll to the
                    // bottom sends the same page request again; with no items the no-records
                    // layout is shown.
                    progressBar.setVisibility(View.GONE);
                    if (feedItems == null || feedItems.size() == 0) {
                        noRecordsLayout.setVisibility(View.VISIBLE);
                    }
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey, AppConstants.postMethod);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }
            };
            RequestQueueHolder.getRequestQueue(getActivity()).add(request);
            loading = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network only a toast is shown and the views keep their state, so on first open the
     * spinner set by initViews stays visible.
     */
    private void refreshFeed() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadFeed();
        } else {
            ToastHelper.showAltToast(getActivity());
            loading = false;
        }
    }

    /**
     * After a reset, a new adapter and three-column vertical grid are bound to the current
     * feedItems object, since a reset replaces that object. Otherwise the existing adapter is told
     * the whole data set changed, or one is created if none exists yet. An empty list shows the
     * no-records layout. resetPending is cleared even when the list is empty, so the next
     * non-empty reply goes through the notify branch, which creates an adapter lazily.
     */
    private void updateListVisibility() {
        progressBar.setVisibility(View.GONE);
        if (resetPending) {
            resetPending = false;
            if (feedItems != null && feedItems.size() > 0) {
                adapter = new ItemVideoAdapter(getActivity(), feedItems, this);
                recyclerView.setAdapter(adapter);
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setVisibility(View.VISIBLE);
                noRecordsLayout.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } else if (feedItems != null && feedItems.size() > 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ItemVideoAdapter(getActivity(), feedItems, this);
                recyclerView.setAdapter(adapter);
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
            }
            recyclerView.setVisibility(View.VISIBLE);
            noRecordsLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noRecordsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerViewAllVideosAllVideosFragment);
        noRecordsLayout = view.findViewById(R.id.llNoRecordsFragmentAllVideos);
        progressBar = view.findViewById(R.id.progressBar_common);
        adapter = null;
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noRecordsLayout.setVisibility(View.GONE);
        // With nested scrolling turned off the grid does its own scrolling, and the bottom check
        // below depends on that.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the grid cannot scroll further down. The
                // check runs only when scrolling comes to rest, so one fling to the end triggers
                // at most one check.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastLoadedCount = itemCount;
                    if (fetchedCount > 0 && !loading) {
                        refreshFeed();
                    }
                }
            }
        });
    }

    /**
     * Expects an object with "status". On "success" with a "data" array each entry becomes a
     * FeedNewsBeen appended to feedItems. Any other status shows the server's "message" in a
     * dialog. Both paths end in updateListVisibility. A missing status or an empty reply shows the
     * default toast and the no-records layout.
     */
    public void parseFeedResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // A success reply without a "data" array adds nothing and leaves
                        // fetchedCount as it was, but updateListVisibility still runs.
                        if (jsonObject.optJSONArray("data") != null) {
                            JSONArray invoiceRequestArray = jsonObject.getJSONArray("data");
                            // Zeroed before the length check, so an empty page stops further
                            // scroll paging.
                            fetchedCount = 0;

                            if (invoiceRequestArray.length() != 0) {
                                fetchedCount = invoiceRequestArray.length();
                                // Every key read below must be present: org.json's getString,
                                // getInt and getBoolean throw JSONException on a missing key or
                                // wrong type. The throw jumps to the catch, so items parsed
                                // earlier in the page stay in feedItems and itemCount, but
                                // updateListVisibility is skipped for this reply.
                                for (int i = 0; i < invoiceRequestArray.length(); i++) {
                                    JSONObject obj = invoiceRequestArray.getJSONObject(i);
                                    // Arguments are positional in FeedNewsBeen's constructor
                                    // order. video_file fills three positions, and the literal
                                    // booleans are the same for every item.
                                    FeedNewsBeen feedItem =
                                            new FeedNewsBeen(
                                                    obj.getString("title"),
                                                    obj.getString("hash_tags"),
                                                    obj.getString("sound_name"),
                                                    obj.getString("sound_id"),
                                                    obj.getString("original_sound_id"),
                                                    obj.getString("sound_type"),
                                                    obj.getString("posted_by"),
                                                    obj.getBoolean("allow_comments"),
                                                    true,
                                                    obj.getInt("likes_count"),
                                                    obj.getString("views_count"),
                                                    obj.getInt("shares_count"),
                                                    obj.getInt("comments_count"),
                                                    obj.getString("user_pic"),
                                                    obj.getString("video_file"),
                                                    obj.getString("content_unique_id"),
                                                    obj.getString("dynamic_link"),
                                                    obj.getString("language"),
                                                    obj.getString("categories"),
                                                    obj.getBoolean("is_liked"),
                                                    obj.getBoolean("is_following"),
                                                    obj.getString("creator_id"),
                                                    obj.getString("thumb_image"),
                                                    false,
                                                    false,
                                                    obj.getString("video_file"),
                                                    obj.getString("video_file"),
                                                    false,
                                                    obj.getBoolean("user_verified"),
                                                    obj.getBoolean("allow_video"));
                                    // sound_posted_by is set after construction and is required
                                    // like the other keys.
                                    feedItem.setSoundPostedBy(obj.getString("sound_posted_by"));
                                    feedItems.add(feedItem);
                                    // With a start index of 0 and 18 items in the page, itemCount
                                    // ends at 18, which is the start index of the next request.
                                    itemCount++;
                                }
                            } else {
                                // Whatever is set here is replaced by updateListVisibility at the
                                // end of the status branch, which shows the grid when feedItems
                                // has items and the no-records layout when it has none.
                                if (feedItems != null && feedItems.size() > 0) {
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    noRecordsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noRecordsLayout.setVisibility(View.GONE);
                                }
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_videos), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noRecordsLayout.setVisibility(View.VISIBLE);
                        // A non-success reply without a "message" key throws here and ends in the
                        // catch below, skipping updateListVisibility.
                        AlertDialogHelper.showMessageDialog(getActivity(), jsonObject.getString("message"));
                    }
                    // Runs for success and non-success status alike, so the views and adapter
                    // settle once per reply.
                    updateListVisibility();

                } else {
                    ToastHelper.showDefaultToast(getActivity());
                    recyclerView.setVisibility(View.GONE);
                    noRecordsLayout.setVisibility(View.VISIBLE);
                }

            } else {
                ToastHelper.showDefaultToast(getActivity());
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing or view error ends here with the default toast and the no-records
            // layout, even when feedItems already holds items.
            ToastHelper.showDefaultToast(getActivity());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noRecordsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoClick(FeedNewsBeen model, int itemPosition) {
        // Passes the whole list and the tapped position to VideosFeedActivity. putExtra stores the
        // ArrayList as Serializable, so every FeedNewsBeen in it must serialize. Request code 101
        // is the one checked in onActivityResult.
        Intent intent = new Intent(getActivity(), VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_POSTS");
        intent.putExtra("mylist", feedItems);
        intent.putExtra("Key_Position", itemPosition);
        intent.putExtra("Key_keyword", "");
        intent.putExtra("index", "");
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when request 101 ends with result 101; any other result keeps the
        // current list and paging position.
        if (requestCode == 101
                && resultCode == 101) {
            // resetPending makes the next reply bind a new adapter to the new list, and an
            // itemCount of 0 makes the request start at the first item.
            resetPending = true;
            feedItems = null;
            feedItems = new ArrayList<>();
            itemCount = 0;
            refreshFeed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_videos, container, false);
        initViews(view);
        // Each new view sends a request starting at itemCount, so a list passed to the constructor
        // continues after its existing items instead of loading again.
        refreshFeed();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are static fields of MyApplication. They are cleared right after the reload
        // starts, so one change causes one reload.
        if (MyApplication.videosChanged || MyApplication.postsChanged) {
            resetPending = true;
            feedItems = null;
            feedItems = new ArrayList<>();
            itemCount = 0;
            refreshFeed();
            MyApplication.videosChanged = false;
            MyApplication.postsChanged = false;
        }
    }

}
