/*
 * Shows the videos matching a search keyword in a two-column grid and loads them page by page from
 * a POST endpoint. onCreateView starts the first request and the scroll listener starts later ones
 * near the end of the list. SearchVideosTask sends each request off the main thread and hands the
 * body to handleResponse, which appends items to feedItems, advances itemIndex and refreshes the
 * grid through updateAdapter. The shared flags loading, hasMore and firstLoad stop overlapping
 * requests, end paging after an empty page, and choose between a progress dialog and the inline
 * loading view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.ui.activity.VideosFeedActivity;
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

public class ExploreSearchVideosFragment extends Fragment implements VideoFeedAdapter2.GridItemListener
{
    private  RecyclerView recyclerView;
    private VideoFeedAdapter2 adapter;
    /**
     * Single list shared with the adapter and passed to the feed activity; pages are appended to
     * it and it is never replaced.
     */
    private ArrayList<FeedNewsBeen> feedItems = new ArrayList<>();
    /**
     * Count of items appended so far, sent as the start index of the next request, so once 40
     * items are loaded the next request asks from 40.
     */
    private int itemIndex = 0;
    /**
     * True until the first response is handled; it selects the blocking progress dialog and makes
     * updateAdapter build the adapter and grid.
     */
    private boolean firstLoad = true;
    /**
     * Set while a request is in flight so scrolling cannot start a second one; cleared once the
     * response is handled or fails.
     */
    private boolean loading;
    /**
     * Turns false once a page comes back with an empty data array, which ends scroll-driven
     * paging.
     */
    private boolean hasMore = true;
    @Nullable GridLayoutManager layoutManager;
    private int scrollIndex;
    LinearLayout loadingView;
    private String keyword;
    private LinearLayout noRecordsView;




    public ExploreSearchVideosFragment()
    {
        // Required empty public constructor
    }

    private void initViews(View view)
    {
        recyclerView = view.findViewById(R.id.recyclerViewVideosFragmentExploreSearchVideos);
        noRecordsView = view.findViewById(R.id.llNoRecordsFragmentExploreSearchVideos);
        loadingView = view.findViewById(R.id.llLoadingFragmentExploreSearchVideos);
        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()  {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrollIndex = itemIndex;

                // Paging starts only when at least 20 items are loaded, no request is running and
                // more pages are expected.
                if (!hasMore || loading || (feedItems.size() < 20)) return;
                if (layoutManager == null)
                    layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Loads the next page once the last visible position passes size minus 10; with 20
                // items, position 11 triggers it because 11 > 10.
                if (layoutManager.findLastVisibleItemPosition() > feedItems.size() - 10) {
                    fetchVideos(keyword);
                }
            }
        });
    }

    /**
     * Shows the grid when feedItems has entries and the no-records view otherwise. The first call
     * builds a new adapter and two-column layout; later calls only notify the adapter if it is
     * still attached, rebuilding both otherwise.
     */
    private void updateAdapter()
    {
        if(firstLoad)
        {
            firstLoad=false;
            if (feedItems != null && feedItems.size() >0)
            {
                adapter = new VideoFeedAdapter2(getContext(), feedItems, this,0);
                recyclerView.setAdapter(adapter);
                layoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                noRecordsView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                noRecordsView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (feedItems != null && feedItems.size() >0)
            {
                if(adapter!=null && recyclerView.getAdapter() == adapter)
                    adapter.notifyDataSetChanged();
                else
                {
                    adapter = new VideoFeedAdapter2(getContext(), feedItems, this,0);
                    recyclerView.setAdapter(adapter);
                    layoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
                noRecordsView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                noRecordsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the stored base URL, or the app's default base when none is saved, appends the search
     * path and starts a SearchVideosTask with the keyword. Without a network it only shows a
     * toast, leaving loading and the views unchanged.
     */
    private void fetchVideos(String keyword)
    {
        String url = UserPrefs.getInstance().getSecondaryValue();

        if(TextUtils.isEmpty(url))
        {
            url = CylelixAppConstants.apiBaseUrl + CylelixAppConstants.exploreViewedVideosUrl;
        }
        else
        {
            url = url + CylelixAppConstants.exploreViewedVideosUrl;
        }

        if(NetworkUtils.isNetworkAvailable(getActivity()))
            new ExploreSearchVideosFragment.SearchVideosTask().execute(url, keyword);
        else
            ToastHelper.showAltToast(getContext().getApplicationContext());
    }

    /**
     * The keyword travels in the arguments bundle under searchKeyword, which onCreate reads back,
     * so it is restored when the fragment is recreated.
     */
    public static ExploreSearchVideosFragment newInstance(String keyword)
    {
        ExploreSearchVideosFragment fragment = new ExploreSearchVideosFragment();
        Bundle args = new Bundle();
        args.putString("searchKeyword",keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)
        {
            keyword = getArguments().getString("searchKeyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore_search_videos, container, false);
        initViews(view);
        // UserPrefs is initialised before fetchVideos, which reads the base URL through
        // UserPrefs.getInstance.
        UserPrefs.init(getContext());
        fetchVideos(keyword);
        return view;
    }

    @Override
    public void onItemShare(FeedNewsBeen been, int position) {
    }

    @Override
    public void onItemDownload(FeedNewsBeen been, int position) {
    }

    /**
     * Runs one page request: onPreExecute sets loading and shows progress on the main thread,
     * doInBackground posts the request, and onPostExecute passes the body to handleResponse.
     */
    @SuppressLint("StaticFieldLeak")
    private class SearchVideosTask extends AsyncTask<String, String, String>
    {
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... params) {

            try
            {
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonParams = new JSONObject();
                jsonParams.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonParams.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonParams.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                // The start index is the number of items already loaded, so each request continues
                // where the previous page ended.
                jsonParams.put(CylelixAppConstants.startIndexParamKey, itemIndex);
                jsonParams.put(CylelixAppConstants.keywordKey, params[1]);


                StringEntity entity = new StringEntity(jsonParams.toString(), HTTP.UTF_8);

                // The body is a UTF-8 JSON object tagged with the JSON content type, and the
                // request carries the authorization header from HeaderUtils.
                String authLevel = HeaderUtils.getAuthorizationHeader();

                httpPost.setHeader(CylelixAppConstants.authorizationHeader, authLevel);
                entity.setContentType(CylelixAppConstants.jsonContentType);

                httpPost.setEntity(entity);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);

                HttpClient httpClient = HttpUtils.getHttpClient(getContext().getApplicationContext(), params[0]);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                // A response without an entity, or any exception above, yields null, which
                // handleResponse answers with a toast.
                if (httpEntity != null)
                {
                    InputStream inputStream = httpEntity.getContent();
                    String result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return result;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            try
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                handleResponse(s);

            }catch (Exception e)
            {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                // If handleResponse throws, loading is reset here so scrolling can request again.
                loading = false;
                loadingView.setVisibility(View.GONE);
                if (getContext() != null)
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
            // On the first load the inline loading view is hidden again and a blocking progress
            // dialog is shown instead; later pages show only the inline view.
            if(firstLoad)
            {
                loadingView.setVisibility(View.GONE);
                progressDialog = ProgressDialog.show(getContext(), "", Messages.PleaseWait);
            }
        }
    }

    /**
     * Accepts only a body whose status is exactly success; any other status shows the server
     * message in a dialog, and a missing status or empty body shows a toast. In every case the
     * loading view is hidden and loading cleared at the end so paging can continue.
     */
    public void handleResponse(String s)
    {
        try
        {
            String status;
            if (!TextUtils.isEmpty(s) && !s.equalsIgnoreCase(null))
            {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("status"))
                {
                    status = jsonObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null"))
                    {

                        // A data value of null in any letter case skips parsing but still
                        // refreshes the views, so an empty first result shows the no-records view.
                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null"))
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if(jsonArray.length() != 0)
                            {
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Every listed key is required; a missing one throws, which
                                    // keeps the items parsed so far in feedItems, skips
                                    // updateAdapter and ends in the catch toast.
                                    FeedNewsBeen feedNewsBeen = new FeedNewsBeen(object.getString("title"),
                                            object.getString("hash_tags"), object.getString("sound_name"),
                                            object.getString("sound_id"), object.getString("original_sound_id"),
                                            object.getString("sound_type"), object.getString("posted_by"),
                                            object.getBoolean("allow_comments"), true,
                                            object.getInt("likes_count"),object.getString("views_count"), object.getInt("shares_count"),
                                            object.getInt("comments_count"), object.getString("user_pic"), object.getString("video_file"),
                                            object.getString("content_unique_id"), object.getString("dynamic_link"),
                                            object.getString("language"), object.getString("categories"), object.getBoolean("is_liked"),
                                            object.getBoolean("is_following"), object.getString("creator_id"), object.getString("thumb_image"),
                                            false, false, object.getString("dynamic_link"), object.getString("video_file"), false, object.getBoolean("user_verified"), object.getBoolean("allow_video"));

                                    feedItems.add(feedNewsBeen);
                                    // Advancing once per parsed item keeps itemIndex equal to the
                                    // number of items added across all pages.
                                    itemIndex++;
                                }

                                if(firstLoad)
                                {
                                    int size = jsonArray.length();
                                }
                            }
                            else
                            {
                                // An empty page ends paging, because the scroll listener checks
                                // hasMore before fetching.
                                hasMore = false;
                            }

                        }
                        updateAdapter();

                    }
                    else
                    {
                        // The codes 10008 and 10000 map to fixed texts; any other message is shown
                        // as received.
                        if(jsonObject.getString("message").equalsIgnoreCase("10008"))
                            AlertDialogHelper.showMessageDialog(getContext(), "Invalid HashTag");
                        else if(jsonObject.getString("message").equalsIgnoreCase("10000"))
                            AlertDialogHelper.showMessageDialog(getContext(), "You are unauthorized");
                        else
                            AlertDialogHelper.showMessageDialog(getContext(), jsonObject.getString("message"));

                    }
                }
                else
                {
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
                }
            }
            else
            {
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (getContext() != null)
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }

        loadingView.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void onItemClick(FeedNewsBeen been, int position)
    {
        // Opens the feed activity at the tapped position with the whole loaded list and itemIndex,
        // under requestCode601, the code onActivityResult checks.
        Intent intent = new Intent(getActivity(), VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_SEARCHES");
        intent.putExtra("mylist", feedItems);
        intent.putExtra("Key_Position", position);
        intent.putExtra("Key_keyword", "");
        intent.putExtra("index", itemIndex);
        intent.putExtra("CameFromExploreSearchVideos", "True");
        getActivity().startActivityForResult(intent, CylelixAppConstants.requestCode601);
    }

    @Override
    public void onItemLongClick(FeedNewsBeen been, int position)
    {

    }

    /**
     * Applies like, follow and comment changes from the feed activity to matching items and
     * redraws the grid. The LikeUnLikeVideos extra is a comma-separated list of entries shaped
     * id=likes=liked=followed=comments; for example abc=5=true=false=2 sets likes to 5, liked to
     * true, following to false and comments to 2 on each item whose content ID equals abc ignoring
     * case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CylelixAppConstants.requestCode601)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null)
                {
                    if(data.hasExtra("LikeUnLikeVideos"))
                    {
                        String temp = data.getExtras().getString("LikeUnLikeVideos");
                        String[] tempArray = temp.split(",");
                        String id;
                        int likes_count;
                        boolean isLiked;
                        boolean isFollowed;
                        int comments_count;

                        for (int i = 0; i < tempArray.length; i++)
                        {
                            // An entry with fewer than five fields throws
                            // ArrayIndexOutOfBoundsException, and a non-numeric count throws
                            // NumberFormatException.
                            id = tempArray[i].split("=")[0];
                            likes_count = Integer.parseInt(tempArray[i].split("=")[1]);
                            isLiked = Boolean.parseBoolean(tempArray[i].split("=")[2]);
                            isFollowed = Boolean.parseBoolean(tempArray[i].split("=")[3]);
                            comments_count = Integer.parseInt(tempArray[i].split("=")[4]);

                            for (int j = 0; j < feedItems.size(); j++)
                            {
                                // Every matching item is updated, since the inner loop does not
                                // stop at the first match.
                                if (feedItems.get(j).getContentID().equalsIgnoreCase(id))
                                {
                                    feedItems.get(j).setLikesCount(likes_count);
                                    feedItems.get(j).setLiked(isLiked);
                                    feedItems.get(j).setCommentsCount(comments_count);
                                    feedItems.get(j).setFollowing(isFollowed);
                                }
                            }
                        }
                    }

                    // The adapter is refreshed even when no LikeUnLikeVideos extra was sent, so
                    // any OK result with data redraws the grid.
                    adapter.updateItems(feedItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
