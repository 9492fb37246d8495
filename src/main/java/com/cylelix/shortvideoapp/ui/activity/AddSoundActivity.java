/*
 * Lets the user pick a soundtrack and returns it to the calling screen as a TrackData result.
 * onCreate sends an explore request over HTTP POST, and the reply fills the Explore tab with an
 * exclusive sound plus trending, new-release, playlist and genre lists. The Favorites tab pages
 * favorites from the server, and the My Sounds tab pages MP3 files found through MediaStore.
 * Picking a server sound fills shared selection fields, then reuses a cached copy or downloads the
 * file, and either opens AudioTrimActivity for sounds over 15 seconds or finishes at once. Child
 * screens all use request code 1, and onActivityResult passes their TrackData through unchanged. A
 * static MediaPlayer, Handler and Runnable drive the exclusive-sound preview, which every tab
 * switch, list play request and pause stops and releases first.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FavoritesModel;
import com.cylelix.shortvideoapp.model.GenresModel;
import com.cylelix.shortvideoapp.model.MySoundsModel;
import com.cylelix.shortvideoapp.model.NewReleasesModel;
import com.cylelix.shortvideoapp.model.PlaylistModel;
import com.cylelix.shortvideoapp.model.TrendingModel;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.GenresAdapter;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import unnamed.MySoundsAdapter;
import unnamed.NetworkUtils;
import unnamed.PlaylistAdapter;
import unnamed.SoundAdapter;
import unnamed.TrackData;
import unnamed.TrendingSoundAdapter;
import unnamed.TrendingSoundAdapter2;
import unnamed.UserPrefs;

/**
 * Implements every adapter callback itself, so each adapter is built with this activity as its
 * listener. Several play callbacks do nothing but stop and release the exclusive-sound preview
 * player. Selection callbacks all feed the same chain: fill the selection fields, then
 * checkAndDownload, then openTrimOrFinish.
 */
public class AddSoundActivity extends BaseActivity implements View.OnClickListener, PlaylistAdapter.PlaylistClickListener, SoundAdapter.OnSoundSelectedListener, SoundAdapter.OnPlayListener, TrendingSoundAdapter2.ItemClickListener, GenresAdapter.OnGenreClickListener, TrendingSoundAdapter.FavoriteListener, TrendingSoundAdapter.PlayListener, MySoundsAdapter.SoundSelectListener, TrendingSoundAdapter2.PlayCallback, TrendingSoundAdapter.SelectListener, MySoundsAdapter.SoundPlayListener {

    private RecyclerView trendingRecycler,newReleasesRecycler,playlistRecycler,genresRecycler,favoritesRecycler;

    private NestedScrollView nestedScrollView;
    private ProgressBar progressBar;

    /**
     * Static, so the player, handler, tick runnable and playing flag are shared by every instance
     * of this screen and outlive it. releasePlayer sets the player back to null, and the methods
     * here test for null before touching it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Created in onCreate before fetchExplore. It must exist before resetPlayerUi runs, because a
     * progressRunnable left in the static field by an earlier instance makes resetPlayerUi call
     * removeCallbacks on it.
     */
    public static Handler handler;
    /**
     * Used only by startPreview while a stream is being prepared, and dismissed in onPrepared or
     * in its catch block. Each AsyncTask keeps its own separate dialog field.
     */
    ProgressDialog progressDialog;
    public static Runnable progressRunnable;

    private TextView uniqueSoundTitle,uniqueSoundArtist,searchText,actionBarTitle;
    private TextView playlistAllText,trendingAllText,newReleasesAllText,genresAllText;
    private RelativeLayout backArrowLayout;
    private LinearLayout playlistSection,trendingSection,newReleasesSection,genresSection,useSoundLayout,useSoundContainer;
    private CircularSeekBar previewSeekBar;
    private ImageView uniqueSoundPic,playButton,optionsMenuIcon,officialAccountIcon;
    private FrameLayout exclusiveSoundFrame;

    private LinearLayoutManager mySoundsLayoutManager,favoritesLayoutManager;
    private LinearLayout findAnotherLayout,exploreSection,favoritesSection,mySoundsSection,noMySoundsLayout,emptyStateLayout,uniqueSoundLayout,noFavoritesLayout;
    private RecyclerView mySoundsRecycler;
    /**
     * allMySounds holds every MP3 row found on the device and is filled once by loadLocalSounds.
     * visibleMySounds holds only the pages added so far, and it is the list the MySoundsAdapter is
     * built on.
     */
    private ArrayList<MySoundsModel> allMySounds = new ArrayList<>();
    private ArrayList<MySoundsModel> visibleMySounds = new ArrayList<>();
    /**
     * Paging for My Sounds. With 450 device files, pageIndex 0, 1 and 2 add items 0–199, 200–399
     * and 400–449. A fourth call computes start 600 and end 450, so its loop adds nothing.
     */
    private int pageSize = 200;
    private int pageIndex = 0; // number of pages loaded
    /**
     * loadedMySoundsCount goes up by one for each row copied into visibleMySounds. The scroll
     * listener saves it into previousLoadedCount just before it asks for the next page.
     */
    private int previousLoadedCount,loadedMySoundsCount;
    /**
     * Decides whether showMySounds creates the adapter and layout manager or only notifies the
     * existing adapter. showMySoundsTab sets it back to true because it starts a new
     * visibleMySounds list.
     */
    private boolean firstMySoundsPage = true;

    /**
     * True while the exclusive-sound preview is meant to be active. togglePreview flips it, and
     * every stop path sets it back to false.
     */
    public static boolean playing = false;
    private Button exploreButton,favoriteButton,mySoundsButton;
    /**
     * Stream URL and id of the exclusive sound on screen. parseExploreResponse or
     * parseSingleSoundResponse sets them, and togglePreview and the use-this-sound clicks read
     * them.
     */
    private String audioUrl = "", soundId = "";
    private ArrayList<TrendingModel> trendingSounds = new ArrayList<>();
    private ArrayList<NewReleasesModel> newReleasesSounds = new ArrayList<>();
    private ArrayList<PlaylistModel> playlists = new ArrayList<>();
    private ArrayList<GenresModel> genres = new ArrayList<>();
    /**
     * Every exclusive sound id shown so far, each followed by a comma, for example "12,34,".
     * FindAnotherSoundTask drops the final comma before sending it.
     */
    private String soundIdsCsv = "";
    private TrendingSoundAdapter2 trendingAdapter;
    private SoundAdapter newReleasesAdapter;
    private PlaylistAdapter playlistAdapter;
    private GenresAdapter genresAdapter;
    /**
     * Number of favorites received on all pages so far. It goes up by one per parsed item and is
     * sent as the start index of the next page. For example, after two pages of 20 the next
     * request asks from 40.
     */
    private int favoritesOffset = 0;

    /**
     * True from FavoritesTask.onPreExecute until parseFavoritesResponse finishes. The favorites
     * scroll listener checks it so it does not start a second request while one is running.
     */
    private boolean favoritesLoading;
    private boolean firstFavoritesPage = true;
    private ArrayList<FavoritesModel> favorites = new ArrayList<>();
    private TrendingSoundAdapter favoritesAdapter;

    /**
     * Starts or stops the exclusive-sound preview from the frame tap. Because the flag is flipped
     * first, a tap while playing goes to the stop branch and a tap while stopped goes to the start
     * branch.
     */
    private void togglePreview() {
        playing = !playing;
        if (playing) {
            playButton.setImageResource(R.drawable.ic_play_active);
            previewSeekBar.setVisibility(View.VISIBLE);

            // Stop any currently playing preview
            stopPreview();
            // Releasing before startPreview means the new MediaPlayer never replaces one that
            // still holds a stream in the static field.
            releasePlayer();
            // Start new playback
            startPreview(audioUrl);
        } else {
            // Stop branch: frees the player and puts the button, seek bar and tick back to their
            // idle state.
            releasePlayer();
            resetPlayerUi();
        }
    }

    /**
     * Removing the callbacks stops the 100 ms tick from moving the seek bar. Max is set to 0 so
     * that the next onPrepared sets the real duration before progress updates start again.
     */
    private void resetPlayerUi() {
        playing = false;
        playButton.setImageResource(R.drawable.ic_play_inactive);
        previewSeekBar.setVisibility(View.GONE);
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        previewSeekBar.setProgress(0);
        previewSeekBar.setMax(0);
    }

