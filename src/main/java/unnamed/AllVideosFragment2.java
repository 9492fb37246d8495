/*
 * Shows a list of FeedNewsBeen items in a three-column vertical grid, or a no-records layout when
 * the list is null or empty. The list comes from the constructor or newInstance, from
 * setVideoList, or from the saved-state bundle under "videos". onCreateView finds the views and
 * then calls reload, which runs refreshVideos: the first run builds the adapter, and later runs
 * reuse it. A click opens VideosFeedActivity with the whole list, the clicked position and static
 * profile fields of UserProfileActivity. onActivityResult copies follow, like and comment changes
 * back into matching items and rebinds the grid.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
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
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;
import com.cylelix.shortvideoapp.ui.activity.VideosFeedActivity;

import java.util.ArrayList;

public class AllVideosFragment2 extends Fragment implements ItemVideoAdapter.OnVideoClickListener {
    /**
     * Shared by reference with the adapter and the click intent, so changes made in
     * onActivityResult reach both.
     */
    public ArrayList<FeedNewsBeen> videoList = new ArrayList<>();
    private ItemVideoAdapter videoAdapter;
    private LinearLayout noRecordsLayout;
    private RecyclerView videoRecyclerView;
    /**
     * Set only by the list constructor, from the list size at that moment; later calls to
     * setVideoList do not change it.
     */
    private int listSize = 0;
    /**
     * Chooses the branch in refreshVideos: true means no adapter has been built yet.
     */
    private boolean firstLoad = true;
    private boolean hasMorePages = true;
    private int displayedCount ;

    /**
     * The framework uses this constructor when it re-creates the fragment; the list then comes
     * back through onCreate from the saved bundle.
     */
    public AllVideosFragment2() {
        // Required empty public constructor
    }

    public AllVideosFragment2(ArrayList<FeedNewsBeen> videoList, String searchBy) {
        this.videoList = videoList;
        this.listSize = videoList.size();
    }

    private void reload() {
        refreshVideos();
    }

    public static AllVideosFragment2 newInstance(ArrayList<FeedNewsBeen> videoList, String searchBy) {
        return new AllVideosFragment2(videoList,searchBy);
    }

    /**
     * Uses videoRecyclerView and noRecordsLayout, so initViews must have run first.
     */
    private void refreshVideos() {

        if (firstLoad) {
            // It's FIRST load — build new adapter
            firstLoad = false;
            // A null or empty list takes the else branch: the grid is hidden, the no-records
            // layout is shown, and no adapter is built.
            if (videoList != null && videoList.size() > 0) {
                videoAdapter = new ItemVideoAdapter(getActivity(), videoList, this);
                videoRecyclerView.setAdapter(videoAdapter);

                // Three columns, scrolling vertically, not reversed.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                videoRecyclerView.setLayoutManager(gridLayoutManager);


                videoRecyclerView.setVisibility(View.VISIBLE);
                noRecordsLayout.setVisibility(View.GONE);
            } else {
                videoRecyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // NOT first load — update existing adapter
            if (videoList != null && videoList.size() > 0) {

                // The adapter is still null here if the first load found an empty list, so it is
                // built now.
                if (videoAdapter != null) {
                    // The list reference is handed over again and every cell is redrawn, because
                    // the list may be a different object.
                    videoAdapter.setItems(videoList);
                    videoAdapter.notifyDataSetChanged();
                } else {
                    videoAdapter = new ItemVideoAdapter(getActivity(), videoList, this);
                    videoRecyclerView.setAdapter(videoAdapter);

                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                    videoRecyclerView.setLayoutManager(gridLayoutManager);
                }

                videoRecyclerView.setVisibility(View.VISIBLE);
                noRecordsLayout.setVisibility(View.GONE);
            } else {
                videoRecyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews(View view) {
        videoRecyclerView = view.findViewById(R.id.recyclerViewAllVideosAllVideosFragment);
        noRecordsLayout = view.findViewById(R.id.llNoRecordsFragmentAllVideos);
        // Stops the list from running its own nested scrolling inside a scrolling parent.
        videoRecyclerView.setNestedScrollingEnabled(false);

        videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Passes only once scrolling has stopped and the grid cannot move further down,
                // that is, at the bottom.
                if (!recyclerView.canScrollVertically(1) // 1 means "down"
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    displayedCount =  listSize;
                    if(hasMorePages)
                    ;
                }
            }
        });
    }

    /**
     * Calls refreshVideos at once, so the views from onCreateView must already exist.
     */
    public void setVideoList(ArrayList<FeedNewsBeen> videoList) {
        this.videoList = videoList;
        refreshVideos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any list given to the constructor. The unchecked cast expects the ArrayList
        // that onSaveInstanceState stored.
        if (savedInstanceState != null && savedInstanceState.containsKey("videos")) {
            videoList = (ArrayList<FeedNewsBeen>) savedInstanceState.getSerializable("videos");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored as a Serializable, so its elements must be serializable for the
        // bundle to be written.
        outState.putSerializable("videos", videoList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_videos, container, false);
        // Must come before reload, because refreshVideos uses the views found here.
        initViews(view);
        reload();
        return view;
    }

    @Override
    public void onVideoClick(FeedNewsBeen video, int position) {
        // The feed gets the full list and the clicked position, so it can open at that item.
        Intent intent = new Intent(getActivity(), VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_POSTS");
        intent.putExtra("mylist", videoList);
        intent.putExtra("Key_Position", position);
        intent.putExtra("Key_keyword", "");
        intent.putExtra("index", "");

        intent.putExtra("CameFromProfile", "True");
        intent.putExtra("AllOrFavVideos", "All");
        // These values are read from static fields of UserProfileActivity when the click happens.
        intent.putExtra("ProfileID", UserProfileActivity.creatorId);
        intent.putExtra("UserName", UserProfileActivity.username);
        intent.putExtra("SearchUserBy", UserProfileActivity.searchType);
        intent.putExtra("StartIndex", UserProfileActivity.videoOffset);

        // When searchType is "SEARCH_BY_NAME" in any case, for example "search_by_name", the
        // by-name URL is sent. A null, empty or other value sends getUserProfileUrl.
        intent.putExtra("VideosURL",
                (!TextUtils.isEmpty(UserProfileActivity.searchType) &&
                        UserProfileActivity.searchType.equalsIgnoreCase("SEARCH_BY_NAME")) ?
                        AppConstants.getUserProfileByNameUrl : AppConstants.getUserProfileUrl);
        // Started from the hosting activity, so the result is delivered to that activity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, AppConstants.requestCode101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppConstants.requestCode101) {
            // A cancelled result or one without data changes nothing.
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            if (data.hasExtra("FollowStatus")) {
                // The single FollowStatus value is applied to every item in the list.
                for (int i = 0; i < videoList.size(); i++) {
                    videoList.get(i).setFollowing(data.getExtras().getBoolean("FollowStatus"));
                }
            }

            if (data.hasExtra("LikeUnLikeVideos")) {
                // The extra holds comma-separated records of the form
                // contentId=likeCount=isLiked=isFollowing=commentCount. For example,
                // "a1=12=true=false=3" gives item "a1" 12 likes, liked, not following, and 3
                // comments. A non-numeric count throws NumberFormatException.
                String[] samples = data.getExtras().getString("LikeUnLikeVideos").split(",");
                for (int i = 0; i < samples.length; i++) {
                    String contentId = samples[i].split("=")[0];
                    int likeCount = Integer.parseInt(samples[i].split("=")[1]);
                    boolean isLiked = Boolean.parseBoolean(samples[i].split("=")[2]);
                    boolean isfollowing = Boolean.parseBoolean(samples[i].split("=")[3]);
                    int commentcount = Integer.parseInt(samples[i].split("=")[4]);

                    for (int j = 0; j < videoList.size(); j++) {
                        // Content IDs match ignoring case; records with no matching item are
                        // skipped.
                        if (videoList.get(j).getContentID().equalsIgnoreCase(contentId)) {
                            videoList.get(j).setLikesCount(likeCount);
                            videoList.get(j).setLiked(isLiked);
                            videoList.get(j).setCommentsCount(commentcount);
                            videoList.get(j).setFollowing(isfollowing);
                        }
                    }
                }
            }
        } else {
            // Apart from requestCode101, only requestCode201 with RESULT_OK and data is handled.
            // Its records use the same five-field format.
            if (requestCode != AppConstants.requestCode201 || resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            String[] samples = data.getExtras().getString("LikeUnLikeVideos").split(",");
            for (int i = 0; i < samples.length; i++) {
                String contentId = samples[i].split("=")[0];
                int likeCount = Integer.parseInt(samples[i].split("=")[1]);
                boolean isLiked = Boolean.parseBoolean(samples[i].split("=")[2]);
                boolean isfollowing = Boolean.parseBoolean(samples[i].split("=")[3]);
                int commentcount = Integer.parseInt(samples[i].split("=")[4]);

                for (int j = 0; j < videoList.size(); j++) {
                    if (videoList.get(j).getContentID().equalsIgnoreCase(contentId)) {
                        videoList.get(j).setLikesCount(likeCount);
                        videoList.get(j).setLiked(isLiked);
                        videoList.get(j).setCommentsCount(commentcount);
                        videoList.get(j).setFollowing(isfollowing);
                    }
                }
            }
        }
        // Both handled branches reach this point, and the whole grid is redrawn.
        videoAdapter.setItems(videoList);
        videoAdapter.notifyDataSetChanged();
    }
}
