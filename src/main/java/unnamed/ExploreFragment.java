/*
 * Drives an explore screen that shows trending hashtag sections, searches as the user types, and
 * opens a five-tab result pager for a picked result. On creation the views are bound, UserPrefs is
 * initialised and a TrendsTask posts to the trending endpoint. Its response is parsed into one
 * ExploreModel and rendered by TrendsAdapter. Each qualifying keystroke resets the paging flags
 * and starts a SearchTask, whose response fills searchResults for SearchResultsAdapter. The
 * isLoading and querySelected flags, shared by the watchers, tasks and click handlers, decide
 * whether a text change starts a search, resets state or is ignored. Picking a non-user result
 * stores it in selectedQuery before the tab fragments are built from it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.ExploreModel;
import com.cylelix.shortvideoapp.model.ExploreSearchModel;
import com.cylelix.shortvideoapp.model.ExploreSubSectionModel;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.ui.activity.HomeActivity;
import com.cylelix.shortvideoapp.ui.activity.MoreVideosActivity;
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;
import com.cylelix.shortvideoapp.utils.ToastHelper;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.DeviceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the explore UI and acts as the click listener for its header views, the trends adapter's
 * more-videos callback and the search adapter's item callback, so all three flows end up changing
 * the same fields. Only one of the trends, search results, tabs or no-records layouts is meant to
 * be visible at a time, and most handlers set all four explicitly.
 */
public class ExploreFragment extends Fragment implements View.OnClickListener, TrendsAdapter.TrendsClickListener, SearchResultsAdapter.SearchResultListener {

