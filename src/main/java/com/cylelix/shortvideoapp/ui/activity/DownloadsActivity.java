/*
 * Lists MediaStore videos whose display name starts with "Clipora" in a three-column grid, adds
 * them 50 at a time, and lets the user multi-select and delete them. onCreate ends in
 * checkPermission; once read access is granted, LoadVideosTask queries MediaStore off the UI
 * thread into videos, and its onPostExecute calls loadNextPage to copy the first page into
 * displayedVideos. refreshList builds the adapter the first time and afterwards only notifies it,
 * while reaching the bottom of the list appends the next page. Adapter selection callbacks
 * maintain selectedVideos and selectedCount, and deleting removes rows from MediaStore and from
 * videos before rebuilding from page one.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.DownloadVideoModel;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import unnamed.DownloadsAdapter;
import unnamed.Messages;

public class DownloadsActivity extends BaseActivity implements View.OnClickListener, DownloadsAdapter.OnVideoSelectListener {

    //variables used throughout the class
    private RecyclerView recyclerView;
    /**
     * videos holds every matching result; displayedVideos is the paged prefix handed to the
     * adapter, which shares that list, so appending to it and notifying shows the new rows.
     */
    private ArrayList<DownloadVideoModel> videos = new ArrayList<>();
    private ArrayList<DownloadVideoModel> displayedVideos = new ArrayList<>();
    /**
     * Total rows appended across all pages; the scroll listener uses it as the position to show
     * after the next page loads.
     */
    private int loadedCount = 0;
    private int scrollPosition = 0;
    /**
     * True until the first refreshList call, which picks the branch that builds the adapter and
     * layout manager.
     */
    private boolean firstLoad = true;
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    private TextView deleteButton;
    private LinearLayout noRecordsLayout;

    private DownloadsAdapter adapter;

    /**
     * Page n covers indexes 50n up to but not including 50n + 50 of videos.
     */
    private int pageSize = 50;
    private int pageIndex = 0;

    private Dialog deleteDialog;
    private ArrayList<DownloadVideoModel> selectedVideos = new ArrayList<>();
    /**
     * Rises and falls together with selectedVideos; the delete button and the title both read it.
     */
    private int selectedCount = 0;


    

    

    /**
     * Example: with 120 videos and pageIndex 2, visibleFrom is 100 and visibleTo 150 is clamped to
     * 120, so 20 rows are appended. Past the end, visibleFrom is at least the size and the loop
     * adds nothing, yet pageIndex still advances and refreshList still runs.
     */
    private void loadNextPage() {
        int visibleFrom = pageSize * pageIndex;
        int visibleTo = visibleFrom + pageSize;
        if (visibleTo > videos.size()) {
            visibleTo = videos.size();
        }

        for (int i = visibleFrom; i < visibleTo; i++) {
            displayedVideos.add(videos.get(i));
            loadedCount+=1;
        }
        // At pageIndex 0 this gives -1; the first-load branch of refreshList does not scroll, so
        // the value matters only on later refreshes.
        if (firstLoad == true && videos.size() != 0) {
            scrollPosition = pageSize * pageIndex - 1;
        }
        pageIndex += 1;

        refreshList();
    }

    //This function is called at the start of the activity
    //Checks permission and after getting permission enabled loads the data
    private void checkPermission() {
        // Request code 1 is the one onRequestPermissionsResult checks; with access already
        // granted, loading starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        else {
            startLoading();
        }
    }

    /**
     * Runs on the background thread. It queries only when videos is empty, so a repeated call
     * keeps the existing list, and it replaces both lists before any adapter holds
     * displayedVideos.
     */
    private void queryVideos(DownloadsActivity activity) {
        if (videos.size() == 0) {

            videos = null;
            displayedVideos = null;
            videos = new ArrayList<>();
            displayedVideos = new ArrayList<>();
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME};
            Uri collection;
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Sorting by DATE_TAKEN descending puts the newest videos first, so page one holds the
            // most recent matches.
            Cursor cursor = getContentResolver().query(collection, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            try {

            int columnIndexPath = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int columnIndexFolder = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int columnIndexId = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int diplayname = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);

            while (cursor.moveToNext()) {
                cursor.getString(columnIndexPath);
                String path = cursor.getString(columnIndexPath);
                String folder = cursor.getString(columnIndexFolder);
                String displayName = cursor.getString(diplayname);
                int folderLength;
                if (folder != null) {
                    folderLength = folder.length();
                }
                String id = cursor.getString(columnIndexId);
                // Only names starting with "Clipora" are kept. A null display name throws here,
                // and the exception is caught and printed in doInBackground, keeping only the rows
                // gathered so far.
                if (displayName.startsWith("Clipora")) {
                    DownloadVideoModel video = new DownloadVideoModel(id, path, "0", path, false);
                    videos.add(video);
                }
            }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }



    /**
     * The progress dialog is shown on the UI thread before the query and dismissed after it. A
     * query exception is only printed, so onPostExecute still pages whatever was collected; an
     * exception while paging dismisses the dialog and shows the default toast.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progress;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                queryVideos(DownloadsActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(DownloadsActivity.this, "", Messages.PleaseWait);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                progress.dismiss();
                onDataLoaded();
            } catch (Exception e) {
                e.printStackTrace();
                progress.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }

        }
    }

    private void startLoading() {
        (new LoadVideosTask()).execute();
    }



    /**
     * Removes each selected video from MediaStore and from videos, then shows a count with a
     * singular or plural string: 1 uses video_deleted, 3 uses videos_deleted. It then resets the
     * title and starts paging again from page 0.
     */
    private void deleteSelectedVideos() {
        for (int i = 0; i < selectedVideos.size(); i++) {
            deleteVideo(selectedVideos.get(i));
        }
        Toast.makeText(this, (String.valueOf(selectedCount) + " " + ((selectedCount > 1) ? (getResources().getString(R.string.videos_deleted)) : (getResources().getString(R.string.video_deleted)))), Toast.LENGTH_SHORT).show();
        selectedCount = 0;
        actionBarTitle.setText(getResources().getString(R.string.downloads));
        pageIndex = 0;
        loadedCount = 0;
        // With firstLoad already false and adapter null, refreshList takes the branch that builds
        // a new adapter over the fresh displayedVideos instead of notifying the old one, which
        // still holds the discarded list.
        adapter = null;

        displayedVideos = new ArrayList<>();
        loadNextPage();
    }

    private void deleteVideo(DownloadVideoModel video) {
        // The row is matched by its _ID, passed as the selection argument, and the same object is
        // then dropped from videos so later pages skip it.
        getApplicationContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + " = ?", new String[]{video.getVideoID()});
        videos.remove(video);
    }

    //Shows the loaded videos or the empty state
    private void refreshList() {
        // The first call clears firstLoad whichever branch it takes. Later calls with an adapter
        // only notify it and scroll to scrollPosition. An empty list hides the grid and shows
        // no_downloaded_videos on the first call, no_data_found after that.
        GridLayoutManager mLayoutManager;
        if (firstLoad == true) {
            firstLoad = false;
            if (displayedVideos != null && displayedVideos.size() > 0) {
                adapter = new DownloadsAdapter(this, displayedVideos, this);
                recyclerView.setAdapter(adapter);
                mLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                noRecordsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), (getResources().getString(R.string.no_downloaded_videos)), Toast.LENGTH_SHORT).show();
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (displayedVideos != null && displayedVideos.size() > 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(scrollPosition);
                } else {
                    adapter = new DownloadsAdapter(this, displayedVideos, this);
                    recyclerView.setAdapter(adapter);
                    mLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(mLayoutManager);
                }
                noRecordsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), (getResources().getString(R.string.no_data_found)), Toast.LENGTH_SHORT).show();
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //After the background task finished loading data
    private void onDataLoaded() {
        loadNextPage();
    }

    //initialize the action bar
    private void initActionBar() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        actionBarTitle = findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.downloads));
        // The tv_skip_signup view is reused as the Delete button, which is why onClick routes that
        // id to the delete flow.
        deleteButton = findViewById(R.id.tv_skip_signup);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        deleteButton.setText(getResources().getString(R.string.delete));
        deleteButton.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_medium));
        deleteButton.setOnClickListener(this);
    }

    //initialize the recyclerview
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerViewDownloadsActivity);
        noRecordsLayout = findViewById(R.id.llNoRecordsDownloadsActivity);

        // Only the listener is attached here; refreshList sets the layout manager once data
        // exists.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when the list cannot scroll further down and has come to rest, so it runs
                // once per settled scroll at the bottom. Example: after 50 rows, scrollPosition
                // becomes 50, the first row of the next page.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollPosition = loadedCount;
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    //to show delete dialog
    private void showDeleteDialog() {
        try {
            // The dialog is rebuilt on every call; Delete dismisses it before deleting and Cancel
            // only dismisses it.
            deleteDialog = new Dialog(DownloadsActivity.this, R.style.DialogRoundCorners);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.dialog_delete_videos);
            TextView tvDelete = deleteDialog.findViewById(R.id.tvDeleteDialogDeleteVideos);
            TextView tvCancel = deleteDialog.findViewById(R.id.tvCancelDialogDeleteVideos);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                    deleteSelectedVideos();
                }
            });
            deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //to show alert
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // A touch outside the dialog does not close it, so the OK button is the on-screen way to
        // close it.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    @Override
    public void onSelectionChanged(DownloadVideoModel video) {
        // Reads the video's new state from isSelected(). Example: a second selection turns the
        // title into "2 Selected", and deselecting back to 0 restores the downloads title.
        if (video.isSelected()) {
            selectedCount++;
            selectedVideos.add(video);
        } else {
            selectedVideos.remove(video);
            selectedCount--;
        }
        actionBarTitle.setText((selectedCount != 0) ? (String.valueOf(selectedCount) + " Selected") : (getResources().getString(R.string.downloads)));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; Delete opens the confirmation dialog only when at least one video
        // is selected and otherwise shows a no-selection toast.
        int id = v.getId();

        switch (id) {
            case R.id.back_arrow_layout:
                finish();
                break;
            case R.id.tv_skip_signup:
                if (selectedCount > 0) {
                    showDeleteDialog();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_videos_selected), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before checkPermission, because loading may start at once and
        // refreshList then touches recyclerView and noRecordsLayout.
        setContentView(R.layout.activity_downloads);
        initActionBar();
        initRecyclerView();
        checkPermission();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty result array counts as denied; on denial an alert explains the needed
            // access and nothing is loaded.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLoading();
            } else {
                showAlert(getResources().getString(R.string.need_access), getResources().getString(R.string.provide_permission_read_storage_message));
            }
        }
    }


}
