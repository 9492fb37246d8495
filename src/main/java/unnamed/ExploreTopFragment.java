/*
 * Runs one keyword search request when its view is created, parses the JSON reply and fills up to
 * five result sections: a top hashtag strip, a video grid spread over three recyclers, accounts,
 * users and sounds. Each section starts hidden and is shown only when its list is non-empty. Taps
 * on hashtag or grid videos open VideosFeedActivity with the tapped list and a section-specific
 * request code. onActivityResult uses that code to find the same list and write returned like,
 * comment and follow values back into it. Account taps send a follow request through a second
 * background task, and the see-more texts switch the parent explore pager.
 */
package unnamed;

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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.AccountsExploreSearchModel;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.model.SoundExploreSearchModel;
import com.cylelix.shortvideoapp.model.UserExploreSearchModel;
import com.cylelix.shortvideoapp.ui.activity.SignUpPopupActivity;
import com.cylelix.shortvideoapp.ui.activity.VideosFeedActivity;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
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

/**
 * Serves as the item listener for all five adapters and as the click listener for the see-more
 * texts. The same list objects are shared by the adapters, by the intents sent to
 * VideosFeedActivity and by onActivityResult. That is why each section keeps its list in a field
 * rather than a local.
 */
public class ExploreTopFragment extends Fragment implements HashtagVideosAdapter.HashtagItemListener, VideoFeedAdapter2.GridItemListener, AccountsAdapter.AccountItemListener, UsersAdapter.UserItemListener, SoundSearchAdapter.SoundItemListener, View.OnClickListener {

    /**
     * Filled from the "searchKeyword" argument in onCreate and left null when no arguments were
     * set. It is used both as the request keyword and as title text in bindViews, so onCreate must
     * run before onCreateView.
     */
    private String searchKeyword;
    private LinearLayout noRecordsLayout;
    private LinearLayout totalLayout;
    private LinearLayout hashtagSectionLayout;
    private LinearLayout videosOneLayout;
    private LinearLayout videosTwoLayout;
    private LinearLayout accountsLayout;
    private LinearLayout usersLayout;
    private LinearLayout soundsLayout;
    private RecyclerView accountsRecycler;
    private RecyclerView usersRecycler;
    private RecyclerView soundsRecycler;
    private RecyclerView hashtagRecycler;
    private RecyclerView videosOneRecycler;
    private RecyclerView videosTwoRecycler;
    private HashtagVideosAdapter hashtagAdapter;
    /**
     * Replaced with a fresh list only when the response's top hashtag passes its checks. Otherwise
     * it keeps its earlier contents, which are empty on first load. showSounds reads its size to
     * decide the no-records state.
     */
    private ArrayList<FeedNewsBeen> hashtagVideos = new ArrayList<>();
    /**
     * Holds every video from "list_videos" in response order. showVideoGrids cuts it into the
     * three slice lists below, so it is the only list that sees every video.
     */
    private ArrayList<FeedNewsBeen> videos = new ArrayList<>();
    private LinearLayout videosThreeLayout;
    private RecyclerView videosThreeRecycler;
    /**
     * The slice lists hold at most 4, at most 4 and the remainder of the videos, in order. Each
     * one is passed to its adapter and as the "mylist" extra. onActivityResult then edits those
     * same objects, so the adapter only has to be notified.
     */
    private ArrayList<FeedNewsBeen> videosOneList = new ArrayList<>();
    private ArrayList<FeedNewsBeen> videosTwoList = new ArrayList<>();
    private ArrayList<FeedNewsBeen> videosThreeList = new ArrayList<>();
    private ArrayList<AccountsExploreSearchModel> accountsList = new ArrayList<>();
    private ArrayList<UserExploreSearchModel> usersList = new ArrayList<>();
    private ArrayList<SoundExploreSearchModel> soundsList = new ArrayList<>();
    /**
     * Each grid adapter is recreated whenever showVideoGrids fills its slice and stays null until
     * then. onActivityResult calls it without a null check, so a matching result arrives only
     * after that grid has been built.
     */
    private VideoFeedAdapter2 videosOneAdapter;
    private TextView seeMoreHashtagsText;
    private TextView seeMoreSoundsText;
    private TextView seeMoreUsersText;
    private TextView hashtagViewsCountText;
    private VideoFeedAdapter2 videosTwoAdapter;
    private VideoFeedAdapter2 videosThreeAdapter;
    private TextView hashTitleText;
    private TextView accountsTitleText;
    private AccountsAdapter accountsAdapter;
    private UsersAdapter usersAdapter;
    private SoundSearchAdapter soundsAdapter;