    /**
     * Bound from this fragment's own view in bindViews.
     */
    private EditText searchInput;
    /**
     * Static so that setPage can reach it without an instance; setPage reads it, and setupTabs
     * attaches a fresh adapter to it on each result pick.
     */
    private static ViewPager2 viewPager;
    private RecyclerView searchRecycler, trendsRecycler;
    private ProgressBar searchProgress, commonProgress;
    private SectionAdapter sectionAdapter;
    private TabLayoutMediator tabMediator;
    private TabLayout tabLayout;
    private ImageView adIcon;
    private TextView noDataText;
    private TrendsAdapter trendsAdapter;
    private SearchResultsAdapter searchAdapter;
    private LinearLayout trendsLayout, searchResultsLayout, tabsLayout, noRecordsLayout, editSearchLayout,
            closeSearchLayout, backLayout;
    /**
     * searchQuery is the text last sent to the server and is also logged when a search returns
     * nothing; selectedQuery is the title of the picked non-user result and is the query every tab
     * fragment is created with.
     */
    private String searchQuery = "", selectedQuery = "";
    /**
     * isLoading is true from a task's onPreExecute until its response is handled, and while it is
     * set typed text starts no search. querySelected is true while the box shows a picked result,
     * so the watcher ignores the setText that shows it. firstPage decides whether
     * showSearchResults builds a new adapter or refreshes the existing one.
     */
    private boolean querySelected, resetRequired, hasMorePages = true, firstPage = true, isLoading, searchStarted;
    private int nextPage, lastRequestedPage;
    /**
     * Rebuilt as an empty list before every new search and again when a successful response is
     * parsed, so each response replaces the previous results rather than adding to them.
     */
    private ArrayList<ExploreSearchModel> searchResults = new ArrayList<>();
    /**
     * After showTrends it holds exactly one ExploreModel, the "trends for you" group, and
     * onActivityResult reads index 0 of it.
     */
    private ArrayList<ExploreModel> trendsModels = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        // Views must be bound first, because loadTrends leads to a TrendsTask whose onPreExecute
        // uses commonProgress.
        bindViews(view);
        // UserPrefs is initialised before loadTrends, which reads the secondary server value and
        // credentials from UserPrefs.getInstance().
        UserPrefs.init(getContext());
        loadTrends();
        return view;
    }

    private void setupTabs() {

        // A new adapter is built on every call, so the tab fragments are created again with the
        // selectedQuery current at that moment.
        sectionAdapter = new SectionAdapter(getActivity());
        // The pager saves no state, so a view made again when the tab comes back does not hand the
        // pages of an earlier adapter to this one.
        viewPager.setSaveEnabled(false);
        viewPager.setAdapter(sectionAdapter);
        // Swiping between pages is turned off, so the pager changes page only through the tab
        // strip or setPage.
        viewPager.setUserInputEnabled(false);

        // The listener registered here has empty bodies for all three callbacks, so tab events
        // cause no extra work in this class.
        if (tabMediator != null)
            tabMediator.detach();
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // The callback receives each tab with its pager position, and positions 0 to 4 are matched
        // in order to the top, videos, users, sounds and hashtags strings, the same order
        // SectionAdapter uses to create its fragments. Any other position gets no string.
        tabMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(getResources().getString(R.string.top));
                } else if (position == 1) {
                    tab.setText(getResources().getString(R.string.videos));
                } else if (position == 2) {
                    tab.setText(getResources().getString(R.string.users));
                } else if (position == 3) {
                    tab.setText(getResources().getString(R.string.sounds));
                } else if (position == 4) {
                    tab.setText(getResources().getString(R.string.hashtags));
                }
            }
        });
        tabMediator.attach();
    }

    /**
     * Replaces every content layout with the no-records layout carrying the load-error text and
     * hides the common spinner. It is used only when the trends data parsed to null.
     */
    private void showError() {
        commonProgress.setVisibility(View.GONE);
        trendsLayout.setVisibility(View.GONE);
        searchResultsLayout.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.GONE);
        noDataText.setText(getResources().getString(R.string.error_loading_data));
        noRecordsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if no fragment view has bound the pager yet; otherwise it selects the page at
     * that index, 0 to 4.
     */
    public static void setPage(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    private void requestSearch(String query) {

        // A non-empty secondary value replaces apiBaseUrl as the host prefix; the path is the same
        // either way, so "" falls back to the default base URL.
        String searchServer = UserPrefs.getInstance().getSecondaryValue();

        String urlToSearch = TextUtils.isEmpty(searchServer) ?
                AppConstants.apiBaseUrl + AppConstants.exploreSearchPath :
                searchServer + AppConstants.exploreSearchPath;

        // When there is no connection only the alert is shown and no task starts, so isLoading
        // stays unchanged and the next keystroke can try again.
        if (NetworkUtils.isConnected(getActivity()))
            new SearchTask().execute(urlToSearch, query);
        else
            ToastHelper.showNoInternet(getActivity());
    }

    /**
     * Builds the trending-hashtags URL with the same host rule as requestSearch and starts the
     * trends task if the device is online.
     */
    private void loadTrends() {

        String searchServer = UserPrefs.getInstance().getSecondaryValue();

        String urlToSearch = TextUtils.isEmpty(searchServer) ?
                AppConstants.apiBaseUrl + AppConstants.getTrendingHashtagsPath :
                searchServer + AppConstants.getTrendingHashtagsPath;

        // The application context is used for both the connectivity check and the alert, unlike
        // requestSearch, which uses the activity.
        if (NetworkUtils.isConnected(getContext().getApplicationContext()))
            new TrendsTask().execute(urlToSearch);
        else
            ToastHelper.showNoInternet(getContext().getApplicationContext());
    }

    /**
     * Turns each element of the data array into an ExploreSubSectionModel holding its ID, hashtag,
     * description, view count, thumb and parsed videos. A missing or mistyped field on any section
     * makes the whole method return null, which handleTrendsResponse shows as the error layout.
     */
    private ArrayList<ExploreSubSectionModel> parseTrendSections(JSONArray trendsArray) {

        try {

            ArrayList<ExploreSubSectionModel> exploreSubSectionModelArrayList = new ArrayList<>();

            for (int i = 0; i < trendsArray.length(); i++) {

                JSONObject trendObject = trendsArray.getJSONObject(i);

                ArrayList<FeedNewsBeen> feedNewsBeenArrayList = new ArrayList<>();

                JSONArray videosArray = trendObject.getJSONArray("list_content");

                // parseFeedVideos catches its own errors and returns null, so a bad video entry
                // does not fail the section parse; that section is simply built with a null video
                // list.
                feedNewsBeenArrayList = parseFeedVideos(videosArray);

                ExploreSubSectionModel exploreSubSectionModel = new ExploreSubSectionModel(trendObject.getString("Id"),
                        trendObject.getString("hash_tag"), trendObject.getString("description"),
                        trendObject.getString("videos_views_count"), trendObject.getString("thumb"),
                        feedNewsBeenArrayList);

                exploreSubSectionModelArrayList.add(exploreSubSectionModel);
            }

            return exploreSubSectionModelArrayList;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one FeedNewsBeen per object in the array, reading every field with the strict
     * JSONObject getters. Any missing key or wrong type drops the whole list and returns null
     * rather than skipping the one bad entry.
     */
    private ArrayList<FeedNewsBeen> parseFeedVideos(JSONArray feedNewsArray) {

        try {

            if (feedNewsArray != null) {

                ArrayList<FeedNewsBeen> feedNewsBeenArrayList = new ArrayList<>();

                for (int i = 0; i < feedNewsArray.length(); i++) {

                    JSONObject newsObject = feedNewsArray.getJSONObject(i);

                    // The argument order must match the FeedNewsBeen constructor exactly.
                    // video_file is passed in three positions, and the literal true and false
                    // arguments are fixed for every video built here.
                    FeedNewsBeen newsBeen = new FeedNewsBeen(newsObject.getString("title"),
                            newsObject.getString("hash_tags"), newsObject.getString("sound_name"),
                            newsObject.getString("sound_id"), newsObject.getString("original_sound_id"),
                            newsObject.getString("sound_type"), newsObject.getString("posted_by"),
                            newsObject.getBoolean("allow_comments"),
                            true, newsObject.getInt("likes_count"),
                            newsObject.getString("views_count"),
                            newsObject.getInt("shares_count"),
                            newsObject.getInt("comments_count"),
                            newsObject.getString("user_pic"),
                            newsObject.getString("video_file"),
                            newsObject.getString("content_unique_id"),
                            newsObject.getString("dynamic_link"),
                            newsObject.getString("language"),
                            newsObject.getString("categories"),
                            newsObject.getBoolean("is_liked"),
                            newsObject.getBoolean("is_following"),
                            newsObject.getString("creator_id"),
                            newsObject.getString("thumb_image"),
                            false,
                            false,
                            newsObject.getString("video_file"),
                            newsObject.getString("video_file"),
                            false,
                            newsObject.getBoolean("user_verified"),
                            newsObject.getBoolean("allow_video"));

                    feedNewsBeenArrayList.add(newsBeen);
                }

                return feedNewsBeenArrayList;
            }

            // Reached only when the array argument is null; an empty array instead gives an empty
            // list.
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the single model in a new list and attaches a new adapter and layout manager on each
     * call, then shows only the trends layout.
     */
    private void showTrends(ExploreModel exploreModel) {

        trendsModels = new ArrayList<>(Arrays.asList(exploreModel));

        trendsAdapter = new TrendsAdapter(getContext(), trendsModels, this);
        trendsRecycler.setAdapter(trendsAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        trendsRecycler.setLayoutManager(layoutManager);
        trendsRecycler.setVisibility(View.VISIBLE);
        trendsLayout.setVisibility(View.VISIBLE);
        searchResultsLayout.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.GONE);
        noRecordsLayout.setVisibility(View.GONE);
    }

    /**
     * Expects a JSON object with status "success" and a data array. On success it shows the parsed
     * trends. A non-success status or a "null" data string shows the server's message. A missing
     * status, an empty response (including the null a failed TrendsTask returns) or any parse
     * exception shows the generic error alert.
     */
    public void handleTrendsResponse(String response) {

        try {

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    // The status must equal "success" exactly, with case counting, for the data to
                    // be read.
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        String dataToParse = String.valueOf(jsonObject.getString("data"));

                        // getString turns a JSON null into the text "null", so this test is what
                        // catches a data field that is present but null.
                        if (!dataToParse.equalsIgnoreCase("null")) {

                            ArrayList<ExploreSubSectionModel> subSectionModels = parseTrendSections(jsonObject.getJSONArray("data"));

                            if (subSectionModels != null) {

                                ExploreModel exploreModel = new ExploreModel("1",
                                        getResources().getString(R.string.trends_for_you), subSectionModels);
                                showTrends(exploreModel);

                            } else
                                showError();

                        } else
                            ToastHelper.showToast(getActivity(), jsonObject.getString("message"));
                    } else
                        ToastHelper.showToast(getActivity(), jsonObject.getString("message"));
                } else
                    ToastHelper.showError(getActivity());
            } else
                ToastHelper.showError(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getActivity());
        }

        // Cleared on every path, including the caught exception, so a failed trends load does not
        // leave the search watcher blocked.
        isLoading = false;
    }

    /**
     * Parses a search reply into ExploreSearchModel items and passes them to showSearchResults. An
     * empty array or a "null" data field is logged as a no-results search for searchQuery and
     * still goes through showSearchResults, which then shows the no-data text. isLoading is
     * cleared at the end, letting typing start the next search.
     */
    public void handleSearchResponse(String response) {

        try {

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        // The list and adapter are dropped before parsing, so a reply always
                        // replaces what the previous search showed, and showSearchResults is left
                        // to build a new adapter.
                        searchResults = null;
                        searchResults = new ArrayList<>();
                        searchAdapter = null;

                        String dataToParse = String.valueOf(jsonObject.getString("data"));

                        if (!dataToParse.equalsIgnoreCase("null")) {

                            JSONArray resultsArray = jsonObject.getJSONArray("data");

                            if (resultsArray.length() != 0) {

                                for (int i = 0; i < resultsArray.length(); i++) {

                                    JSONObject jsonObjectData = resultsArray.getJSONObject(i);

                                    // title fills both title arguments; onSearchItemClick later
                                    // uses the second one as the query for the tabs and for
                                    // analytics.
                                    ExploreSearchModel exploreSearchModel = new ExploreSearchModel(jsonObjectData.getString("element_id"),
                                            jsonObjectData.getString("title"), jsonObjectData.getString("title"),
                                            jsonObjectData.getString("user_pic"), jsonObjectData.getString("element_type"));

                                    searchResults.add(exploreSearchModel);
                                }

                                showSearchResults();
                            } else {
                                EventLogger.searchCylelixNoResults(getContext(), searchQuery);
                                showSearchResults();
                            }
                        } else {
                            EventLogger.searchCylelixNoResults(getContext(), searchQuery);
                            showSearchResults();
                        }
                    } else
                        ToastHelper.showToast(getContext(), jsonObject.getString("message"));
                } else
                    ToastHelper.showError(getActivity());
            } else
                ToastHelper.showError(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getActivity());
        }

        isLoading = false;
    }

    /**
     * On the first page an adapter is built only when there are results, and firstPage is cleared
     * either way. Later calls refresh an existing adapter or build one if it was dropped. Any
     * empty result set shows the no-data layout instead of the list.
     */
    private void showSearchResults() {

        if (firstPage) {

            firstPage = false;

            if (searchResults != null && searchResults.size() > 0) {

                searchAdapter = new SearchResultsAdapter(getContext(), searchResults, this);
                searchRecycler.setAdapter(searchAdapter);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                searchRecycler.setLayoutManager(layoutManager);

                trendsLayout.setVisibility(View.GONE);
                searchResultsLayout.setVisibility(View.VISIBLE);
                tabsLayout.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.GONE);

            } else {
                trendsLayout.setVisibility(View.GONE);
                searchResultsLayout.setVisibility(View.GONE);
                tabsLayout.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getResources().getString(R.string.no_data_found));
            }
        } else {

            // Reached when firstPage was already cleared before this response; since
            // handleSearchResponse nulls searchAdapter, a new adapter is normally built here too.
            if (searchResults != null && searchResults.size() > 0) {

                if (searchAdapter != null)
                    searchAdapter.notifyDataSetChanged();
                else {
                    searchAdapter = new SearchResultsAdapter(getContext(), searchResults, this);
                    searchRecycler.setAdapter(searchAdapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                    searchRecycler.setLayoutManager(layoutManager);
                }

                trendsLayout.setVisibility(View.GONE);
                searchResultsLayout.setVisibility(View.VISIBLE);
                tabsLayout.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.GONE);
            } else {
                trendsLayout.setVisibility(View.GONE);
                searchResultsLayout.setVisibility(View.GONE);
                tabsLayout.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getResources().getString(R.string.no_data_found));
            }
        }
    }

    /**
     * Looks up every view, attaches the listeners for typing, the keyboard action, header clicks
     * and list scrolling, and sets the starting visibility. Because searchInput's listeners read
     * fields such as isLoading and querySelected, the fields must be in a consistent state before
     * the user types.
     */
    private void bindViews(View view) {

        TextView adTitle = (TextView) view.findViewById(R.id.tvAdTitleFragmentExplore);
        TextView adSubTitle = (TextView) view.findViewById(R.id.tvAdSubTitleFragmentExplore);
        TextView adLink = (TextView) view.findViewById(R.id.tvAdLinkFragmentExplore);
        editSearchLayout = (LinearLayout) view.findViewById(R.id.llEditSearchFragmentExplore);
        closeSearchLayout = (LinearLayout) view.findViewById(R.id.llCloseSearchFragmentExplore);
        backLayout = (LinearLayout) view.findViewById(R.id.llBackLayoutFragmentExplore);
        adIcon = (ImageView) view.findViewById(R.id.ivSeeMenuAdFragmentExplore);
        noDataText = (TextView) view.findViewById(R.id.tvNoDataFoundFragmentExplore);
        trendsRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewTrendsFragmentExplore);
        searchRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewSearchResultsFragmentExplore);
        commonProgress = (ProgressBar) view.findViewById(R.id.progressBar_common);
        searchProgress = (ProgressBar) view.findViewById(R.id.progressBar_search);
        trendsLayout = (LinearLayout) view.findViewById(R.id.llTrendsForYouFragmentExplore);
        searchResultsLayout = (LinearLayout) view.findViewById(R.id.llSearchTotalLayoutFragmentExplore);
        tabsLayout = (LinearLayout) view.findViewById(R.id.llTabsLayoutFragmentExplore);
        noRecordsLayout = (LinearLayout) view.findViewById(R.id.llNoRecordsFragmentExplore);
        searchInput = (EditText) view.findViewById(R.id.etSearchFragmentExplore);

        // Clearing the box happens before the watcher is added, so it cannot start a search here.
        searchInput.setText("");
        // Mirrors the text watcher's logic for the search, done or Enter key. Returning true
        // consumes the key so the IME does not act on it further; any other action returns false.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                // A search starts only for non-empty text, when no request is in flight and when
                // the box is not showing a picked result, so pressing search while results load
                // does nothing.
                if (v.getText().length() > 0 && !isLoading && !querySelected) {

                    closeSearchLayout.setVisibility(View.VISIBLE);
                    searchQuery = String.valueOf(v.getText());
                    nextPage = 0;
                    lastRequestedPage = nextPage;
                    firstPage = true;
                    hasMorePages = true;
                    searchResults = null;
                    searchResults = new ArrayList<>();
                    searchAdapter = null;
                    resetRequired = true;
                    searchStarted = true;
                    trendsLayout.setVisibility(View.GONE);
                    searchResultsLayout.setVisibility(View.GONE);
                    tabsLayout.setVisibility(View.GONE);
                    noRecordsLayout.setVisibility(View.GONE);
                    backLayout.setVisibility(View.VISIBLE);

                    requestSearch(searchQuery);

                } else if (v.getText().toString().length() == 0 && searchStarted && querySelected) {

                    // Runs only when the box is empty after a picked result, and returns the
                    // paging and selection fields to their starting values with all content
                    // layouts hidden.
                    selectedQuery = "";
                    querySelected = false;
                    searchStarted = false;
                    resetRequired = false;
                    firstPage = true;
                    hasMorePages = true;
                    closeSearchLayout.setVisibility(View.GONE);
                    lastRequestedPage = nextPage = 0;
                    searchResults = null;
                    searchResults = new ArrayList<>();
                    searchAdapter = null;
                    trendsLayout.setVisibility(View.GONE);
                    searchResultsLayout.setVisibility(View.GONE);
                    tabsLayout.setVisibility(View.GONE);
                    noRecordsLayout.setVisibility(View.GONE);
                }

                return true;
            }

            return false;
        });

        editSearchLayout.setOnClickListener(this);
        closeSearchLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        backLayout.setVisibility(View.GONE);
        adIcon.setOnClickListener(this);

        searchRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (hasMorePages && !isLoading)
                        lastRequestedPage = nextPage;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Both spinners start hidden; the tasks show them in onPreExecute and hide them in
        // onPostExecute.
        commonProgress.setVisibility(View.GONE);
        searchProgress.setVisibility(View.GONE);

        // Every character typed starts a fresh search when allowed, so typing "cat" can request
        // "c", "ca" and "cat". Keystrokes made while a request is in flight are ignored, not
        // queued, so the final text may not be searched until the user types again or presses
        // search.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0 && !isLoading && !querySelected) {

                    closeSearchLayout.setVisibility(View.VISIBLE);
                    // Paging and result state are reset before the request, so showSearchResults
                    // treats the reply as a first page and builds a new adapter.
                    searchQuery = String.valueOf(s);
                    nextPage = 0;
                    lastRequestedPage = nextPage;
                    firstPage = true;
                    hasMorePages = true;
                    searchResults = null;
                    searchResults = new ArrayList<>();
                    searchAdapter = null;
                    resetRequired = true;
                    searchStarted = true;
                    trendsLayout.setVisibility(View.GONE);
                    searchResultsLayout.setVisibility(View.GONE);
                    tabsLayout.setVisibility(View.GONE);
                    noRecordsLayout.setVisibility(View.GONE);
                    backLayout.setVisibility(View.VISIBLE);

                    requestSearch(searchQuery);
                } else if (s.length() == 0 && searchStarted && querySelected) {
                    // Clears the picked result once the box is emptied after a selection, so the
                    // next typed text starts an ordinary search.
                    selectedQuery = "";
                    querySelected = false;
                    searchStarted = false;
                    resetRequired = false;
                    firstPage = true;
                    hasMorePages = true;
                    closeSearchLayout.setVisibility(View.GONE);
                    lastRequestedPage = nextPage = 0;
                    searchResults = null;
                    searchResults = new ArrayList<>();
                    searchAdapter = null;
                    trendsLayout.setVisibility(View.GONE);
                    searchResultsLayout.setVisibility(View.GONE);
                    tabsLayout.setVisibility(View.GONE);
                    noRecordsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The pager and tab strip are only looked up here; setupTabs wires them later when a
        // non-user result is picked.
        viewPager = (ViewPager2) view.findViewById(R.id.viewpagerFragmentExplore);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayoutFragmentExplore);
    }

    /**
     * Handles the edit, close and back buttons by their view IDs; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llEditSearchFragmentExplore:
                backLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.llCloseSearchFragmentExplore:
                // Emptying the box triggers the text watcher, which resets the search state only
                // when a picked result was showing; otherwise the results stay as they were.
                searchInput.setText("");
                // Turning focusability off drops the box's current focus, and re-enabling touch
                // focus lets the user tap back into it.
                searchInput.setFocusable(false);
                searchInput.setFocusableInTouchMode(true);
                break;

            case R.id.llBackLayoutFragmentExplore:
                // Returns to the trends view without reloading trends; the stored trends list and
                // adapter are shown again.
                trendsLayout.setVisibility(View.VISIBLE);
                searchResultsLayout.setVisibility(View.GONE);
                tabsLayout.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.GONE);
                closeSearchLayout.setVisibility(View.GONE);
                backLayout.setVisibility(View.GONE);
                // The selection is cleared before the text, so the watcher's empty-text branch,
                // which requires querySelected, does not run for this setText.
                selectedQuery = "";
                querySelected = false;
                searchInput.setText("");
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        if (getView() != null && viewPager == getView().findViewById(R.id.viewpagerFragmentExplore))
            viewPager = null;
        super.onDestroyView();
    }

    /**
     * Logs the click, then opens MoreVideosActivity with the section title as its only extra.
     */
    @Override
    public void onMoreVideosClick(ExploreModel exploreModel) {

        EventLogger.exploreMoreVideos(getContext(), exploreModel.getExploreTitle());

        Intent moreIntent = new Intent(getActivity(), MoreVideosActivity.class);
        // The title string, not an ID, is what goes under moreVideosIdKey.
        moreIntent.putExtra(AppConstants.moreVideosIdKey, exploreModel.getExploreTitle());
        getActivity().startActivity(moreIntent);
    }

    /**
     * Logs the click, then branches on the result type: a user opens a profile, and any other type
     * becomes the selected query for the tab pager.
     */
    @Override
    public void onSearchItemClick(ExploreSearchModel searchModel) {

        EventLogger.exploreSearchSelect(getContext(), searchModel.getTitleTwo());

        // The type is compared ignoring case, so "User" and "USER" also take the profile branch.
        if (searchModel.getType().equalsIgnoreCase("user")) {

            EventLogger.logProfileOpened(getContext(), UserPrefs.getInstance().getUserId(), searchModel.getId(), "Search");

            // A result with the signed-in user's own ID switches the home bottom navigation to the
            // account tab instead of opening a separate profile screen.
            if (searchModel.getId().equalsIgnoreCase(UserPrefs.getInstance().getUserId()))
                HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_account);
            else {

                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                intent.putExtra(AppConstants.profileIdKey, searchModel.getId());
                startActivity(intent);
            }
        } else {

            // The keyboard is hidden only if some view in the activity holds focus.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            selectedQuery = searchModel.getTitleTwo();
            // querySelected must be true before setText, because the text watcher fires on this
            // setText and would otherwise start a new search for the picked title.
            querySelected = true;
            searchInput.setText(selectedQuery);
            // Moves the cursor to the end of the inserted title.
            searchInput.setSelection(searchInput.getText().length());
            // setupTabs runs after selectedQuery is set, because the new SectionAdapter reads
            // selectedQuery when it creates each tab fragment.
            setupTabs();
            trendsLayout.setVisibility(View.GONE);
            searchResultsLayout.setVisibility(View.GONE);
            tabsLayout.setVisibility(View.VISIBLE);
            noRecordsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every return to the fragment shows the trends view and drops any search or selection on
     * screen, without reloading trends.
     */
    @Override
    public void onResume() {
        super.onResume();
        trendsLayout.setVisibility(View.VISIBLE);
        searchResultsLayout.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.GONE);
        noRecordsLayout.setVisibility(View.GONE);
        closeSearchLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        // As in the back handler, the selection is cleared before setText so the watcher's reset
        // branch does not run.
        selectedQuery = "";
        querySelected = false;
        searchInput.setText("");
    }

    /**
     * Applies like, follow and comment changes made on another screen to the cached trend videos,
     * then rebuilds the single trends model and refreshes the adapter. It acts only for
     * exploreRequestCode with RESULT_OK and non-null data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppConstants.exploreRequestCode) {

            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {

                    // Requires that trends loaded successfully, because it reads the first trends
                    // model.
                    ArrayList<ExploreSubSectionModel> exploreSubSectionModelArrayList =
                            trendsModels.get(0).getExploreSubSectionModelArrayList();

                    if (data.hasExtra("LikeUnLikeVideos")) {
                        // Without this extra the loop is skipped and the trends are just rebuilt
                        // and refreshed.
                        String str = data.getExtras().getString("LikeUnLikeVideos");
                        // Entries are comma-separated and each must have all five '=' fields. For
                        // "abc=12=true=false=3" the loop sets likes 12, liked true, following
                        // false and comments 3 on every video whose content ID is "abc".
                        String[] data1 = str.split(",");

                        // Each entry: contentId=likesCount=isLiked=isFollowing=commentsCount
                        for (int i = 0; i < data1.length; i++) {
                            // Each entry is split once per field. A non-numeric count or fewer
                            // than five fields throws, and the exception is not caught in this
                            // method.
                            String contentId = data1[i].split("=")[0];
                            int likesString = Integer.parseInt(data1[i].split("=")[1]);
                            boolean isLikedString = Boolean.parseBoolean(data1[i].split("=")[2]);
                            boolean isFollowingString = Boolean.parseBoolean(data1[i].split("=")[3]);
                            int commentsString = Integer.parseInt(data1[i].split("=")[4]);

                            // Every section is scanned and matches are not stopped at the first
                            // hit, so a video that appears in several sections is updated in all
                            // of them.
                            for (int j = 0; j < exploreSubSectionModelArrayList.size(); j++) {

                                ArrayList<FeedNewsBeen> feedNewsBeenArrayList =
                                        exploreSubSectionModelArrayList.get(j).getVideoBeanArrayList();

                                if (feedNewsBeenArrayList == null)
                                    continue;

                                for (int k = 0; k < feedNewsBeenArrayList.size(); k++) {

                                    // Content IDs are compared ignoring case.
                                    if (feedNewsBeenArrayList.get(k).getContentID().equalsIgnoreCase(contentId)) {
                                        feedNewsBeenArrayList.get(k).setLikesCount(likesString);
                                        feedNewsBeenArrayList.get(k).setLiked(isLikedString);
                                        feedNewsBeenArrayList.get(k).setCommentsCount(commentsString);
                                        feedNewsBeenArrayList.get(k).setFollowing(isFollowingString);
                                    }
                                }
                            }
                        }
                    }

                    // Wraps the same sub-section list, changed in place, in a new model so the
                    // adapter gets a new one-element list.
                    ExploreModel exploreModel = new ExploreModel("1",
                            getResources().getString(R.string.trends_for_you), exploreSubSectionModelArrayList);
                    trendsModels = new ArrayList<>(Arrays.asList(exploreModel));
                    trendsAdapter.setItems(trendsModels);
                    trendsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads trends off the main thread and hands the raw reply to handleTrendsResponse on the main
     * thread.
     */
    private class TrendsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the request runs, so text changes cannot start a
            // search until handleTrendsResponse clears it.
            isLoading = true;
            commonProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {

            try {

                // The first argument passed to execute is the full endpoint URL.
                HttpPost post = new HttpPost(urls[0]);

                // The body holds only the user ID, device ID and access token read from UserPrefs
                // and DeviceUtils.
                JSONObject body = new JSONObject();
                body.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                body.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                body.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

                // The JSON body is sent UTF-8 encoded, with the JSON content type set two lines
                // down.
                StringEntity se = new StringEntity(body.toString(), "UTF-8");
                String encodedCredentials = HeaderUtils.getAuthHeader();

                post.setHeader(AppConstants.authorizationHeader, encodedCredentials);
                se.setContentType(AppConstants.jsonContentType);
                post.setEntity(se);
                post.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                // The client is built for the specific URL, and the call goes through
                // FirebasePerfHttpClient so the request is timed by Firebase Performance.
                HttpClient client = HttpUtils.getHttpClient(getContext().getApplicationContext(), urls[0]);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(client, post);
                HttpEntity entity = httpResponse.getEntity();

                // The body is read to a string and the stream closed before returning; a reply
                // with no entity falls through to null.
                if (entity != null) {
                    InputStream in = entity.getContent();
                    String strResp = HttpUtils.readStream(in);
                    in.close();
                    return strResp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null on any failure or empty reply, which handleTrendsResponse treats as an error.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                // The spinner is hidden before parsing so it goes away even if handling throws.
                commonProgress.setVisibility(View.GONE);
                handleTrendsResponse(result);

            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showError(getActivity());
            }
        }
    }

    /**
     * Same request flow as TrendsTask with the keyword added to the body; the reply is handed to
     * handleSearchResponse.
     */
    private class SearchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            searchProgress.setVisibility(View.VISIBLE);
            // The close button is hidden while a search is in flight and shown again in
            // onPostExecute.
            closeSearchLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... urls) {

            try {

                HttpPost post = new HttpPost(urls[0]);

                JSONObject body = new JSONObject();
                body.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                body.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                body.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                // The second argument passed to execute is the search text.
                body.put(AppConstants.keywordKey, urls[1]);
                // The start index sent with every search is the fixed value 0.
                body.put(AppConstants.startIndexKey, 0);

                StringEntity se = new StringEntity(body.toString(), "UTF-8");
                String encodedCredentials = HeaderUtils.getAuthHeader();

                post.setHeader(AppConstants.authorizationHeader, encodedCredentials);
                se.setContentType(AppConstants.jsonContentType);
                post.setEntity(se);
                post.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                HttpClient client = HttpUtils.getHttpClient(getActivity(), urls[0]);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(client, post);
                HttpEntity entity = httpResponse.getEntity();

                if (entity != null) {
                    InputStream in = entity.getContent();
                    String strResp = HttpUtils.readStream(in);
                    in.close();
                    return strResp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                searchProgress.setVisibility(View.GONE);
                // Shown again before parsing, so the close button comes back even if handling
                // throws.
                closeSearchLayout.setVisibility(View.VISIBLE);
                handleSearchResponse(result);

            } catch (Exception e) {
                e.printStackTrace();
                // isLoading is cleared here too, because an exception before handleSearchResponse
                // finishes would skip its own reset and block further searches.
                isLoading = false;
                ToastHelper.showError(getActivity());
            }
        }
    }

    /**
     * Supplies the five result tabs, each created with the selectedQuery current when the pager
     * asks for that position.
     */
    public class SectionAdapter extends FragmentStateAdapter {

        /**
         * Records each created fragment by position; a position created again replaces its earlier
         * entry.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        public SectionAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            Fragment fragment;

            // Positions 0 to 3 map to top, videos, users and sounds; any other position, in
            // practice 4, gets the hashtags fragment, matching the tab strings.
            if (position == 0)
                fragment = ExploreTopFragment.newInstance(selectedQuery);
            else if (position == 1)
                fragment = ExploreSearchVideosFragment.newInstance(selectedQuery);
            else if (position == 2)
                fragment = SearchUsersFragment.newInstance(selectedQuery);
            else if (position == 3)
                fragment = SoundSearchFragment.newInstance(selectedQuery);
            else
                fragment = ExploreSearchHashtagsFragment.newInstance(selectedQuery);

            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Fixed at five, matching the five tab strings set in setupTabs.
            return 5;
        }
    }
}
