/*
 * Shows favourite videos in a three-column grid, or an empty-state layout when the list is null or
 * empty. onCreateView inflates the layout, looks up the views and binds the list, and setVideos
 * swaps the list and binds again. Tapping a video starts the video feed activity for a result. The
 * extras carry the list and the tapped position, with profile details read from static fields of
 * UserProfileActivity. Returned like, comment and follow values are written into matching videos,
 * and then the adapter is refreshed.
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

public class FavouriteVideosFragment extends Fragment implements ItemVideoAdapter.OnVideoClickListener {

    /**
     * The same list object goes to the adapter and into the intent, and result handling edits its
     * items in place.
     */
    private ArrayList<FeedNewsBeen> videos = new ArrayList<>();

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ItemVideoAdapter adapter;

    /**
     * Set only from the list passed to the two-argument constructor, so setVideos leaves it
     * unchanged.
     */
    private int videoCount = 0;
    /**
     * True until the first bind, when bindVideos builds a fresh adapter and grid.
     */
    private boolean firstLoad = true;

    private boolean hasMore = true;
    private int lastLoadedSize;

    /**
     * A fragment built through this constructor starts with an empty list, so unless onCreate
     * restores a saved list, binding shows the empty layout.
     */
    public FavouriteVideosFragment() {

    }

    /**
     * parentStack is accepted but not stored.
     */
    public FavouriteVideosFragment(ArrayList<FeedNewsBeen> videos, String parentStack) {
        this.videos = videos;
        this.videoCount = videos.size();
    }

    private void refreshViews() {
        bindVideos();
    }

    public static FavouriteVideosFragment newInstance(ArrayList<FeedNewsBeen> videoList, String parentStack) {
        return new FavouriteVideosFragment(videoList, parentStack);
    }

    /**
     * When there are videos, the first bind always builds a new adapter. Later binds reuse the
     * adapter and only swap its items, creating one only if no adapter exists yet.
     */
    private void bindVideos() {
        if (firstLoad) {
            firstLoad = false;
            if (videos != null && videos.size() > 0) {
                adapter = new ItemVideoAdapter(getActivity(), videos, this);
                recyclerView.setAdapter(adapter);
                // LinearLayout.VERTICAL has the same value as the RecyclerView vertical
                // orientation, so the grid scrolls vertically in three columns.
                GridLayoutManager gridLayout = new GridLayoutManager(getActivity(), 3, LinearLayout.VERTICAL, false);
                recyclerView.setLayoutManager(gridLayout);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (videos != null && videos.size() > 0) {
                if (adapter != null) {
                    adapter.setItems(videos);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ItemVideoAdapter(getActivity(), videos, this);
                    recyclerView.setAdapter(adapter);
                    GridLayoutManager gridLayout = new GridLayoutManager(getActivity(), 3, LinearLayout.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayout);
                }
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerViewFragmentFavouriteVideos);
        emptyLayout = view.findViewById(R.id.llNoRecordsFragmentFavouriteVideos);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // True once scrolling has stopped at the bottom edge, because
                // canScrollVertically(1) is false when nothing lies below.
                if ((!recyclerView.canScrollVertically(1)) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastLoadedSize = videoCount;
                    boolean loadMore = hasMore;
                }
            }
        });
    }

    /**
     * Call only after onCreateView, because bindVideos uses recyclerView and emptyLayout, which
     * initViews assigns.
     */
    public void setVideos(ArrayList<FeedNewsBeen> videos) {
        this.videos = videos;
        bindVideos();
    }

    @Override
    public void onVideoClick(FeedNewsBeen video, int position) {
        // An ArrayList resolves to the Serializable overload of putExtra, so the list and its
        // items are serialized into the intent.
        Intent intent = new Intent(getActivity(), VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_LIKES");
        intent.putExtra("mylist", videos);
        intent.putExtra("Key_Position", position);
        intent.putExtra("Key_keyword", "");
        intent.putExtra("index", "");
        intent.putExtra("CameFromProfile", "True");
        intent.putExtra("AllOrFavVideos", "Fav");
        intent.putExtra("ProfileID", UserProfileActivity.creatorId);
        intent.putExtra("UserName", UserProfileActivity.username);
        intent.putExtra("SearchUserBy", UserProfileActivity.searchType);
        intent.putExtra("StartIndex", UserProfileActivity.videoOffset);

        // isEmpty rules out null before the comparison, and any other search type, null included,
        // gets the profile URL.
        if (!(TextUtils.isEmpty(UserProfileActivity.searchType)) &&
                UserProfileActivity.searchType.equalsIgnoreCase("SEARCH_BY_NAME")) {
            intent.putExtra("VideosURL", AppConstants.getUserProfileByNameUrl);
        } else {
            intent.putExtra("VideosURL", AppConstants.getUserProfileUrl);
        }

        // Started through the host activity with requestCode101, the code that onActivityResult
        // checks first.
        getActivity().startActivityForResult(intent, AppConstants.requestCode101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For requestCode101, a follow status and a like list are each read only when present. For
        // requestCode201, only the like list is read.
        if (requestCode == AppConstants.requestCode101) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("FollowStatus")) {
                        for (int i = 0; i < videos.size(); i++) {
                            // A single follow status is applied to every video in the list, not
                            // just the one that was opened.
                            videos.get(i).setFollowing(data.getExtras().getBoolean("FollowStatus"));
                        }
                    }
                    if (data.hasExtra("LikeUnLikeVideos")) {
                        String myLikedVideos = data.getExtras().getString("LikeUnLikeVideos");
                        // Entries are separated by commas, and each holds five fields separated by
                        // '=': id, likes count, liked, following and comments count. For example,
                        // "v1=12=true=false=3" gives each video whose id matches v1, ignoring
                        // case, 12 likes, liked true, following false and 3 comments.
                        String[] splitMyLikedVideos = myLikedVideos.split(",");
                        for (int i = 0; i < splitMyLikedVideos.length; i++) {
                            String conId = splitMyLikedVideos[i].split("=")[0];
                            int likesCount = Integer.parseInt(splitMyLikedVideos[i].split("=")[1]);
                            // parseBoolean returns true only for "true" in any letter case, and
                            // false for anything else.
                            boolean isLiked = Boolean.parseBoolean(splitMyLikedVideos[i].split("=")[2]);
                            boolean isFollowing = Boolean.parseBoolean(splitMyLikedVideos[i].split("=")[3]);
                            int commentsCount = Integer.parseInt(splitMyLikedVideos[i].split("=")[4]);
                            // Every matching video is updated, so duplicate ids all get the same
                            // values.
                            for (int j = 0; j < videos.size(); j++) {
                                if (videos.get(j).getContentID().equalsIgnoreCase(conId)) {
                                    videos.get(j).setLikesCount(likesCount);
                                    videos.get(j).setLiked(isLiked);
                                    videos.get(j).setCommentsCount(commentsCount);
                                    videos.get(j).setFollowing(isFollowing);
                                }
                            }
                        }
                    }

                    // Refreshes the grid after the in-place edits, whether or not either extra was
                    // present.
                    adapter.setItems(videos);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == AppConstants.requestCode201) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Same parsing as above, but without a hasExtra check.
                    String myLikedVideos = data.getExtras().getString("LikeUnLikeVideos");
                    String[] splitMyLikedVideos = myLikedVideos.split(",");
                    for (int i = 0; i < splitMyLikedVideos.length; i++) {
                        String conId = splitMyLikedVideos[i].split("=")[0];
                        int likesCount = Integer.parseInt(splitMyLikedVideos[i].split("=")[1]);
                        boolean isLiked = Boolean.parseBoolean(splitMyLikedVideos[i].split("=")[2]);
                        boolean isFollowing = Boolean.parseBoolean(splitMyLikedVideos[i].split("=")[3]);
                        int commentsCount = Integer.parseInt(splitMyLikedVideos[i].split("=")[4]);
                        for (int j = 0; j < videos.size(); j++) {
                            if (videos.get(j).getContentID().equalsIgnoreCase(conId)) {
                                videos.get(j).setLikesCount(likesCount);
                                videos.get(j).setLiked(isLiked);
                                videos.get(j).setCommentsCount(commentsCount);
                                videos.get(j).setFollowing(isFollowing);
                            }
                        }
                    }
                    adapter.setItems(videos);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("videos")) {
            videos = (ArrayList<FeedNewsBeen>) savedInstanceState.getSerializable("videos");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("videos", videos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is not added to the container here.
        View view = inflater.inflate(R.layout.fragment_favorite_videos, container, false);
        // The views must be looked up before binding, because bindVideos uses them.
        initViews(view);
        refreshViews();
        return view;
    }
}