    /**
     * onActivityResult reads the same extra key, so a TrackData returned by a trim or browse
     * screen passes through this method untouched to this screen's caller.
     */
    private void finishWithResult(TrackData trackData) {
        Intent result = new Intent()
                .putExtra("EXTRA_RESULT_TRACK_DATA", trackData);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * The two halves of the condition differ only in the page flag, so together they mean "the
     * list is non-null and has items". The first page builds the adapter; later pages were added
     * to the same list, so notifying the adapter is enough.
     */
    private void showFavorites() {
        if ((firstFavoritesPage && favorites != null && favorites.size() > 0) || (!firstFavoritesPage && favorites != null && favorites.size() > 0)) {
            noFavoritesLayout.setVisibility(View.GONE);
            favoritesRecycler.setVisibility(View.VISIBLE);
            if (firstFavoritesPage) {
                firstFavoritesPage = false;
                favoritesAdapter = new TrendingSoundAdapter(this, favorites, this, this, this);
                favoritesRecycler.setAdapter(favoritesAdapter);
                favoritesLayoutManager = new LinearLayoutManager(this);
                favoritesRecycler.setLayoutManager(favoritesLayoutManager);
            } else {
                // Covers an adapter that was set to null while the page flag was already false. A
                // new adapter is bound instead of calling notify on a missing one.
                if (favoritesAdapter != null) {
                    favoritesAdapter.notifyDataSetChanged();
                } else {
                    favoritesAdapter = new TrendingSoundAdapter(this, favorites, this, this, this);
                    favoritesRecycler.setAdapter(favoritesAdapter);
                    favoritesLayoutManager = new LinearLayoutManager(this);
                    favoritesRecycler.setLayoutManager(favoritesLayoutManager);
                }
            }
        } else {
            // An empty result still clears the page flag, so the next non-empty page goes through
            // the notify-or-create branch. The empty layout is shown in place of the list.
            firstFavoritesPage = false;
            noFavoritesLayout.setVisibility(View.VISIBLE);
            favoritesRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each explore reply and creates a new adapter over the current genres list every
     * time. The whole section is hidden when the reply had no genres.
     */
    private void showGenres() {

        if (genres.size() != 0) {
            genresSection.setVisibility(View.VISIBLE);
            genresAdapter = null;
            genresAdapter = new GenresAdapter(this, genres, this);
            genresRecycler.setAdapter(genresAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            genresRecycler.setLayoutManager(layoutManager);
        } else {
            genresSection.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as showFavorites, applied to the paged visibleMySounds list. An empty device
     * scan hides the recycler and shows the no-records layout.
     */
    private void showMySounds() {
        if ((firstMySoundsPage && visibleMySounds != null && visibleMySounds.size() > 0) || (!firstMySoundsPage && visibleMySounds != null && visibleMySounds.size() > 0)) {
            if (firstMySoundsPage) {
                firstMySoundsPage = false;
                mySoundsAdapter = new MySoundsAdapter(this, visibleMySounds, this, this);
                mySoundsRecycler.setAdapter(mySoundsAdapter);
                mySoundsLayoutManager = new LinearLayoutManager(this);
                mySoundsRecycler.setLayoutManager(mySoundsLayoutManager);
                noMySoundsLayout.setVisibility(View.GONE);
            } else {
                if (mySoundsAdapter == null) {
                    mySoundsAdapter = new MySoundsAdapter(this, visibleMySounds, this, this);
                    mySoundsRecycler.setAdapter(mySoundsAdapter);
                    mySoundsLayoutManager = new LinearLayoutManager(this);
                    mySoundsRecycler.setLayoutManager(mySoundsLayoutManager);
                    emptyStateLayout.setVisibility(View.GONE);
                } else {
                    mySoundsAdapter.notifyDataSetChanged();
                    noMySoundsLayout.setVisibility(View.GONE);
                }
            }
            mySoundsRecycler.setVisibility(View.VISIBLE);
        } else {
            firstMySoundsPage = false;
            mySoundsRecycler.setVisibility(View.GONE);
            noMySoundsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from LocalSoundsTask.onPostExecute on the main thread once the scan is done. It adds
     * and shows the first page of 200.
     */
    private void onMySoundsScanned() {
        // Initial page
        loadNextMySoundsPage();
    }

    /**
     * Creates a new SoundAdapter over the current new-release list on every explore reply, and
     * hides the section when that list is empty.
     */
    private void showNewReleases() {
        if (newReleasesSounds.size() != 0) {
            newReleasesSection.setVisibility(View.VISIBLE);

            newReleasesAdapter = null;
            newReleasesAdapter = new SoundAdapter(this, newReleasesSounds, this, this);
            newReleasesRecycler.setAdapter(newReleasesAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            newReleasesRecycler.setLayoutManager(layoutManager);
        } else {
            newReleasesSection.setVisibility(View.GONE);
        }
    }

    /**
     * Same rebuild pattern for playlists. Taps on a playlist come back through onPlaylistSelected.
     */
    private void showPlaylists() {
        if (playlists.size() != 0) {
            playlistSection.setVisibility(View.VISIBLE);
            playlistAdapter = null;
            playlistAdapter = new PlaylistAdapter(this, playlists, this);
            playlistRecycler.setAdapter(playlistAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            playlistRecycler.setLayoutManager(layoutManager);
        } else {
            playlistSection.setVisibility(View.GONE);
        }

    }

    /**
     * Same rebuild pattern for trending sounds. TrendingSoundAdapter2 reports clicks to
     * onItemClick and play taps to onPlay.
     */
    private void showTrending() {
        if (trendingSounds.size() != 0) {
            trendingSection.setVisibility(View.VISIBLE);
            trendingAdapter = null;
            trendingAdapter = new TrendingSoundAdapter2(this, trendingSounds, this, this);
            trendingRecycler.setAdapter(trendingAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            trendingRecycler.setLayoutManager(layoutManager);
        } else {
            trendingSection.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the profile screen's header view ids. It sets this screen's title and hides the
     * options menu and official-account icons.
     */
    private void initHeaderViews() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitle =  findViewById(R.id.actionBarTitleProfileActivity);
        actionBarTitle.setText(getResources().getString(R.string.add_a_sound));
        optionsMenuIcon = (ImageView) findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsMenuIcon.setVisibility(View.INVISIBLE);
        officialAccountIcon = (ImageView) findViewById(R.id.ivOfficialAccountProfileActivity);
        officialAccountIcon.setVisibility(View.GONE);

    }

    /**
     * Looks up every view and wires the click listeners. The progress bar and scroll view start
     * hidden; ExploreTask shows the bar while loading and the scroll view once the reply arrives.
     */
    private void initViews() {
        progressBar = (ProgressBar)findViewById(R.id.progressBar_common);
        nestedScrollView = (NestedScrollView)findViewById(R.id.nested_scroll_view);
        progressBar.setVisibility(View.GONE);
        nestedScrollView.setVisibility(View.GONE);
        searchText = (TextView) findViewById(R.id.tvSearchSoundAddSound);
        uniqueSoundTitle = (TextView) findViewById(R.id.tvUniqueSoundNameAddSound);
        uniqueSoundArtist = (TextView) findViewById(R.id.tvUniqueSoundArtistAddSound);
        uniqueSoundPic = (ImageView) findViewById(R.id.ivUniqueSoundPicAddSound);
        searchText.setOnClickListener(this);

        playlistAllText = (TextView) findViewById(R.id.tvPlaylistAllAddSound);
        trendingAllText = (TextView) findViewById(R.id.tvTrendingAllAddSound);
        newReleasesAllText = (TextView) findViewById(R.id.tvNewReleasesAllAddSound);
        genresAllText = (TextView) findViewById(R.id.tvGenresAllAddSound);

        playlistAllText.setOnClickListener(this);
        trendingAllText.setOnClickListener(this);
        newReleasesAllText.setOnClickListener(this);
        genresAllText.setOnClickListener(this);

        playlistSection = (LinearLayout) findViewById(R.id.llPlaylistAddSound);
        trendingSection = (LinearLayout) findViewById(R.id.llTrendingAddSound);
        newReleasesSection = (LinearLayout) findViewById(R.id.llNewReleasesAddSound);
        genresSection = (LinearLayout) findViewById(R.id.llGenresAddSound);


        exploreButton = (Button) findViewById(R.id.btnExploreAddSound);
        favoriteButton = (Button) findViewById(R.id.btnFavoriteAddSound);
        mySoundsButton = (Button) findViewById(R.id.btnMySoundsAddSound);
        exploreButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        mySoundsButton.setOnClickListener(this);

        playlistRecycler = (RecyclerView) findViewById(R.id.recyclerViewPlaylistAddSound);
        trendingRecycler = (RecyclerView) findViewById(R.id.recyclerViewTrendingAddSound);
        newReleasesRecycler = (RecyclerView) findViewById(R.id.recyclerViewNewReleasesAddSound);
        genresRecycler = (RecyclerView) findViewById(R.id.recyclerViewGenresAddSound);
        favoritesRecycler = (RecyclerView) findViewById(R.id.recyclerViewFavoritesAddSound);

        mySoundsRecycler = findViewById(R.id.recyclerViewMySoundsAddSound);
        noMySoundsLayout = (LinearLayout) findViewById(R.id.llNoRecordsMySoundsAddSoundActivity);

        useSoundContainer = (LinearLayout)findViewById(R.id.llUseThisSoundLayoutAddSound);
        useSoundLayout = (LinearLayout) findViewById(R.id.llUseThisSoundAddSound);
        findAnotherLayout = (LinearLayout) findViewById(R.id.llFindAnotherSoundAddSound);
        useSoundContainer.setOnClickListener(this);
        useSoundLayout.setOnClickListener(this);
        findAnotherLayout.setOnClickListener(this);

        TextView useSoundText = (TextView) findViewById(R.id.tvUseThisSoundAddSound);
        TextView findAnotherText = (TextView) findViewById(R.id.tvFindAnotherSoundAddSound);

        exploreSection = (LinearLayout) findViewById(R.id.llExploreTotalLayoutAddSound);
        favoritesSection = (LinearLayout) findViewById(R.id.llFavoritesTotalLayoutAddSound);
        mySoundsSection = (LinearLayout) findViewById(R.id.llMySoundsTotalLayoutAddSound);

        // Adds the next 200 device sounds when scrolling stops at the bottom, and only while some
        // sounds are still not shown.
        mySoundsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once the list is scrolled to its end
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && visibleMySounds.size() < allMySounds.size()) {

                    // Falls back to the recycler's own layout manager when showMySounds has not
                    // stored one yet.
                    if (mySoundsLayoutManager == null) {
                        mySoundsLayoutManager = (LinearLayoutManager) mySoundsRecycler.getLayoutManager();
                    }

                    int last = mySoundsLayoutManager.findLastVisibleItemPosition();
                    // With 200 sounds visible, a last visible index of 185 is above 180, so items
                    // 200–399 are added.
                    if (last > visibleMySounds.size() - 20) {
                        previousLoadedCount = loadedMySoundsCount;
                        loadNextMySoundsPage();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        noFavoritesLayout = (LinearLayout) findViewById(R.id.llNoFavoriteRecordsAddSoundActivity);

        // Unlike the My Sounds listener, this one does not require the list to be at its bottom or
        // idle. It fires on any scroll state change and relies on the guards below.
        favoritesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // hasMoreFavorites becomes false when a page comes back empty, and from then on
                // this listener never asks for more.
                if (!hasMoreFavorites){
                    return;
                }
                if (favoritesLoading){
                    return;
                }

                // With fewer than 20 favorites loaded, no further page is requested at all.
                if (favorites.size() < 20){
                    return;
                }

                if (favoritesLayoutManager == null) {
                    favoritesLayoutManager = (LinearLayoutManager) favoritesRecycler.getLayoutManager();
                }

                int last = favoritesLayoutManager.findLastVisibleItemPosition();

                // With 30 favorites loaded, a last visible index of 21 is above 20, so
                // fetchFavorites asks for the page starting at offset 30.
                if (last > favorites.size() - 10) {
                    fetchFavorites();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        /*Preview started*/
        exclusiveSoundFrame = (FrameLayout) findViewById(R.id.frameLayoutExclusiveSound);
        exclusiveSoundFrame.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.ivPlaySoundAddSound);


        previewSeekBar = (CircularSeekBar) findViewById(R.id.circularSeekBarAddSound);
        previewSeekBar.setProgress(0);
        uniqueSoundLayout = (LinearLayout) findViewById(R.id.llUniqueSoundAddSound);
        uniqueSoundLayout.setOnClickListener(this);
        /*Preview ended*/
    }

    /**
     * UserPrefs has to be initialised before any getInstance call in this class. It also resets
     * the stored playing list and item, which stopPreview reads to decide which adapter's playing
     * row to reset.
     */
    private void initConfig() {
        UserPrefs.init(getApplicationContext());
        UserPrefs.getInstance().setPlayingList("");
        UserPrefs.getInstance().setPlayingItem(-1);
    }

    /**
     * Shown when storage permission is refused. The only button dismisses the dialog and does not
     * ask for the permission again.
     */
    private void showPermissionDialog(String error, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Called at the end of a successful explore parse. It stops any preview, marks the Explore
     * button selected and pressed, and shows only the explore section; it does not fetch anything
     * itself.
     */
    private void showExploreTab() {
        stopPreview();
        releasePlayer();

        // Reset play state
        resetPlayerUi();
        playing = false;
        exploreButton.setSelected(true);
        exploreButton.setPressed(true);
        favoriteButton.setSelected(false);
        favoriteButton.setPressed(false);
        mySoundsButton.setSelected(false);
        mySoundsButton.setPressed(false);
        exploreSection.setVisibility(View.VISIBLE);
        favoritesSection.setVisibility(View.GONE);
        mySoundsSection.setVisibility(View.GONE);
    }

    /**
     * Throws away the previous favorites list and adapter and restarts paging at offset 0 before
     * fetching. Each visit therefore shows a fresh first page under the blocking progress dialog.
     */
    private void showFavoritesTab() {
        stopPreview();
        releasePlayer();
        resetPlayerUi();
        playing = false;
        exploreButton.setSelected(false);
        exploreButton.setPressed(false);
        favoriteButton.setSelected(true);
        favoriteButton.setPressed(true);
        mySoundsButton.setSelected(false);
        mySoundsButton.setPressed(false);
        exploreSection.setVisibility(View.GONE);
        favoritesSection.setVisibility(View.VISIBLE);
        mySoundsSection.setVisibility(View.GONE);
        favoritesAdapter = null;
        favorites = null;
        favorites = new ArrayList<>();
        firstFavoritesPage = true;
        favoritesOffset = 0;
        hasMoreFavorites = true;
        fetchFavorites();
    }

    /**
     * Resets the visible page list and adapter but keeps allMySounds. The scan triggered by
     * ensureStoragePermission then reuses it, because loadLocalSounds only queries MediaStore when
     * that list is empty.
     */
    private void showMySoundsTab() {
        stopPreview();
        releasePlayer();
        playing = false;
        exploreButton.setSelected(false);
        exploreButton.setPressed(false);
        favoriteButton.setSelected(false);
        favoriteButton.setPressed(false);
        mySoundsButton.setSelected(true);
        mySoundsButton.setPressed(true);
        resetPlayerUi();

        exploreSection.setVisibility(View.GONE);
        favoritesSection.setVisibility(View.GONE);
        mySoundsSection.setVisibility(View.VISIBLE);
        pageIndex = 0;
        visibleMySounds = null;
        visibleMySounds = new ArrayList<>();
        mySoundsAdapter = null;
        firstMySoundsPage = true;
        ensureStoragePermission();
    }

    /**
     * Copies the slice [pageIndex*200, min(+200, total)) into the visible list and then refreshes
     * the recycler. For example, pageIndex 1 with 250 sounds copies items 200–249.
     */
    private void loadNextMySoundsPage() {
        int start = pageIndex * pageSize;
        int end = Math.min(start + pageSize, allMySounds.size());

        for (int i = start; i < end; i++) {
            visibleMySounds.add(allMySounds.get(i));
            loadedMySoundsCount++;
        }

        if (firstMySoundsPage){
            int TOTAL_SONGS = allMySounds.size();
        }

        pageIndex++;

        showMySounds();
    }

    private MySoundsAdapter mySoundsAdapter;

    /**
     * Uses request code 1, which onRequestPermissionsResult checks. When the permission is already
     * granted, the scan starts at once.
     */
    private void ensureStoragePermission() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } else {
            scanLocalSounds();
        }
    }

    /**
     * Checks connectivity before downloading. When offline it shows the helper toast and nothing
     * else happens.
     */
    private void downloadOrShowError(Context context, String finalUrl) {
        if (NetworkUtils.isConnected(context)) {
            startDownload(context, finalUrl);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    /**
     * Searches the external cache for a file whose name matches downloadFileName, ignoring case.
     * When one is found, it goes straight to openTrimOrFinish with no network use; otherwise it
     * downloads first.
     */
    private void checkAndDownload(String finalUrl) {
        boolean fileExists = false;
        File[] listFile = getExternalCacheDir().listFiles();
        if (listFile != null) {
            for (File file : listFile) {
                if (file.getName().equalsIgnoreCase(downloadFileName)) {
                    fileExists = true;
                }
            }
        } else {
            downloadOrShowError(this, finalUrl);
            return;
        }

        if (!fileExists) {
            downloadOrShowError(this, finalUrl);
        } else {
            Uri uri = Uri.fromFile(new File(getExternalCacheDir(), downloadFileName));
            String str = CylelixAppConstants.fenriroSoundIdKey;
            openTrimOrFinish();
        }
    }

    /**
     * Downloads one sound into the external cache and then continues the selection through
     * openTrimOrFinish. It reads the outer downloadFileName when the background work runs and
     * again after it, so that field has to stay the same until the task ends.
     */
    public class SoundDownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private ProgressBar progressBar;
        private TextView percentage;

        private Dialog progressDialog;

        public SoundDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;
            FileOutputStream output = null;
            File file = null;
            try {
                // Only the first argument is used; startDownload passes the sound's URL there.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The file name comes from the outer activity's field, so the cached copy gets the
                // same name checkAndDownload searches for next time.
                file = new File(context.getExternalCacheDir(), downloadFileName);
                output = new FileOutputStream(file);

                // Reads in 4 KB chunks. total is a long, so total*100 cannot overflow on large
                // files; for example, 2,048 of 8,192 bytes reports 25.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {// only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A non-null return means failure: the HTTP status line or the exception text.
                // onPostExecute only tests whether it is null.
                if (file != null) file.delete();
                return e.toString();
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }


                // Disconnects only after both streams are closed, and whether the copy succeeded
                // or not.
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download. onPostExecute
            // releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();

            View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
            progressDialog = new Dialog(context, R.style.AppBaseTheme);
            progressDialog.setContentView((view));
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
            // Makes the dialog a square whose side is a quarter of the screen width, for example
            // 270×270 px on a 1080 px wide screen.
            layoutParams.width = (int) ((context.getResources().getDisplayMetrics().widthPixels) * 0.25);
            layoutParams.height = (int) ((context.getResources().getDisplayMetrics().widthPixels) * 0.25);
            progressDialog.getWindow().setAttributes(layoutParams);
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressBar = (ProgressBar) view.findViewById(R.id.number_progress_bar);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            percentage = (TextView) view.findViewById(R.id.tv_progress_percentage);
            percentage.setText("0%");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            percentage.setText(progress[0] + "%");
            progressBar.setProgress(progress[0]);
        }

        /**
         * Releases the wake lock and dialog first, shows the error toast and stops when the result
         * is non-null, otherwise hands off to openTrimOrFinish with the current selection fields.
         */
        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            progressDialog.dismiss();
            if (result != null) {

                Toast.makeText(context, context.getResources().getString(R.string.error_downloading_sound), Toast.LENGTH_LONG).show();
                return;
            }
            Uri uri = Uri.fromFile(new File(context.getExternalCacheDir(), downloadFileName));
            String fenriroSoundIdKey = CylelixAppConstants.fenriroSoundIdKey;
            AddSoundActivity.this.openTrimOrFinish();
        }
    }

    private void startDownload(Context context, String finalUrl) {
        new SoundDownloadTask(context).execute(finalUrl);
    }

    /**
     * Uses the application context for the connectivity check. When online, the ExploreTask reply
     * is passed to parseExploreResponse.
     */
    private void fetchExplore() {
        Context context = getApplicationContext();
        if (NetworkUtils.isConnected(context)) {
            new ExploreTask().execute(CylelixAppConstants.getSoundsUrl);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    /**
     * Stops the preview before each favorites page is requested. FavoritesTask reads
     * favoritesOffset when its background work runs, so callers reset or keep the offset before
     * calling this.
     */
    private void fetchFavorites() {
        stopPreview();
        releasePlayer();
        resetPlayerUi();

        Context context = getApplicationContext();
        if (NetworkUtils.isConnected(context)) {
            new FavoritesTask().execute(CylelixAppConstants.getFavouriteSoundsUrl);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    private void finishWithTrack(TrackData trackData) {
        finishWithResult(trackData);
    }
    /**
     * Creates a new random UUID for every result, so two picks of the same file still get
     * different ids.
     */
    private void finishWithTrackData(String trackName,Uri trackUri){
        finishWithResult(new TrackData(UUID.randomUUID(),trackName,trackUri));
    }

    /**
     * soundDuration is in seconds on the server paths. A 20 s sound opens AudioTrimActivity with
     * the cached file name, target trimmed name and metadata under request code 1. A 12 s sound
     * finishes at once with a file URI into the external cache.
     */
    private void openTrimOrFinish() {
        if (soundDuration > 15) {
            Intent trimIntent = new Intent(AddSoundActivity.this, AudioTrimActivity.class);
            trimIntent.putExtra("DownloadedMP3", downloadFileName);
            trimIntent.putExtra("SoundID", soundIdForTrim);
            trimIntent.putExtra("SoundTitle", soundTitle);
            trimIntent.putExtra("SoundSubTitle", soundSubTitle);
            trimIntent.putExtra("TrimmedMP3", trimmedFileName);
            trimIntent.putExtra("ThumbImage", thumbUrl);
            trimIntent.putExtra("lyricStartTime", lyricStartTime);
            trimIntent.putExtra("SoundType", CylelixAppConstants.cylelixAudioType);
            startActivityForResult(trimIntent, 1);
        } else {

            Uri uri = Uri.fromFile(new File(getExternalCacheDir(), downloadFileName));
            String fenriroSoundIdKey = CylelixAppConstants.fenriroSoundIdKey;
            finishWithTrackData(soundTitle,uri);
        }
    }

    /**
     * Calls reset before release and then sets the static field to null, so later checks treat the
     * preview as gone. Exceptions are only printed.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The MediaStore query runs on a background thread through LocalSoundsTask, behind a blocking
     * progress dialog.
     */
    private void scanLocalSounds() {
        new LocalSoundsTask().execute();
    }

    /**
     * Stops the preview, then asks the server for a different exclusive sound. The reply replaces
     * the exclusive fields through parseSingleSoundResponse.
     */
    private void fetchRandomSound() {
        stopPreview();
        releasePlayer();
        resetPlayerUi();

        Context context = getApplicationContext();

        if (NetworkUtils.isConnected(context)) {
            new FindAnotherSoundTask().execute(CylelixAppConstants.chooseDifferentSoundUrl);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    /**
     * The flag travels as a String because the AsyncTask parameters are Strings. The task turns it
     * back with Boolean.valueOf, so only "true" in any letter case becomes true.
     */
    private void updateFavorite(String soundId, String isFavorite) {
        stopPreview();
        releasePlayer();
        resetPlayerUi();

        Context context = getApplicationContext();

        if (NetworkUtils.isConnected(context)) {
            new FavoriteUpdateTask().execute(CylelixAppConstants.favouriteSoundUrl, soundId, isFavorite);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    /**
     * Fills every explore section from one reply inside a single try. A missing key stops the
     * rest: if "playlists" is absent, trending and new releases are already shown, but playlists
     * and genres are left as they were and the Explore tab is not selected.
     */
    public void parseExploreResponse(String json) {
        try {
            Context context = getApplicationContext();

            if (TextUtils.isEmpty(json) || json.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(context);
            } else {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");

                    // Only a status of exactly "success" is accepted. Any other status reads
                    // "message" and shows it in a dialog.
                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {
                        String message = jsonObject.getString("message");
                        AlertDialogHelper.showMessageDialog(this, message);
                    } else {
                        jsonObject = jsonObject.getJSONObject("data");
                        /*Exclusive sound*/
                        JSONObject exclusiveSound = jsonObject.getJSONObject("exclusive_sound");
                        String exclusiveSoundTitle = exclusiveSound.getString("sound_title");
                        uniqueSoundTitle.setText(exclusiveSoundTitle);
                        uniqueSoundArtist.setText(exclusiveSound.getString("artist_names"));
                        Glide.with(getApplicationContext()).load(exclusiveSound.getString("sound_thumb")).into(uniqueSoundPic);
                        uniqueThumbUrl = exclusiveSound.getString("sound_thumb");
                        soundId = exclusiveSound.getString("sound_id");
                        audioUrl = exclusiveSound.getString("audio_file");

                        // Both values are seconds. The selection paths compare duration against
                        // 15, and lyricStartTime goes to the trim screen.
                        soundDuration = exclusiveSound.getInt("duration_in_secs");
                        lyricStartTime = exclusiveSound.getInt("lyric_start_time");

                        // Recorded so that a later find-another request can send every exclusive
                        // id shown so far.
                        soundIdsCsv = soundIdsCsv + soundId + ",";

                        /*Trending sounds*/

                        trendingSounds = new ArrayList<>();
                        JSONArray trendingItems = jsonObject.getJSONArray("trending_sounds");

                        for (int i = 0; i < trendingItems.length(); i++) {
                            JSONObject trendingObject = trendingItems.getJSONObject(i);
                            // Each trending model gets the exclusive sound's lyricStartTime parsed
                            // just above; no lyric start time is read from the trending items
                            // here.
                            TrendingModel trendingModel = new TrendingModel(trendingObject.getString("sound_id"), trendingObject.getString("sound_title"), trendingObject.getString("artist_names"), trendingObject.getString("sound_thumb"), false, trendingObject.getString("audio_file"), 0, 0, lyricStartTime, trendingObject.getInt("duration_in_secs"));
                            trendingSounds.add(trendingModel);
                        }
                        showTrending();

                        /*New releases*/

                        newReleasesSounds = new ArrayList<>();
                        JSONArray newReleasesItems = jsonObject.getJSONArray("new_releases");

                        for (int i = 0; i < newReleasesItems.length(); i++) {
                            JSONObject newReleasesObject = newReleasesItems.getJSONObject(i);
                            // The argument order differs from TrendingModel: duration comes before
                            // lyric start time here.
                            NewReleasesModel newReleasesModel = new NewReleasesModel(newReleasesObject.getString("sound_id"), newReleasesObject.getString("sound_title"), newReleasesObject.getString("artist_names"), newReleasesObject.getString("sound_thumb"), false, newReleasesObject.getString("audio_file"), 0, 0, newReleasesObject.getInt("duration_in_secs"), lyricStartTime);
                            newReleasesSounds.add(newReleasesModel);
                        }
                        showNewReleases();

                        /*Playlists */

                        playlists = new ArrayList<>();
                        JSONArray playlistItems = jsonObject.getJSONArray("playlists");

                        for (int i = 0; i < playlistItems.length(); i++) {
                            JSONObject playlistObject = playlistItems.getJSONObject(i);
                            PlaylistModel playlistModel = new PlaylistModel(playlistObject.getString("playlist_id"), playlistObject.getString("playlist_name"), playlistObject.getString("playlist_icon"), playlistObject.getInt("rank"));
                            playlists.add(playlistModel);
                        }
                        showPlaylists();

                        /*Genres*/
                        genres = new ArrayList<>();
                        JSONArray genresItems = jsonObject.getJSONArray("list_genres");
                        for (int i = 0; i < genresItems.length(); i++) {
                            JSONObject genresObject = genresItems.getJSONObject(i);
                            GenresModel genresModel = new GenresModel(genresObject.getString("category_code"), genresObject.getString("category_name"), genresObject.getString("logo"));
                            genres.add(genresModel);
                        }

                        showGenres();
                        /*Explore*/
                        showExploreTab();
                    }
                } else {
                    ToastHelper.showDefaultToast(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * doInBackground returns null when an exception occurs or the response has no entity.
     * parseExploreResponse then shows the default toast.
     */
    private class ExploreTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                HttpPost httpPost = new HttpPost(args[0]);
                JSONObject eParamObject = new JSONObject();
                // The request body is a JSON object with user id, device id and access token. The
                // same three fields start every request in this class.
                eParamObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                eParamObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                eParamObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                StringEntity entity = new StringEntity(eParamObject.toString(), HTTP.UTF_8);
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getDefaultHeader());
                entity.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(entity);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                // The request runs through Firebase Performance's wrapper around a new
                // DefaultHttpClient, so request timing is recorded.
                HttpResponse response = FirebasePerfHttpClient.execute(new DefaultHttpClient(), httpPost);
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    InputStream instream = responseEntity.getContent();
                    String bufferedStrChunk;
                    bufferedStrChunk = HttpUtils.readStream(instream);
                    instream.close();
                    return bufferedStrChunk;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            // Shows the scroll view before parsing, so the sections the parse makes visible can be
            // seen at once.
            super.onPostExecute(json);
            try {
                progressBar.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);
                parseExploreResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Adds one page of favorites to the shared list and moves the offset forward by one per item.
     * favoritesLoading is cleared on every path, including errors.
     */
    public void parseFavoritesResponse(String json) {
        try {
            Context context = getApplicationContext();

            if (TextUtils.isEmpty(json) || json.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(context);
            } else {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");

                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {
                        String message = jsonObject.getString("message");
                        AlertDialogHelper.showMessageDialog(this, message);
                    } else {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // An empty page marks the end of the favorites. showFavorites still runs,
                        // so an empty first page shows the no-favorites layout.
                        if (dataArray.length() != 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                jsonObject = dataArray.getJSONObject(i);
                                // Unlike the explore lists, each favorite keeps its own favourite
                                // flag and its own lyric start time.
                                FavoritesModel favorite = new FavoritesModel(jsonObject.getString("sound_id"), jsonObject.getString("sound_title"), jsonObject.getString("artist_names"), jsonObject.getString("sound_thumb"), jsonObject.getString("audio_file"), jsonObject.getBoolean("is_user_favourite"), false, 0, 0, jsonObject.getInt("duration_in_secs"), jsonObject.getInt("lyric_start_time"));
                                favorites.add(favorite);
                                favoritesOffset += 1;
                            }

                            if (firstFavoritesPage){
                                int TOTAL = dataArray.length();
                            }
                        } else {
                            hasMoreFavorites = false;
                        }

                        showFavorites();
                    }
                } else {
                    ToastHelper.showDefaultToast(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
        // Placed after the try/catch so that the scroll listener can load again even after a parse
        // failure.
        favoritesLoading = false;
    }

    private class FavoritesTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            favoritesLoading = true;
            // The blocking dialog is shown only for the first page, so pages loaded by scrolling
            // arrive without one. This is why onPostExecute checks the dialog for null.
            if (firstFavoritesPage) {
                progressDialog = ProgressDialog.show(AddSoundActivity.this, "", Messages.PleaseWait);
            }
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                HttpPost httpPost = new HttpPost(args[0]);
                JSONObject eParamObject = new JSONObject();
                eParamObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                eParamObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                eParamObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                // The start index is favoritesOffset as read on the background thread when the
                // request is built.
                eParamObject.put(CylelixAppConstants.startIndexParamKey, favoritesOffset);
                StringEntity entity = new StringEntity(eParamObject.toString(), HTTP.UTF_8);
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getDefaultHeader());
                entity.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(entity);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpResponse response = FirebasePerfHttpClient.execute(new DefaultHttpClient(), httpPost);
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    InputStream instream = responseEntity.getContent();
                    String bufferedStrChunk;
                    bufferedStrChunk = HttpUtils.readStream(instream);
                    instream.close();
                    return bufferedStrChunk;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                parseFavoritesResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Cleared here as well, because an exception at this level skips the reset that
                // parseFavoritesResponse normally does.
                favoritesLoading = false;
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * The data object is the sound itself, not a nested exclusive_sound. It overwrites the same
     * exclusive fields as the explore parse and appends the new id to soundIdsCsv.
     */
    public void parseSingleSoundResponse(String json) {
        try {
            Context context = getApplicationContext();

            if (TextUtils.isEmpty(json) || json.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(context);
            } else {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");

                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {
                        String message = jsonObject.getString("message");
                        AlertDialogHelper.showMessageDialog(this, message);
                    } else {
                        jsonObject = jsonObject.getJSONObject("data");
                        /*Exclusive sound*/
                        String exclusiveSoundTitle = jsonObject.getString("sound_title");
                        uniqueSoundTitle.setText(exclusiveSoundTitle);
                        uniqueSoundArtist.setText(jsonObject.getString("artist_names"));
                        Glide.with(getApplicationContext()).load(jsonObject.getString("sound_thumb")).into(uniqueSoundPic);
                        soundId = jsonObject.getString("sound_id");
                        audioUrl = jsonObject.getString("audio_file");
                        uniqueThumbUrl = jsonObject.getString("sound_thumb");
                        soundDuration = jsonObject.getInt("duration_in_secs");
                        lyricStartTime = jsonObject.getInt("lyric_start_time");
                        soundIdsCsv = soundIdsCsv + soundId + ",";
                    }
                } else {
                    ToastHelper.showDefaultToast(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Shows a blocking dialog while a replacement exclusive sound is fetched.
     */
    private class FindAnotherSoundTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AddSoundActivity.this, "", Messages.PleaseWait);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                HttpPost httpPost = new HttpPost(args[0]);
                JSONObject eParamObject = new JSONObject();
                eParamObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                eParamObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                eParamObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                // Drops the final comma, so "12,34," is sent as "12,34". An empty list sends an
                // empty value.
                eParamObject.put(CylelixAppConstants.soundIdParamKey, soundIdsCsv.length() > 0
                        ? soundIdsCsv.substring(0, soundIdsCsv.length() - 1)
                        : "");

                StringEntity entity = new StringEntity(eParamObject.toString(), HTTP.UTF_8);
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getDefaultHeader());
                entity.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(entity);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpResponse response = FirebasePerfHttpClient.execute(new DefaultHttpClient(), httpPost);
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    InputStream instream = responseEntity.getContent();
                    String bufferedStrChunk;
                    bufferedStrChunk = HttpUtils.readStream(instream);
                    instream.close();
                    return bufferedStrChunk;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            try {
                progressDialog.dismiss();
                parseSingleSoundResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Runs on LocalSoundsTask's background thread. It queries only when allMySounds is empty, so
     * later visits to the tab reuse the first scan, and it replaces both lists with new ones
     * before filling.
     */
    public void loadLocalSounds(Context context) {
        if (allMySounds.size() == 0) {
            allMySounds = null;
            visibleMySounds = null;
            allMySounds = new ArrayList<>();
            visibleMySounds = new ArrayList<>();
            Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    android.provider.MediaStore.Audio.Media.DATA,
                    android.provider.MediaStore.Audio.Media.ALBUM,
                    android.provider.MediaStore.Audio.Media.ARTIST,
                    android.provider.MediaStore.Audio.Media._ID,
                    android.provider.MediaStore.Audio.Media.DURATION
            };
            // No selection is given, so every audio row is returned. The columns below are read by
            // index in the same order as the projection.
            Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String path = c.getString(0);
                    String name = c.getString(1);
                    String artist = c.getString(2);
                    long id = c.getLong(3);
                    // MediaStore DURATION is in milliseconds. This is why onSoundSelected for
                    // local sounds compares against 15 * 1000.
                    int duration = c.getInt(4);

                    // The title is the last path segment, for example ".../Music/song.mp3" gives
                    // "song.mp3". Only names ending in lowercase ".mp3" are kept, so "SONG.MP3" is
                    // skipped.
                    String title = path.substring(path.lastIndexOf("/") + 1);
                    MySoundsModel model = new MySoundsModel(
                            id,
                            title,
                            name,
                            artist,
                            c.getString(0),
                            false,
                            0,
                            0,
                            duration
                    );
                    if (title.endsWith(".mp3")) {
                        allMySounds.add(model);
                    }
                }
                c.close();
            }
        }
    }

    /**
     * Scan exceptions are only printed. onPostExecute still shows the first page of whatever was
     * collected before the error.
     */
    private class LocalSoundsTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AddSoundActivity.this, "", Messages.PleaseWait);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                loadLocalSounds(AddSoundActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                progressDialog.dismiss();
                onMySoundsScanned();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();

                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Streams the given URL into a new static MediaPlayer. Once prepared, a self-reposting tick
     * moves the seek bar along with playback.
     */
    private void startPreview(String streamUrl) {

        // Removes the previous tick so that two runnables never update the seek bar at once.
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }

        // While the player is playing and short of its end, copies the current position in
        // milliseconds into the seek bar, whose max is the duration, and posts itself again after
        // 100 ms. Otherwise it releases the player, resets the UI and ends the loop.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                        int i = mediaPlayer.getCurrentPosition();
                        previewSeekBar.setProgress(i);
                        handler.postDelayed(this, 100);
                    } else {
                        releasePlayer();
                        resetPlayerUi();
                        playing = false;
                    }
                } else {
                    releasePlayer();
                    resetPlayerUi();
                    playing = false;
                }
            }
        };

        try {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.fetching_sound));
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(streamUrl);
            if (!TextUtils.isEmpty(streamUrl)) {
                mediaPlayer.prepareAsync();
                // A failed load closes the fetching dialog; the completion listener then resets.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        progressDialog.dismiss();
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        resetPlayerUi();
                        releasePlayer();
                        playing = false;
                    }
                });
                // Dismisses the fetching dialog, sets the seek bar's max to the duration in
                // milliseconds, and starts playback. It then runs the tick once directly, which
                // starts the 100 ms loop, and logs the play event with the exclusive sound's id
                // and labels.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        progressDialog.dismiss();
                        previewSeekBar.setProgress(0);
                        int i = mediaPlayer.getDuration();
                        previewSeekBar.setMax(i);
                        mediaPlayer.start();
                        progressRunnable.run();
                        EventLogger.audioPlayStart(AddSoundActivity.this, UserPrefs.getInstance().getUserId(),
                                soundId, uniqueSoundTitle.getText().toString(), uniqueSoundArtist.getText().toString(),
                                "cylelix_audio", false);
                    }
                });
            } else {
                ToastHelper.showToast(getApplicationContext(), "Sound is not available");
            }

        } catch (Exception e) {
            // Any setup failure shows the default toast and dismisses the fetching dialog, which
            // was already shown at the top of the try.
            ToastHelper.showDefaultToast(this);
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * A play tap on a favorites row only stops and releases the exclusive preview.
     */
    @Override
    public void onItemSelected(FavoritesModel favorites, int position) {
        playing = false;
        stopPreview();
        releasePlayer();
        resetPlayerUi();
    }

    /**
     * Server durations are in seconds. For id "42" lasting 30 s, the file is downloaded as the
     * cylelixNormalType prefix plus "42.mp3" with trimmed name "42.mp3"; at 10 s it is just
     * "42.mp3". The remaining fields feed openTrimOrFinish.
     */
    @Override
    public void onFavoriteClicked(FavoritesModel favorites) {
        EventLogger.logSoundSelection(this, UserPrefs.getInstance().getUserId(),
                favorites.getId(), favorites.getTitle(), favorites.getSubTitle(),
                "Favorites", "cylelix_audio", "");
        soundDuration = favorites.getSoundDurationFromService();
        if (soundDuration > 15) {
            downloadFileName = CylelixAppConstants.cylelixNormalType + favorites.getId() + ".mp3";
            trimmedFileName = favorites.getId() + ".mp3";
        } else {
            downloadFileName = favorites.getId() + ".mp3";
        }
        soundSubTitle = favorites.getSubTitle();
        thumbUrl = favorites.getIcon();
        soundIdForTrim = favorites.getId();
        lyricStartTime = favorites.getLyricStartTime();
        soundTitle = favorites.getTitle();

        String trackId = favorites.getId();
        String finalUrl = favorites.getPath();

        checkAndDownload(finalUrl);
    }

    /**
     * Acts only while the player is playing. It uses the stored playing list key to pick which
     * adapter's playing row to reset, and leaves the player itself alone, so callers follow it
     * with releasePlayer.
     */
    public void stopPreview() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(CylelixAppConstants.newReleasesKey)) {
                newReleasesAdapter.resetPlayback();
            } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(CylelixAppConstants.trendingKey)) {
                trendingAdapter.resetPlaybackState();
            } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(CylelixAppConstants.favoritesKey)) {
                favoritesAdapter.resetPlayingItem();
            } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(CylelixAppConstants.mySoundsKey)) {
                mySoundsAdapter.resetPlayingSound();
            }
        }
    }

    /**
     * Request code 1 means a sound picked on the playlist screen returns through onActivityResult
     * and finishes this screen too.
     */
    @Override
    public void onPlaylistSelected(PlaylistModel playlistSelected) {
        Intent playlistSoundsIntent = new Intent(AddSoundActivity.this, GetSoundsByPlaylistActivity.class);
        playlistSoundsIntent.putExtra(CylelixAppConstants.playListIdKey, playlistSelected.getId());
        playlistSoundsIntent.putExtra("name", playlistSelected.getTitle());
        startActivityForResult(playlistSoundsIntent, 1);
    }

    /**
     * Same return path as playlists: the chosen genre's id and title go to the genre screen, and
     * its result comes back with request code 1.
     */
    @Override
    public void onGenreClick(GenresModel genresSelected) {
        Intent genresSoundsIntent = new Intent(AddSoundActivity.this, GetSoundsByGenresActivity.class);
        genresSoundsIntent.putExtra("name", genresSelected.getGenreTitle());
        genresSoundsIntent.putExtra(CylelixAppConstants.categoryCodeKey, genresSelected.getGenreId());
        startActivityForResult(genresSoundsIntent, 1);
    }

    /**
     * A trending row's play tap only stops and releases the exclusive preview.
     */
    @Override
    public void onPlay(TrendingModel trending, int position) {
        playing = false;
        stopPreview();
        releasePlayer();
        resetPlayerUi();
    }

    /**
     * A new-release row's play tap does the same preview cleanup.
     */
    @Override
    public void onPlayRequested(NewReleasesModel newReleasesModel, int id) {
        playing = false;
        stopPreview();
        releasePlayer();
        resetPlayerUi();
    }

    /**
     * Same selection chain as trending and favorites: server duration in seconds decides the
     * cached and trimmed file names, then checkAndDownload.
     */
    @Override
    public void onSoundSelected(NewReleasesModel sound) {
        EventLogger.logSoundSelection(this, UserPrefs.getInstance().getUserId(),
                sound.getId(), sound.getTitle(), sound.getSubTitle(),
                "NewReleases", "cylelix_audio", "");

        soundDuration = sound.getSoundDurationFromService();
        if (soundDuration > 15) {
            downloadFileName = CylelixAppConstants.cylelixNormalType + sound.getId() + ".mp3";
            trimmedFileName = sound.getId() + ".mp3";
        } else {
            downloadFileName = sound.getId() + ".mp3";
        }
        soundSubTitle = sound.getSubTitle();
        thumbUrl = sound.getIcon();
        soundIdForTrim = sound.getId();
        lyricStartTime = sound.getLyricStartTime();
        soundTitle = sound.getTitle();

        String trackId = sound.getId();
        String finalUrl = sound.getPath();

        checkAndDownload(finalUrl);
    }

    /**
     * Local files need no download. The threshold is 15,000 ms because MediaStore durations are in
     * milliseconds.
     */
    @Override
    public void onSoundSelected(MySoundsModel sound) {
        EventLogger.logSoundSelection(this, UserPrefs.getInstance().getUserId(),
                "", sound.getTitle(), CylelixAppConstants.mySoundsDeviceKey,
                "MySounds", "Local", "");

        soundDuration = sound.getDuration();
        // A 20,000 ms file opens the trim screen with its device path as DownloadedMP3, its title
        // under SoundID, lyric start 0 and the local audio type.
        if (soundDuration > (15 * 1000)) {
            downloadFileName = sound.getPath();
            trimmedFileName = sound.getId() + ".mp3";
            soundTitle = CylelixAppConstants.mySoundsDeviceKey;
            soundSubTitle = sound.getSubTitle();
            thumbUrl = "";
            soundIdForTrim = String.valueOf(sound.getId());
            Intent trimIntent = new Intent(AddSoundActivity.this, AudioTrimActivity.class);
            trimIntent.putExtra("DownloadedMP3", downloadFileName);
            trimIntent.putExtra("SoundID", sound.getTitle());
            trimIntent.putExtra("SoundTitle", soundTitle);
            trimIntent.putExtra("SoundSubTitle", soundSubTitle);
            trimIntent.putExtra("TrimmedMP3", trimmedFileName);
            trimIntent.putExtra("ThumbImage", thumbUrl);
            trimIntent.putExtra("lyricStartTime", 0);
            trimIntent.putExtra("SoundType", CylelixAppConstants.localAudioType);
            startActivityForResult(trimIntent, 1);
        } else {
            Uri uri = Uri.fromFile(new File(sound.getPath()));
            // Sets both trackName and soundTitle to mySoundsDeviceKey, so short local picks return
            // that key as the track name instead of the file title.
            String trackName = soundTitle = CylelixAppConstants.mySoundsDeviceKey, fenriroSoundIdKey = CylelixAppConstants.fenriroSoundIdKey;
            finishWithTrackData(trackName,uri);
        }
    }

    /**
     * Selection chain for a trending row: log the pick, fill the selection fields from the model,
     * then reuse the cached file or download it.
     */
    @Override
    public void onItemClick(TrendingModel trending) {

        EventLogger.logSoundSelection(this, UserPrefs.getInstance().getUserId(),
                trending.getId(), trending.getTitle(), trending.getSubTitle(),
                "Trending", "cylelix_audio", "");

        soundDuration = trending.getSoundDurationFromService();
        if (soundDuration > 15) {
            downloadFileName = CylelixAppConstants.cylelixNormalType + trending.getId() + ".mp3";
            trimmedFileName = trending.getId() + ".mp3";
        } else {
            downloadFileName = trending.getId() + ".mp3";
        }
        soundSubTitle = trending.getSubTitle();
        thumbUrl = trending.getIcon();
        soundIdForTrim = trending.getId();
        lyricStartTime = trending.getLyricStartTime();
        soundTitle = trending.getTitle();
        String trackId = trending.getId();
        String finalUrl = trending.getPath();

        checkAndDownload(finalUrl);
    }

    /**
     * Every child screen here is started with request code 1. Only RESULT_OK with data forwards
     * the TrackData; a cancel keeps this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 1 && intent != null) {
            TrackData trackData = intent.getParcelableExtra("EXTRA_RESULT_TRACK_DATA");
            finishWithTrack(trackData);
        }
    }

    /**
     * The extra finish runs after the default back handling and has no effect if that handling
     * already finished the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Explore refetches the whole explore reply. Favorites and My Sounds stop the preview, then
     * switch tab, which reloads that tab's data.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_arrow_layout:
                finish();
                break;
            case R.id.tvSearchSoundAddSound:
                Intent searchIntent = new Intent(AddSoundActivity.this, SearchSoundActivity.class);
                startActivityForResult(searchIntent, 1);
                break;
            case R.id.tvPlaylistAllAddSound:
                Intent playlistIntent = new Intent(AddSoundActivity.this, PlaylistActivity.class);
                startActivityForResult(playlistIntent, 1);
                break;
            case R.id.tvTrendingAllAddSound:
                Intent trendingIntent = new Intent(AddSoundActivity.this, TrendingActivity.class);
                startActivityForResult(trendingIntent, 1);
                break;
            case R.id.tvNewReleasesAllAddSound:
                Intent newReleasesIntent = new Intent(AddSoundActivity.this, NewReleasesActivity.class);
                startActivityForResult(newReleasesIntent, 1);
                break;

            case R.id.tvGenresAllAddSound:
                Intent genresIntent = new Intent(AddSoundActivity.this, GenresActivity.class);
                startActivityForResult(genresIntent, 1);
                break;
            case R.id.btnExploreAddSound:
                stopPreview();
                releasePlayer();
                resetPlayerUi();
                playing = false;
                fetchExplore();
                break;
            case R.id.btnFavoriteAddSound:
                stopPreview();
                releasePlayer();
                resetPlayerUi();
                playing = false;
                showFavoritesTab();
                break;
            case R.id.btnMySoundsAddSound:
                stopPreview();
                releasePlayer();
                resetPlayerUi();
                playing = false;
                showMySoundsTab();
                break;
            // Picks the exclusive sound using the fields set by the last explore or find-another
            // parse, including its lyricStartTime.
            case R.id.llUseThisSoundAddSound:
                EventLogger.logSoundSelection(this, UserPrefs.getInstance().getUserId(),
                        soundId, uniqueSoundTitle.getText().toString(),
                        uniqueSoundArtist.getText().toString(), "ExclusiveSound", "cylelix_audio", "");

                if (soundDuration > 15) {
                    downloadFileName = CylelixAppConstants.cylelixNormalType + soundId + ".mp3";
                    trimmedFileName = soundId + ".mp3";
                } else {
                    downloadFileName = soundId + ".mp3";
                }
                soundSubTitle = uniqueSoundArtist.getText().toString();
                thumbUrl = uniqueThumbUrl;
                soundIdForTrim = soundId;
                soundTitle = uniqueSoundTitle.getText().toString();
                checkAndDownload(audioUrl);
                break;
            // Tapping the exclusive artwork frame plays or stops the preview rather than selecting
            // the sound.
            case R.id.frameLayoutExclusiveSound:
                togglePreview();
                break;
            case R.id.llFindAnotherSoundAddSound:
                fetchRandomSound();
                break;
            // Tapping the exclusive sound row runs the same selection as the use-this-sound
            // button.
            case R.id.llUniqueSoundAddSound:
                EventLogger.logSoundSelection(this, UserPrefs.getInstance().getUserId(),
                        soundId, uniqueSoundTitle.getText().toString(),
                        uniqueSoundArtist.getText().toString(), "ExclusiveSound", "cylelix_audio", "");

                if (soundDuration > 15) {
                    downloadFileName = CylelixAppConstants.cylelixNormalType + soundId + ".mp3";
                    trimmedFileName = soundId + ".mp3";
                } else {
                    downloadFileName = soundId + ".mp3";
                }
                soundSubTitle = uniqueSoundArtist.getText().toString();
                thumbUrl = uniqueThumbUrl;
                soundIdForTrim = soundId;
                soundTitle = uniqueSoundTitle.getText().toString();
                checkAndDownload(audioUrl);
                break;
        }
    }

    /**
     * initViews must run before anything that touches views, and the Handler must exist before
     * fetchExplore's reply reaches resetPlayerUi.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sound);
        initViews();
        initHeaderViews();
        initConfig();
        // INVISIBLE keeps the section's space in the layout until showExploreTab makes it visible
        // after the first reply.
        exploreSection.setVisibility(View.INVISIBLE);
        handler = new Handler();
        fetchExplore();
    }

    /**
     * Cleared when a favorites page comes back empty, which makes the scroll listener stop
     * requesting further pages.
     */
    private boolean hasMoreFavorites = true;


    /**
     * The arguments are the URL, the sound id and the favourite flag as text, in that order.
     */
    private class FavoriteUpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AddSoundActivity.this, "", Messages.PleaseWait);
        }

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {
            try {
                HttpPost httpPost = new HttpPost(args[0]);
                JSONObject eParamObject = new JSONObject();
                eParamObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                eParamObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                eParamObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                eParamObject.put(CylelixAppConstants.soundIdParamKey, args[1]);
                // Converts the text back to a Boolean, so "true" gives true and anything else
                // gives false.
                eParamObject.put(CylelixAppConstants.isFavouriteKey, Boolean.valueOf(args[2]));
                StringEntity entity = new StringEntity(eParamObject.toString(), HTTP.UTF_8);
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getDefaultHeader());
                entity.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(entity);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpResponse response = FirebasePerfHttpClient.execute(new DefaultHttpClient(), httpPost);
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    InputStream instream = responseEntity.getContent();
                    String bufferedStrChunk;
                    bufferedStrChunk = HttpUtils.readStream(instream);
                    instream.close();
                    return bufferedStrChunk;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            try {
                progressDialog.dismiss();
                parseFavoriteUpdateResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * After a success status, the favorite change is logged and the favorites list is reloaded
     * only when the message is exactly "Record updated successfully". Any other success message is
     * shown in a dialog.
     */
    public void parseFavoriteUpdateResponse(String json) {
        try {
            Context context = getApplicationContext();

            if (TextUtils.isEmpty(json) || json.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(context);
            } else {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");

                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {
                        String message = jsonObject.getString("message");
                        AlertDialogHelper.showMessageDialog(this, message);
                    } else {
                        // Get the message from the server response
                        String responseMessage = jsonObject.getString("message");

                        if (responseMessage.equals("Record updated successfully")) {
                            EventLogger.favoriteAudio(
                                    AddSoundActivity.this,
                                    UserPrefs.getInstance().getUserId(),
                                    favoriteSoundId,
                                    favoriteSoundTitle,
                                    favoriteSoundSubTitle,
                                    favoriteState
                            );

                            // Re-fetch favorites from scratch
                            favoritesAdapter = null;
                            // Resets the list, adapter, page flag and offset the same way
                            // showFavoritesTab does, so the reload starts again from the first
                            // page.
                            favorites = null;
                            favorites = new ArrayList<>();
                            firstFavoritesPage = true;
                            favoritesOffset = 0;
                            hasMoreFavorites = true;

                            fetchFavorites();

                        } else {
                            // Show message from server (e.g., error message)
                            AlertDialogHelper.showMessageDialog(this, responseMessage);
                        }
                    }
                } else {
                    ToastHelper.showDefaultToast(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }


    /**
     * onPlayRequested(FavoritesModel) fills these before sending the update, and
     * parseFavoriteUpdateResponse reads them for the event log.
     */
    private String favoriteSoundId = "", favoriteSoundTitle = "", favoriteSoundSubTitle = "";
    private Boolean favoriteState = false;
    /**
     * Shared selection state, written by every pick path and read later by checkAndDownload,
     * SoundDownloadTask and openTrimOrFinish.
     */
    private String downloadFileName = "sound.mp3", soundTitle = "";
    /**
     * soundDuration is in seconds for server sounds but in milliseconds for local ones; each path
     * compares it against its own threshold.
     */
    private int soundDuration = 0, lyricStartTime = 0;
    private String soundSubTitle = "", trimmedFileName = "", thumbUrl = "", soundIdForTrim = "", uniqueThumbUrl = "";

    /**
     * Saves the tapped favorite's id, title, subtitle and current flag for logging, then sends
     * that flag to the favourite endpoint through updateFavorite.
     */
    @Override
    public void onPlayRequested(FavoritesModel favorites) {
        Boolean favoriteState = favorites.isFavorite();
        String favoriteSoundId = favorites.getId();
        String favoriteSoundTitle = favorites.getTitle();
        String favoriteSoundSubTitle = favorites.getSubTitle();
        Boolean state = favorites.isFavorite();

        this.favoriteSoundId = favoriteSoundId;
        this.favoriteSoundTitle = favoriteSoundTitle;
        this.favoriteSoundSubTitle = favoriteSoundSubTitle;
        this.favoriteState = state;

        updateFavorite(
                favoriteSoundId,
                Boolean.toString(favoriteState)
        );
    }

    /**
     * A My Sounds play tap only stops and releases the exclusive preview.
     */
    @Override
    public void onPlay(MySoundsModel mySoundsModel, int position) {
        playing = false;
        stopPreview();
        releasePlayer();
        resetPlayerUi();
    }

    /**
     * Request code 1 matches ensureStoragePermission. Granting starts the scan; refusing shows the
     * explanation dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanLocalSounds();
            } else {
                showPermissionDialog(
                        getResources().getString(R.string.need_access),
                        getResources().getString(R.string.provide_permission_read_storage_message)
                );
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stops and releases the preview whenever the screen leaves the foreground, so audio does not
     * keep playing behind another screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
        releasePlayer();
        resetPlayerUi();
    }
}
