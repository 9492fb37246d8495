/*
 * Shows a three-column grid of FeedNewsBeen videos copied from the application-wide
 * MyApplication.feedNews list. onCreateView inflates the layout and initViews shows only the
 * progress bar and adds a scroll listener. loadMore then appends every feed item past index
 * totalCount to videoList, and refreshList either builds the adapter and grid on the first load or
 * notifies the existing adapter. Scrolling to the bottom and stopping repeats that append while
 * hasMore is true. Tapping an item opens PublishVideoActivity for a result, and a matching result
 * resets all paging state and reloads from the start.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.ui.activity.PublishVideoActivity;

import java.util.ArrayList;

public class AllVideosFragment3 extends Fragment implements ItemVideoAdapter.OnVideoClickListener {

    private RecyclerView recyclerView;
    private LinearLayout noRecordsLayout;
    private ProgressBar progressBar;
    /**
     * The adapter is built over this same list object, so items appended here in place show up on
     * notifyDataSetChanged.
     */
    public ArrayList<FeedNewsBeen> videoList = new ArrayList<>();
    private ItemVideoAdapter adapter;
    /**
     * Counts the items in videoList and is also the start index into MyApplication.feedNews, so
     * each load copies only entries not yet taken; with 4 items held and 10 in the feed, indices 4
     * to 9 are appended and the count ends at 10.
     */
    private int totalCount = 0;
    private boolean firstLoad = true;
    /**
     * Cleared only when both the feed and videoList are empty; while false, the scroll listener
     * stops calling loadMore until onActivityResult sets it again.
     */
    private boolean hasMore = true;
    private int lastLoadedCount;

    public static AllVideosFragment3 newInstance(ArrayList<FeedNewsBeen> profile, String isPrivateList) {
        return new AllVideosFragment3(profile,isPrivateList);
    }

    public AllVideosFragment3() {
    }

    /**
     * The count starts at the given list's size, so the first load skips that many leading feed
     * entries.
     */
    public AllVideosFragment3(ArrayList<FeedNewsBeen> profile, String isPrivateList) {
        this.videoList = profile;
        this.totalCount = videoList.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all_videos, container, false);
        initViews(v);
        loadMore();
        return v;
    }

    private void initViews(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar_common);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewAllVideosAllVideosFragment);
        noRecordsLayout = (LinearLayout) v.findViewById(R.id.llNoRecordsFragmentAllVideos);

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noRecordsLayout.setVisibility(View.GONE);

        // Turns off nested scrolling for this list, leaving nested scroll handling to its parent.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Reached the bottom and stopped scrolling: load more videos
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        lastLoadedCount = totalCount;
                        if (hasMore) {
                            loadMore();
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

    private void loadMore() {
        loadCachedVideos();

    }

    private void loadCachedVideos() {
        // Reads the shared list on every call, so entries added to it since the last load are
        // picked up at the next bottom-of-list stop.
        ArrayList<FeedNewsBeen> videos = MyApplication.feedNews;
        // The empty layout is shown only when both lists are empty; if videoList has items but the
        // feed holds no more than totalCount entries, the loop adds nothing and the grid is just
        // refreshed.
        if (videos.size() > 0 || videoList.size() > 0) {
            for (int i = totalCount; i < videos.size(); i++) {
                FeedNewsBeen video = videos.get(i);
                videoList.add(video);
                totalCount++;

            }
            refreshList();
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noRecordsLayout.setVisibility(View.VISIBLE);
            hasMore = false;
        }
    }

    private void refreshList() {
        progressBar.setVisibility(View.GONE);
        // The first call creates the adapter and a vertical 3-span GridLayoutManager; later calls
        // only notify, because the adapter already holds the list that loadCachedVideos appends
        // to.
        if (firstLoad) {
            firstLoad = false;
            if (videoList != null && videoList.size() > 0) {
                adapter = new ItemVideoAdapter(getActivity(), videoList, AllVideosFragment3.this);
                recyclerView.setAdapter(adapter);
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setVisibility(View.VISIBLE);
                noRecordsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

            } else {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }

        } else {
            if (videoList != null && videoList.size() > 0) {

                // Creates the adapter here if the first refresh did not create one.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ItemVideoAdapter(getActivity(), videoList, AllVideosFragment3.this);
                    recyclerView.setAdapter(adapter);
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
                recyclerView.setVisibility(View.VISIBLE);
                noRecordsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

            } else {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onVideoClick(FeedNewsBeen videoDTO, int position) {
        Intent intent = new Intent(getActivity(), PublishVideoActivity.class);
        // The content id comes from videoList at the clicked position, not from the passed
        // videoDTO.
        intent.putExtra("KEY_CONTENT_ID", videoList.get(position).getContentID());
        intent.putExtra("KEY_POSITION", position);
        intent.putExtra("KEY_NAVIGATED_FROM_DRAFT", "yes");
        // onActivityResult reloads only when both the request code and the result code are 101.
        startActivityForResult(intent,101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == 101) {
            // A new adapter has to be built because the old one still holds the list being
            // replaced; setting firstLoad makes refreshList do that, and totalCount 0 restarts the
            // copy from the first feed entry.
            firstLoad=true;
            videoList = null;
            videoList = new ArrayList<>();
            hasMore = true;
            totalCount = 0;
            loadMore();
        }
    }
}