    /**
     * Builds the fragment with the keyword stored under "searchKeyword" in its arguments, which
     * onCreate reads back. Using arguments rather than a constructor lets the framework recreate
     * the fragment with the same keyword.
     */
    public static ExploreTopFragment newInstance(String keyword) {
        ExploreTopFragment fragment = new ExploreTopFragment();
        Bundle args = new Bundle();
        args.putString("searchKeyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the results of the four VideosFeedActivity launches. Each request code selects the
     * list that was sent: 201b for hashtag videos, 301 for grid one, 401 for grid two and 501 for
     * grid three. Results that are not RESULT_OK, or that have null data, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each entry has the form id=likesCount=isLiked=isFollowing=commentsCount
        if (requestCode == ApiConstants.requestCode201b) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    if (data.hasExtra("LikeUnLikeVideos")) {

                        // The entries are comma-separated and each one is split on '='. An entry
                        // with fewer than five fields throws ArrayIndexOutOfBoundsException. A
                        // non-numeric count throws NumberFormatException. Either exception leaves
                        // the method without the adapter refresh.
                        String[] array = data.getExtras().getString("LikeUnLikeVideos").split(",");

                        // Worked example: the entry "v1=12=true=false=3" gives id v1, 12 likes,
                        // liked true, following false and 3 comments. Note that the follow flag is
                        // the fourth field and the comment count is the fifth.
                        for (int i = 0; i < array.length; i++) {
                            String videoID = array[i].split("=")[0];
                            int likesCount = Integer.parseInt(array[i].split("=")[1]);
                            boolean isLiked = Boolean.parseBoolean(array[i].split("=")[2]);
                            boolean isFollowing = Boolean.parseBoolean(array[i].split("=")[3]);
                            int commentsCount = Integer.parseInt(array[i].split("=")[4]);

                            // Matching ignores case, and every item with that content id is
                            // updated, so duplicate ids in the list all receive the same values.
                            for (int j = 0; j < hashtagVideos.size(); j++) {
                                if (hashtagVideos.get(j).getContentID().equalsIgnoreCase(videoID)) {
                                    hashtagVideos.get(j).setLikesCount(likesCount);
                                    hashtagVideos.get(j).setLiked(isLiked);
                                    hashtagVideos.get(j).setCommentsCount(commentsCount);
                                    hashtagVideos.get(j).setFollowing(isFollowing);
                                }
                            }
                        }
                    }

                    // Runs whenever data is non-null, even without the extra. The adapter is
                    // handed the same list it already shows and is then redrawn.
                    hashtagAdapter.updateItems(hashtagVideos);
                    hashtagAdapter.notifyDataSetChanged();
                }

            }
        } else if (requestCode == ApiConstants.requestCode301) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    if (data.hasExtra("LikeUnLikeVideos")) {

                        String[] array = data.getExtras().getString("LikeUnLikeVideos").split(",");

                        for (int i = 0; i < array.length; i++) {
                            String videoID = array[i].split("=")[0];
                            int likesCount = Integer.parseInt(array[i].split("=")[1]);
                            boolean isLiked = Boolean.parseBoolean(array[i].split("=")[2]);
                            boolean isFollowing = Boolean.parseBoolean(array[i].split("=")[3]);
                            int commentsCount = Integer.parseInt(array[i].split("=")[4]);

                            // Same parsing as the hashtag branch, applied to the first grid slice.
                            // Positions inside that slice count from 0, whatever their place in
                            // the full video list.
                            for (int j = 0; j < videosOneList.size(); j++) {
                                if (videosOneList.get(j).getContentID().equalsIgnoreCase(videoID)) {
                                    videosOneList.get(j).setLikesCount(likesCount);
                                    videosOneList.get(j).setLiked(isLiked);
                                    videosOneList.get(j).setCommentsCount(commentsCount);
                                    videosOneList.get(j).setFollowing(isFollowing);
                                }
                            }
                        }
                    }

                    videosOneAdapter.updateItems(videosOneList);
                    videosOneAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == ApiConstants.requestCode401) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    if (data.hasExtra("LikeUnLikeVideos")) {

                        String[] array = data.getExtras().getString("LikeUnLikeVideos").split(",");

                        for (int i = 0; i < array.length; i++) {
                            String videoID = array[i].split("=")[0];
                            int likesCount = Integer.parseInt(array[i].split("=")[1]);
                            boolean isLiked = Boolean.parseBoolean(array[i].split("=")[2]);
                            boolean isFollowing = Boolean.parseBoolean(array[i].split("=")[3]);
                            int commentsCount = Integer.parseInt(array[i].split("=")[4]);

                            // Patches the second grid slice, which holds the videos at overall
                            // positions 4 to 7.
                            for (int j = 0; j < videosTwoList.size(); j++) {
                                if (videosTwoList.get(j).getContentID().equalsIgnoreCase(videoID)) {
                                    videosTwoList.get(j).setLikesCount(likesCount);
                                    videosTwoList.get(j).setLiked(isLiked);
                                    videosTwoList.get(j).setCommentsCount(commentsCount);
                                    videosTwoList.get(j).setFollowing(isFollowing);
                                }
                            }
                        }
                    }

                    videosTwoAdapter.updateItems(videosTwoList);
                    videosTwoAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == ApiConstants.requestCode501) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    if (data.hasExtra("LikeUnLikeVideos")) {

                        String[] array = data.getExtras().getString("LikeUnLikeVideos").split(",");

                        for (int i = 0; i < array.length; i++) {
                            String videoID = array[i].split("=")[0];
                            int likesCount = Integer.parseInt(array[i].split("=")[1]);
                            boolean isLiked = Boolean.parseBoolean(array[i].split("=")[2]);
                            boolean isFollowing = Boolean.parseBoolean(array[i].split("=")[3]);
                            int commentsCount = Integer.parseInt(array[i].split("=")[4]);

                            // Patches the third grid slice, which holds every video from overall
                            // position 8 onward.
                            for (int j = 0; j < videosThreeList.size(); j++) {
                                if (videosThreeList.get(j).getContentID().equalsIgnoreCase(videoID)) {
                                    videosThreeList.get(j).setLikesCount(likesCount);
                                    videosThreeList.get(j).setLiked(isLiked);
                                    videosThreeList.get(j).setCommentsCount(commentsCount);
                                    videosThreeList.get(j).setFollowing(isFollowing);
                                }
                            }
                        }
                    }

                    videosThreeAdapter.updateItems(videosThreeList);
                    videosThreeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reads the keyword before the view exists, because bindViews and loadSearchResults both
     * depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchKeyword = getArguments().getString("searchKeyword");
        }
    }

    /**
     * Inflates the layout, binds and hides every section, then starts the search. Views must be
     * bound first because the parse callback writes into them. The request runs again each time
     * the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_explore_top, container, false);

        bindViews(view);

        // Prepares the UserPrefs singleton before loadSearchResults and the request task call
        // getInstance() on it.
        UserPrefs.init(getContext());
        loadSearchResults(searchKeyword);

        return view;
    }

    /**
     * Builds the endpoint from the stored secondary base and the explore path, then runs
     * SearchRequestTask if a network is available. Otherwise it only shows a toast, and every
     * section stays hidden.
     */
    private void loadSearchResults(String keyword) {
        String secondaryUrl = UserPrefs.getInstance().getSecondaryValue();
        String completeUrl = secondaryUrl + ApiConstants.exploreTopSearchResultsUrl;

        // If the secondary value is null, the concatenation above yields a URL that starts with
        // "null". TextUtils.isEmpty(null) is true, however, so that URL is always replaced by the
        // apiBaseUrl form.
        if (TextUtils.isEmpty(secondaryUrl)) {
            completeUrl = ApiConstants.apiBaseUrl + ApiConstants.exploreTopSearchResultsUrl;
        }

        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {

            // The argument order matters: doInBackground reads the URL from strings[0] and the
            // keyword from strings[1].
            new SearchRequestTask().execute(completeUrl, keyword);
        } else {
            ToastHelper.showAltToast(getContext().getApplicationContext());
        }
    }

    /**
     * Opens the feed player on the whole hashtag list at the tapped position. The result comes
     * back under requestCode201b, which is the branch that patches hashtagVideos.
     */
    @Override
    public void onHashtagItemClick(FeedNewsBeen feedNewsBeen, int position) {

        Intent intent = new Intent(getActivity(), VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_SEARCHES");
        // Passes the field list itself, so the position refers to hashtagVideos as it stands at
        // tap time.
        intent.putExtra("mylist", hashtagVideos);
        intent.putExtra("Key_Position", position);
        intent.putExtra("Key_keyword", "");
        intent.putExtra("index", "");
        intent.putExtra("CameFromExploreVideosTopHash", "True");
        // Started through the host activity rather than this fragment, with the code that
        // onActivityResult checks.
        getActivity().startActivityForResult(intent, ApiConstants.requestCode201b);
    }

    @Override
    public void onVideoItemClick(FeedNewsBeen feedNewsBeen, int position) {

    }

    /**
     * Splits videos into chunks of at most 4, one chunk per two-column grid. For example, 10
     * videos become slices of 4, 4 and 2. 6 videos give 4 and 2 with grid three hidden. 3 videos
     * fill only grid one. An empty list hides grids one and two.
     */
    private void showVideoGrids() {

        // The inner ranges 1–4, 5–8 and above 8 cover every non-zero size, so exactly one branch
        // runs.
        if (videos.size() != 0) {
            if (videos.size() > 0 && videos.size() <= 4) {

                // A new list and a new adapter are built on each parse, so an adapter from an
                // earlier search never shares the new slice.
                videosOneList = new ArrayList<>();
                videosOneAdapter = null;

                for (int i = 0; i < videos.size(); i++) {
                    videosOneList.add(videos.get(i));
                }

                videosOneAdapter = new VideoFeedAdapter2(getActivity(), videosOneList, this, 1);
                videosOneRecycler.setAdapter(videosOneAdapter);
                // The grid has two columns, so a 4-item slice renders as two rows.
                GridLayoutManager videosOneLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                videosOneRecycler.setLayoutManager(videosOneLayoutManager);
                videosOneRecycler.setVisibility(View.VISIBLE);
                videosOneLayout.setVisibility(View.VISIBLE);

                // With at most four videos, the later grids are hidden. The third grid's layout is
                // hidden by the trailing statement after the branches.
                videosTwoRecycler.setVisibility(View.GONE);
                videosThreeRecycler.setVisibility(View.GONE);
                videosTwoLayout.setVisibility(View.GONE);
            } else if (videos.size() > 4 && videos.size() <= 8) {
                videosOneList = new ArrayList<>();
                videosOneAdapter = null;

                // The slice is fixed at the first four items, so the second grid gets indices 4 up
                // to size − 1. For example, 7 videos give a second slice of 3.
                for (int i = 0; i < 4; i++) {
                    videosOneList.add(videos.get(i));
                }

                videosOneAdapter = new VideoFeedAdapter2(getActivity(), videosOneList, this, 1);
                videosOneRecycler.setAdapter(videosOneAdapter);
                GridLayoutManager videosOneLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                videosOneRecycler.setLayoutManager(videosOneLayoutManager);
                videosOneRecycler.setVisibility(View.VISIBLE);
                videosOneLayout.setVisibility(View.VISIBLE);

                videosTwoList = new ArrayList<>();
                videosTwoAdapter = null;

                for (int i = 4; i < videos.size(); i++) {
                    videosTwoList.add(videos.get(i));
                }

                videosTwoAdapter = new VideoFeedAdapter2(getActivity(), videosTwoList, this, 2);
                videosTwoRecycler.setAdapter(videosTwoAdapter);
                GridLayoutManager videosTwoLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                videosTwoRecycler.setLayoutManager(videosTwoLayoutManager);
                videosTwoRecycler.setVisibility(View.VISIBLE);
                videosTwoLayout.setVisibility(View.VISIBLE);

                // Only the recycler is hidden here. The trailing statement after the branches
                // hides the third grid's layout.
                videosThreeRecycler.setVisibility(View.GONE);
            } else if (videos.size() > 8) {
                videosOneList = new ArrayList<>();
                videosOneAdapter = null;

                for (int i = 0; i < 4; i++) {
                    videosOneList.add(videos.get(i));
                }

                videosOneAdapter = new VideoFeedAdapter2(getActivity(), videosOneList, this, 1);
                videosOneRecycler.setAdapter(videosOneAdapter);
                GridLayoutManager videosOneLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                videosOneRecycler.setLayoutManager(videosOneLayoutManager);
                videosOneRecycler.setVisibility(View.VISIBLE);
                videosOneLayout.setVisibility(View.VISIBLE);

                videosTwoList = new ArrayList<>();
                videosTwoAdapter = null;

                // With more than eight videos, the middle slice is exactly indices 4 to 7, and
                // everything from index 8 goes to grid three.
                for (int i = 4; i < 8; i++) {
                    videosTwoList.add(videos.get(i));
                }

                videosTwoAdapter = new VideoFeedAdapter2(getActivity(), videosTwoList, this, 2);
                videosTwoRecycler.setAdapter(videosTwoAdapter);
                GridLayoutManager videosTwoLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                videosTwoRecycler.setLayoutManager(videosTwoLayoutManager);
                videosTwoRecycler.setVisibility(View.VISIBLE);
                videosTwoLayout.setVisibility(View.VISIBLE);

                videosThreeList = new ArrayList<>();
                videosThreeAdapter = null;

                for (int i = 8; i < videos.size(); i++) {
                    videosThreeList.add(videos.get(i));
                }

                videosThreeAdapter = new VideoFeedAdapter2(getActivity(), videosThreeList, this, 3);
                videosThreeRecycler.setAdapter(videosThreeAdapter);
                GridLayoutManager videosThreeLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                videosThreeRecycler.setLayoutManager(videosThreeLayoutManager);
                videosThreeRecycler.setVisibility(View.VISIBLE);
                videosThreeLayout.setVisibility(View.VISIBLE);
                // Returns early so the trailing statement does not hide the third grid's layout
                // that was just shown.
                return;
            }
        } else {
            // With no videos, grids one and two are hidden here and grid three below, so no empty
            // grid header remains.
            videosOneRecycler.setVisibility(View.GONE);
            videosTwoRecycler.setVisibility(View.GONE);
            videosThreeRecycler.setVisibility(View.GONE);
            videosOneLayout.setVisibility(View.GONE);
            videosTwoLayout.setVisibility(View.GONE);
        }

        // Reached in every case except the over-eight branch, keeping the third grid's container
        // hidden whenever it has no slice.
        videosThreeLayout.setVisibility(View.GONE);
    }

    /**
     * Parses the search reply and renders the sections in a fixed order: hashtag, videos,
     * accounts, users, then sounds. Any exception, including a missing key in any item, stops the
     * parse, shows the default toast and leaves the sections already rendered as they are. It is
     * also called with null when the request failed.
     */
    public void parseSearchResponse(String result) {
        try {
            // A null or empty reply, for example when doInBackground returned null, goes straight
            // to the default toast.
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("status")) {
                    String statusString = jsonObject.getString("status");
                    // Only the exact, case-sensitive status "success" proceeds. Any other status
                    // shows the server's "message" in a dialog. getString throws if "message" is
                    // missing, which ends in the catch.
                    if (!TextUtils.isEmpty(statusString) && statusString.equals("success") && !statusString.equals("null")) {
                        // Compares the string form of "data", so a JSON null or the text "null"
                        // both lead to the no-records view and a message dialog.
                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {

                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            JSONObject topObject = dataObject.getJSONObject("top_trending_hash_tag");

                            // The hashtag section is rendered only when the Id lacks the all-zero
                            // prefix and hash_tag is not the string "null". Otherwise both hashtag
                            // views are hidden.
                            if (!topObject.getString("Id").startsWith("000000") && !topObject.getString("hash_tag").equalsIgnoreCase("null")) {
                                // The count is shown exactly as the server sent it, followed by
                                // the localized views label.
                                hashtagViewsCountText.setText(topObject.getString("videos_views_count") + " " + getResources().getString(R.string.views));
                                JSONArray hashtagContentArray = topObject.getJSONArray("list_content");
                                hashtagVideos = new ArrayList<>();
                                hashtagAdapter = null;

                                // An empty "list_content" leaves hashtagVideos empty, and
                                // showHashtagVideos then hides the section.
                                if (hashtagContentArray.length() != 0) {

                                    for (int i = 0; i < hashtagContentArray.length(); i++) {
                                        JSONObject topHashtagObject = hashtagContentArray.getJSONObject(i);

                                        // Every field is read with a strict getter, so a missing
                                        // key or a wrong type in any one item throws JSONException
                                        // and aborts the whole parse. The literal true and false
                                        // arguments are the same for every item.
                                        FeedNewsBeen hashtagContentBeen = new FeedNewsBeen(topHashtagObject.getString("title"), topHashtagObject.getString("hash_tags"), topHashtagObject.getString("sound_name"), topHashtagObject.getString("sound_id"), topHashtagObject.getString("original_sound_id"), topHashtagObject.getString("sound_type"), topHashtagObject.getString("posted_by"), topHashtagObject.getBoolean("allow_comments"), true, topHashtagObject.getInt("likes_count"), topHashtagObject.getString("views_count"), topHashtagObject.getInt("shares_count"), topHashtagObject.getInt("comments_count"), topHashtagObject.getString("user_pic"), topHashtagObject.getString("video_file"), topHashtagObject.getString("content_unique_id"), topHashtagObject.getString("dynamic_link"), topHashtagObject.getString("language"), topHashtagObject.getString("categories"), topHashtagObject.getBoolean("is_liked"), topHashtagObject.getBoolean("is_following"), topHashtagObject.getString("creator_id"), topHashtagObject.getString("thumb_image"), false, false, topHashtagObject.getString("dynamic_link"), topHashtagObject.getString("video_file"), false, topHashtagObject.getBoolean("user_verified"), topHashtagObject.getBoolean("allow_video"));

                                        hashtagVideos.add(hashtagContentBeen);
                                    }
                                }

                                // Uses the list just built. The old adapter was dropped above so
                                // it cannot keep drawing the previous search.
                                showHashtagVideos();
                            } else {
                                hashtagSectionLayout.setVisibility(View.GONE);
                                hashtagRecycler.setVisibility(View.GONE);
                            }

                            // Reset on every successful parse. Unlike the hashtag list, videos
                            // never carries over results from a previous search.
                            videos = new ArrayList<>();
                            JSONArray videosArray = dataObject.getJSONArray("list_videos");
                            if (videosArray.length() != 0) {

                                for (int i = 0; i < videosArray.length(); i++) {
                                    JSONObject videoObject = videosArray.getJSONObject(i);

                                    // Built with the same constructor shape as the hashtag items,
                                    // so both kinds can go to VideosFeedActivity as one list type.
                                    FeedNewsBeen videoBeen = new FeedNewsBeen(videoObject.getString("title"), videoObject.getString("hash_tags"), videoObject.getString("sound_name"), videoObject.getString("sound_id"), videoObject.getString("original_sound_id"), videoObject.getString("sound_type"), videoObject.getString("posted_by"), videoObject.getBoolean("allow_comments"), true, videoObject.getInt("likes_count"), videoObject.getString("views_count"), videoObject.getInt("shares_count"), videoObject.getInt("comments_count"), videoObject.getString("user_pic"), videoObject.getString("video_file"), videoObject.getString("content_unique_id"), videoObject.getString("dynamic_link"), videoObject.getString("language"), videoObject.getString("categories"), videoObject.getBoolean("is_liked"), videoObject.getBoolean("is_following"), videoObject.getString("creator_id"), videoObject.getString("thumb_image"), false, false, videoObject.getString("dynamic_link"), videoObject.getString("video_file"), false, videoObject.getBoolean("user_verified"), videoObject.getBoolean("allow_video"));

                                    videos.add(videoBeen);
                                }
                            }

                            // Must run after videos is filled and before showSounds, which reads
                            // videosTwoList to decide whether the third grid is hidden.
                            showVideoGrids();


                            accountsList = new ArrayList<>();
                            accountsAdapter = null;
                            JSONArray accountsArray = dataObject.getJSONArray("list_accounts");
                            if (accountsArray.length() != 0) {
                                for (int i = 0; i < accountsArray.length(); i++) {
                                    JSONObject accountsObject = accountsArray.getJSONObject(i);
                                    // Each account takes its follow state from the server's
                                    // "is_following". onAccountClick later sends this state with
                                    // the follow request.
                                    AccountsExploreSearchModel model = new AccountsExploreSearchModel(accountsObject.getString("user_id"), accountsObject.getString("user_name"), accountsObject.getString("full_name"), accountsObject.getString("user_pic"), accountsObject.getBoolean("is_verified"), accountsObject.getBoolean("is_following"));

                                    accountsList.add(model);
                                }
                            }

                            // Renders the accounts section before the users and sounds lists are
                            // rebuilt. Those lists may still hold values from a previous search
                            // until their own reset runs.
                            showAccounts();

                            usersList = new ArrayList<>();
                            usersAdapter = null;
                            JSONArray usersArray = dataObject.getJSONArray("list_users");
                            if (usersArray.length() != 0) {
                                for (int i = 0; i < usersArray.length(); i++) {
                                    JSONObject usersObject = usersArray.getJSONObject(i);
                                    // Followers and posts stay strings as sent, and they are not
                                    // converted to numbers.
                                    UserExploreSearchModel model = new UserExploreSearchModel(usersObject.getString("user_id"), usersObject.getString("user_name"), usersObject.getString("full_name"), usersObject.getString("user_pic"), usersObject.getString("user_followers"), usersObject.getString("user_posts"), usersObject.getBoolean("is_verified"));

                                    usersList.add(model);
                                }
                            }

                            // Renders the users section; an empty list hides it.
                            showUsers();

                            soundsList = new ArrayList<>();
                            soundsAdapter = null;
                            JSONArray soundsArray = dataObject.getJSONArray("list_sounds");
                            if (soundsArray.length() != 0) {
                                for (int i = 0; i < soundsArray.length(); i++) {
                                    JSONObject soundsObject = soundsArray.getJSONObject(i);
                                    // Only duration_in_secs is read as an int, so a non-numeric
                                    // duration aborts the parse.
                                    SoundExploreSearchModel model = new SoundExploreSearchModel(soundsObject.getString("sound_id"), soundsObject.getString("sound_title"), soundsObject.getString("playlist_name"), soundsObject.getString("sound_thumb"), soundsObject.getInt("duration_in_secs"), soundsObject.getString("content_count"), soundsObject.getString("audio_file"));

                                    soundsList.add(model);
                                }
                            }

                            // Must be called last, because besides rendering sounds it decides the
                            // no-records view from the sizes of all five lists.
                            showSounds();

                        } else {

                            // Replaces the whole results area with the no-records view before
                            // showing the server message.
                            noRecordsLayout.setVisibility(View.VISIBLE);
                            totalLayout.setVisibility(View.GONE);

                            AlertDialogHelper.showMessageDialog(getContext(), jsonObject.getString("message"));
                        }
                    } else {
                        AlertDialogHelper.showMessageDialog(getContext(), jsonObject.getString("message"));
                    }
                } else {
                    // A reply without a "status" key is treated like a failed request.
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        } catch (Exception e) {
            // Also catches Fragment.getResources and getContext failures, which occur if the
            // fragment is no longer attached when the reply arrives.
            e.printStackTrace();
            if (getContext() != null)
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
    }

    /**
     * Shows users in a vertical list when any were parsed and hides both the header and the
     * recycler otherwise. A new adapter is built for every parse.
     */
    private void showUsers() {

        if (usersList != null && usersList.size() > 0) {
            usersAdapter = new UsersAdapter(getActivity(), usersList, this);
            usersRecycler.setAdapter(usersAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            usersRecycler.setLayoutManager(linearLayoutManager);
            usersRecycler.setVisibility(View.VISIBLE);
            usersLayout.setVisibility(View.VISIBLE);
        } else {
            usersLayout.setVisibility(View.GONE);
            usersRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the hashtag videos in a horizontal strip. An empty or null list hides the section's
     * container and its recycler together.
     */
    private void showHashtagVideos() {
        if (hashtagVideos != null && hashtagVideos.size() > 0) {
            hashtagAdapter = new HashtagVideosAdapter(getActivity(), hashtagVideos, this);
            hashtagRecycler.setAdapter(hashtagAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hashtagRecycler.setLayoutManager(linearLayoutManager);
            hashtagRecycler.setVisibility(View.VISIBLE);
            hashtagSectionLayout.setVisibility(View.VISIBLE);
        } else {
            hashtagSectionLayout.setVisibility(View.GONE);
            hashtagRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Shows accounts in a horizontal strip. The adapter stored here is the one
     * handleFollowResponse later notifies.
     */
    private void showAccounts() {
        if (accountsList != null && accountsList.size() > 0) {
            accountsAdapter = new AccountsAdapter(getActivity(), accountsList, this);
            accountsRecycler.setAdapter(accountsAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            accountsRecycler.setLayoutManager(linearLayoutManager);
            accountsRecycler.setVisibility(View.VISIBLE);
            accountsLayout.setVisibility(View.VISIBLE);
        } else {
            accountsLayout.setVisibility(View.GONE);
            accountsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Renders sounds in a vertical list, then applies cross-section visibility rules based on the
     * sizes of all lists. Hence it runs last in parseSearchResponse.
     */
    private void showSounds() {
        if (soundsList != null && soundsList.size() > 0) {
            soundsAdapter = new SoundSearchAdapter(getActivity(), soundsList, this);
            soundsRecycler.setAdapter(soundsAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            soundsRecycler.setLayoutManager(linearLayoutManager);
            soundsRecycler.setVisibility(View.VISIBLE);
            soundsLayout.setVisibility(View.VISIBLE);
        } else {
            soundsLayout.setVisibility(View.GONE);
            soundsRecycler.setVisibility(View.GONE);
        }

        // With no accounts, the second video grid is hidden even if showVideoGrids filled it. For
        // example, 6 videos and no accounts leave only grid one visible.
        if (accountsList.size() == 0) {
            videosTwoLayout.setVisibility(View.GONE);
            videosTwoRecycler.setVisibility(View.GONE);
        }

        // Hides the third grid only when users and sounds are both empty while grid two has items
        // and accounts exist. videosTwoList may still hold an earlier slice, because
        // showVideoGrids only rebuilds it for more than four videos.
        if (usersList.size() == 0 && soundsList.size() == 0 && videosTwoList.size() > 0 && accountsList.size() != 0) {
            videosThreeLayout.setVisibility(View.GONE);
            videosThreeRecycler.setVisibility(View.GONE);
        }

        // Only when all five lists are empty is the results area swapped for the no-records view.
        // A single non-empty list keeps totalLayout shown.
        if (hashtagVideos.size() == 0 && accountsList.size() == 0 && videos.size() == 0 && usersList.size() == 0 && soundsList.size() == 0) {

            noRecordsLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view, wires the three see-more texts to onClick and hides all sections. This
     * way, only sections filled by a later parse become visible.
     */
    private void bindViews(View v) {

        seeMoreHashtagsText = (TextView) v.findViewById(R.id.tvSeeMoreHashtagsFragmentExploreTop);
        seeMoreSoundsText = (TextView) v.findViewById(R.id.tvSeeMoreSoundsFragmentExploreTop);
        seeMoreUsersText = (TextView) v.findViewById(R.id.tvSeeMoreUsersFragmentExploreTop);

        // All three share one listener, and onClick tells them apart by view id.
        seeMoreUsersText.setOnClickListener(this);
        seeMoreSoundsText.setOnClickListener(this);
        seeMoreHashtagsText.setOnClickListener(this);

        hashtagViewsCountText = (TextView) v.findViewById(R.id.tvHashtagViewsCountFragmentExploreTop);
        hashTitleText = (TextView) v.findViewById(R.id.tvHashTitleFragmentExploreTop);
        // Shows the keyword as the hashtag title and as the accounts title prefix, for example
        // "cats" followed by the localized accounts label. A null keyword is shown as "null" in
        // the accounts title.
        hashTitleText.setText(searchKeyword);
        accountsTitleText = (TextView) v.findViewById(R.id.tvAccountsTitleFragmentExploreTop);
        accountsTitleText.setText(searchKeyword + " " + getResources().getString(R.string.accounts));

        noRecordsLayout = (LinearLayout) v.findViewById(R.id.llNoRecordsFragmentExploreSearchTop);
        totalLayout = (LinearLayout) v.findViewById(R.id.llTotalLayoutFragmentExploreTop);
        hashtagSectionLayout = (LinearLayout) v.findViewById(R.id.llTopHashFragmentExploreTop);
        videosOneLayout = (LinearLayout) v.findViewById(R.id.llVideosOneFragmentExploreTop);
        videosTwoLayout = (LinearLayout) v.findViewById(R.id.llVideosTwoFragmentExploreTop);
        videosThreeLayout = (LinearLayout) v.findViewById(R.id.llVideosThreeFragmentExploreTop);
        accountsLayout = (LinearLayout) v.findViewById(R.id.llAccountFragmentExploreTop);
        usersLayout = (LinearLayout) v.findViewById(R.id.llUsersFragmentExploreTop);
        soundsLayout = (LinearLayout) v.findViewById(R.id.llSoundsFragmentExploreTop);
        hashtagRecycler = (RecyclerView) v.findViewById(R.id.recyclerViewHashtagSectionFragmentExploreTop);
        videosOneRecycler = (RecyclerView) v.findViewById(R.id.recyclerViewVideosOneFragmentExploreTop);
        accountsRecycler = (RecyclerView) v.findViewById(R.id.recyclerViewAccountsSectionFragmentExploreTop);
        videosTwoRecycler = (RecyclerView) v.findViewById(R.id.recyclerViewVideosTwoFragmentExploreTop);
        usersRecycler = (RecyclerView) v.findViewById(R.id.recyclerViewUsersFragmentExploreTop);
        soundsRecycler = (RecyclerView) v.findViewById(R.id.recyclerViewSoundsFragmentExploreTop);
        videosThreeRecycler = (RecyclerView) v.findViewById(R.id.recyclerViewVideosThreeFragmentExploreTop);

        // Everything starts hidden, so a failed request or no network leaves the screen without
        // empty headers.
        hashtagSectionLayout.setVisibility(View.GONE);
        videosOneLayout.setVisibility(View.GONE);
        videosTwoLayout.setVisibility(View.GONE);
        videosThreeLayout.setVisibility(View.GONE);
        accountsLayout.setVisibility(View.GONE);
        usersLayout.setVisibility(View.GONE);
        soundsLayout.setVisibility(View.GONE);
        hashtagRecycler.setVisibility(View.GONE);
        videosOneRecycler.setVisibility(View.GONE);
        videosTwoRecycler.setVisibility(View.GONE);
        videosThreeRecycler.setVisibility(View.GONE);
        accountsRecycler.setVisibility(View.GONE);
        usersRecycler.setVisibility(View.GONE);
        soundsRecycler.setVisibility(View.GONE);
    }

    /**
     * Opens the feed player on the first grid slice. The position is relative to that slice, which
     * is also the list sent.
     */
    @Override
    public void onVideosOneClick(FeedNewsBeen feedNewsBeen, int position) {
        Intent intent = new Intent(getActivity(), VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_SEARCHES");
        intent.putExtra("mylist", videosOneList);
        intent.putExtra("Key_Position", position);
        intent.putExtra("Key_keyword", "");
        intent.putExtra("index", "");
        intent.putExtra("CameFromExploreVideosOne", "True");
        // Its result returns under requestCode301, the branch that patches videosOneList.
        getActivity().startActivityForResult(intent, ApiConstants.requestCode301);
    }

    /**
     * Sends a follow request only for a logged-in user. Otherwise it opens the sign-up popup, and
     * no request is made.
     */
    @Override
    public void onAccountClick(AccountsExploreSearchModel accountsExploreSearchModel) {
        // Re-initialised here because the tap can arrive long after onCreateView.
        UserPrefs.init(getActivity());
        if (UserPrefs.getInstance().isLoggedIn()) {
            requestFollowChange(accountsExploreSearchModel.getUserId(), accountsExploreSearchModel.isFollowing(), accountsExploreSearchModel.getUserName());
        } else {
            startActivity(new Intent(getActivity(), SignUpPopupActivity.class));
        }
    }

    /**
     * Sends the account's current follow state, not a toggled one. FollowRequestTask puts it
     * unchanged into the request body and into the event log.
     */
    private void requestFollowChange(String userId, boolean isFollowing, String userName) {
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {

            // The follow state travels as the string from String.valueOf. Boolean.valueOf turns it
            // back into true only for "true", ignoring case.
            new FollowRequestTask().execute(ApiConstants.followUserUrl, userId, String.valueOf(isFollowing), userName);
        } else {
            ToastHelper.showAltToast(getContext().getApplicationContext());
        }
    }

    /**
     * Opens the second grid slice. The position counts from the slice start, so its first item is
     * overall video 4.
     */
    @Override
    public void onVideosTwoClick(FeedNewsBeen feedNewsBeen, int position) {
        Intent intent = new Intent(getActivity(), VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_SEARCHES");
        intent.putExtra("mylist", videosTwoList);
        intent.putExtra("Key_Position", position);
        intent.putExtra("Key_keyword", "");
        intent.putExtra("index", "");
        intent.putExtra("CameFromExploreVideosTwo", "True");
        // Its result returns under requestCode401, which patches videosTwoList.
        getActivity().startActivityForResult(intent, ApiConstants.requestCode401);
    }

    /**
     * Opens the third grid slice, which holds every video from overall index 8. Its result returns
     * under requestCode501.
     */
    @Override
    public void onVideosThreeClick(FeedNewsBeen feedNewsBeen, int position) {
        Intent intent = new Intent(getActivity(), VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_SEARCHES");
        intent.putExtra("mylist", videosThreeList);
        intent.putExtra("Key_Position", position);
        intent.putExtra("Key_keyword", "");
        intent.putExtra("index", "");
        intent.putExtra("CameFromExploreVideosThree", "True");
        getActivity().startActivityForResult(intent, ApiConstants.requestCode501);
    }

    @Override
    public void onUserClick(UserExploreSearchModel userExploreSearchModel) {
    }

    @Override
    public void onSoundClick(SoundExploreSearchModel soundExploreSearchModel) {
    }

    /**
     * Maps each see-more text to a page number for ExploreFragment.setPage. Users map to 2, sounds
     * to 3 and hashtags to 4.
     */
    @Override
    public void onClick(View view) {

        // The starting 0 is never passed on, because unmatched ids return in the default case.
        int page = 0;

        switch (view.getId()) {
            case R.id.tvSeeMoreUsersFragmentExploreTop:
                page = 2;
                break;

            case R.id.tvSeeMoreSoundsFragmentExploreTop:
                page = 3;
                break;

            case R.id.tvSeeMoreHashtagsFragmentExploreTop:
                page = 4;
                break;

            // Clicks from any other view return without changing the page.
            default:
                return;
        }

        ExploreFragment.setPage(page);

    }

    /**
     * Runs the search POST off the main thread and hands the raw reply to parseSearchResponse on
     * the main thread. A progress dialog covers the request for its whole duration.
     */
    private class SearchRequestTask extends AsyncTask<String, String, String> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute on both the normal and the
         * exception path.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the fragment's context, so the task must be started while the fragment is
            // attached.
            progressDialog = ProgressDialog.show(getContext(), "", Messages.PleaseWait);
        }

        /**
         * Expects the URL in strings[0] and the keyword in strings[1]. It returns the body text,
         * or null when the entity is missing or any step throws.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                HttpPost post = new HttpPost(strings[0]);
                JSONObject jsonObject = new JSONObject();

                // The body carries user id, device id, access token and the keyword, as a JSON
                // object.
                jsonObject.put(ApiConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonObject.put(ApiConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                jsonObject.put(ApiConstants.keywordKey, strings[1]);

                // The JSON is encoded as UTF-8, so non-ASCII keywords reach the server intact.
                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                post.setHeader(ApiConstants.authorizationHeader, HeaderUtils.getHeaderValue());
                se.setContentType(ApiConstants.jsonContentType);
                post.setEntity(se);
                post.setHeader(ApiConstants.methodKey, ApiConstants.postMethod);

                // The client is chosen per URL by HttpUtils. The call goes through
                // FirebasePerfHttpClient, which runs the request and records it as a performance
                // trace.
                HttpClient client = HttpUtils.getHttpClient(getContext().getApplicationContext(), strings[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(client, post);
                HttpEntity entity = response.getEntity();

                // The stream is closed only on the success path. Exceptions are printed and end
                // with a null return.
                if (entity != null) {
                    InputStream inputStream = entity.getContent();
                    String result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return result;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null is returned after a null entity or a caught exception. parseSearchResponse then
            // shows the default toast.
            return null;
        }

        /**
         * Dismisses the dialog before parsing, so a dialog shown by the parse is not covered. If
         * dismiss or the parse throws, the dialog is dismissed again and the default toast is
         * shown.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                progressDialog.dismiss();
                parseSearchResponse(s);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                if (getContext() != null)
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }
    }

    /**
     * Sends one follow request for a chosen account, then passes the reply to
     * handleFollowResponse. It records the account id and flag it sent so the callback can log
     * them.
     */
    private class FollowRequestTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground completes.
         */
        String userId;
        String followFlag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "", Messages.PleaseWait);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                HttpPost post = new HttpPost(strings[0]);
                JSONObject jsonObject = new JSONObject();

                // Reads the user id from strings[1] and the flag from strings[2]. strings[0] is
                // the endpoint.
                userId = strings[1];
                followFlag = String.valueOf(strings[2]);

                jsonObject.put(ApiConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonObject.put(ApiConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                // Content id, language and categories are sent as empty strings, while the acting
                // user's name and full name come from UserPrefs.
                jsonObject.put(ApiConstants.contentUniqueIdKey, "");
                jsonObject.put(ApiConstants.creatorIdKey, strings[1]);
                // Sent as a JSON boolean: "true" becomes true and any other text becomes false.
                jsonObject.put(ApiConstants.followedKey, Boolean.valueOf(strings[2]));
                jsonObject.put(ApiConstants.languageParamKey, "");
                jsonObject.put(ApiConstants.categoriesKey, "");
                jsonObject.put(ApiConstants.userNameKey, UserPrefs.getInstance().getUsername());
                jsonObject.put(ApiConstants.fullNameKey, UserPrefs.getInstance().getFullName());


                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                post.setHeader(ApiConstants.authorizationHeader, HeaderUtils.getHeaderValue());
                se.setContentType(ApiConstants.jsonContentType);
                post.setEntity(se);
                post.setHeader(ApiConstants.methodKey, ApiConstants.postMethod);

                HttpClient client = HttpUtils.getHttpClient(getContext().getApplicationContext(), strings[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(client, post);
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    InputStream inputStream = entity.getContent();
                    String result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return result;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Dismisses the dialog, then interprets the reply. On an exception it dismisses again and
         * shows the default toast.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                progressDialog.dismiss();
                handleFollowResponse(s, userId, followFlag);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                if (getContext() != null)
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }
    }

    /**
     * Interprets the follow reply. On full success it logs a follow event and redraws the accounts
     * list. On any other status it redraws and shows the server message. A null reply, a missing
     * status or a parse error shows the default toast.
     */
    public void handleFollowResponse(String result, String followedUserId, String isFollowing) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.has("status")) {

                    String statusString = jsonObject.getString("status");

                    // Success requires both the status "success" and this exact message text. A
                    // success status with any other message takes the dialog branch.
                    if (!TextUtils.isEmpty(statusString) && statusString.equals("success") && !statusString.equals("null") && jsonObject.getString("message").equals("Record updated successfully")) {

                        // Logs the flag that was sent, parsed with Boolean.valueOf, together with
                        // the acting and the followed user ids.
                        EventLogger.userFollowed(getActivity(), UserPrefs.getInstance().getUserId(), followedUserId, Boolean.valueOf(isFollowing));

                        // Only redraws. No account model's follow flag is changed here, so the
                        // list shows whatever state its items already hold.
                        if (accountsAdapter != null)
                            accountsAdapter.notifyDataSetChanged();

                    } else {

                        // The same redraw happens on failure, before the server message is shown.
                        if (accountsAdapter != null)
                            accountsAdapter.notifyDataSetChanged();

                        // Uses getActivity() for the dialog, while the toasts use the application
                        // context.
                        AlertDialogHelper.showMessageDialog(getActivity(), jsonObject.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null)
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
    }
}
