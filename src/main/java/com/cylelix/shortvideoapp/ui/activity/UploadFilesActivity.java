/*
 * Lets the user pick several videos or several images from the device and hands them to
 * CylelixVideoTrimmingActivity. onCreate resets the public static state and finds the views. It then
 * queries MediaStore for images and videos, tallying items and a thumbnail per folder into
 * folders, and setupTabs builds a two-page pager of video and image fragments. The fragments
 * report picks through onFileSelected and onFileDeselected, which keep selectedFiles to a single
 * media type. updateSelectionUi then refreshes the strip of picks and the "Next (n)" button. The
 * folder bottom sheet sets selectedFolder and reloads the fragments.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.jalsacamera.CylelixVideoTrimmingActivity;
import com.cylelix.shortvideoapp.model.UploadFilesModel;
import com.cylelix.shortvideoapp.model.UploadMediaFolderModel;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.FolderAdapter;
import unnamed.SelectedFilesAdapter;
import unnamed.UploadImagesFragment;

public class UploadFilesActivity extends LocaleActivity implements View.OnClickListener, SelectedFilesAdapter.SelectedFilesListener, UploadImagesFragment.FileSelectListener {

    private LinearLayout proceedLayout;
    private TextView proceedText;
    private ImageView backIcon;
    private TextView actionBarTitle;
    private ImageView optionsIcon;
    private LinearLayout titleLayout;
    private ImageView officialAccountIcon;
    private LinearLayout selectedFilesContainer;
    /**
     * Picks in the order made. The media type of element 0 decides which type later picks must
     * have. The whole list is sent as the "SelectedFiles" extra.
     */
    private ArrayList<UploadFilesModel> selectedFiles = new ArrayList<>();
    private RecyclerView selectedFilesRecycler;
    private SelectedFilesAdapter selectedFilesAdapter;
    private ViewPager2 pager;
    private TabLayout tabLayout;
    /**
     * Also serves as the registry of created pages: position 0 is the video fragment and position
     * 1 the image fragment.
     */
    private UploadPagerAdapter pagerAdapter;
    /**
     * Item count per folder name, plus an "All" key. Images and videos both add to it, so a folder
     * holding 2 photos and 1 clip shows 3.
     */
    private HashMap<String, Integer> folderCounts = new HashMap<>();
    /**
     * Path of the first item met in each folder. Both queries sort by date taken, newest first, so
     * this is the newest item.
     */
    private HashMap<String, String> folderThumbnails = new HashMap<>();
    private BottomSheetDialog folderDialog;
    private ArrayList<UploadMediaFolderModel> folders = new ArrayList<>();
    /**
     * Set when a folder is picked before the image fragment exists; createFragment clears it when
     * that page is built.
     */
    private boolean folderChanged = false;
    /**
     * These are static, so they outlive any one instance of the activity; onCreate sets them back
     * to their starting values each time.
     */
    public static ArrayList<UploadFilesModel> videoFiles = new ArrayList<>();
    public static ArrayList<UploadFilesModel> imageFiles = new ArrayList<>();
    public static int selectedIndex = 0;
    public static HashMap<UploadFilesModel, Integer> selectedFileCounts = new HashMap<>();
    public static String selectedMediaType = "video";
    public static String selectedFolder = "All";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_files);
        selectedFolder = "All";
        selectedIndex = 0;
        selectedFileCounts = null;
        selectedFileCounts = new HashMap<>();
        selectedMediaType = "video";
        videoFiles = null;
        imageFiles = null;
        // The views must be found first, because the button styling at the end of onCreate and
        // updateSelectionUi use proceedText and proceedLayout.
        setupSelectedViews();
        setupActionBar();
        checkPermissionAndLoad();
        // On a new instance selectedFiles is always empty here, so this gives the inactive button
        // style.
        if (selectedFiles.size() > 0) {
            proceedText.setTextColor(getResources().getColor(R.color.white));
            proceedLayout.setBackground(getResources().getDrawable(R.drawable.btn_active));
        } else {
            proceedText.setTextColor(getResources().getColor(R.color.heading_color_dark));
            proceedLayout.setBackground(getResources().getDrawable(R.drawable.btn_following_user_profile));
        }
    }

    /**
     * The adapter is created on the first non-empty selection, with a horizontal layout; later
     * calls only notify it of changes. An empty selection resets selectedMediaType to "video" and
     * hides the strip. The label counts the picks, so three picks read as the next string followed
     * by " (3)".
     */
    private void updateSelectionUi() {
        if (selectedFiles != null && selectedFiles.size() > 0) {
            if (selectedFilesAdapter == null) {
                selectedFilesAdapter = new SelectedFilesAdapter(this, selectedFiles, this);
                selectedFilesRecycler.setAdapter(selectedFilesAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                selectedFilesRecycler.setLayoutManager(linearLayoutManager);
            } else {
                selectedFilesAdapter.notifyDataSetChanged();
            }
            selectedFilesContainer.setVisibility(View.VISIBLE);
        } else {
            selectedMediaType = "video";
            selectedFilesContainer.setVisibility(View.GONE);
        }
        proceedText.setText(selectedFiles.size() > 0 ? getResources().getString(R.string.next) + " (" + String.valueOf(selectedFiles.size()) + ")" : getResources().getString(R.string.next));
        if (selectedFiles.size() > 0) {
            proceedText.setTextColor(getResources().getColor(R.color.white));
            proceedLayout.setBackground(getResources().getDrawable(R.drawable.btn_active));
        } else {
            proceedText.setTextColor(getResources().getColor(R.color.heading_color_dark));
            proceedLayout.setBackground(getResources().getDrawable(R.drawable.btn_following_user_profile));
        }
    }

    /**
     * Request code 1 is the one onRequestPermissionsResult checks. loadImages is called straight
     * away only when the permission is already held. Otherwise the result callback calls it when
     * the permission is granted.
     */
    private void checkPermissionAndLoad() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        else
            loadImages(this);
    }

    /**
     * Reads every image's path, folder name and id, newest first, and turns each row into an
     * "image" UploadFilesModel. A missing or blank folder name is filed under "Other". The first
     * row of each folder sets that folder's thumbnail, and the first row overall sets the
     * thumbnail for "All". For example, rows from folders A, A, B give A=2, B=1 and All=3.
     */
    private void loadImages(Activity activity) {
        imageFiles = new ArrayList<>();
        Uri allImagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {android.provider.MediaStore.Images.ImageColumns.DATA, android.provider.MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, android.provider.MediaStore.Images.ImageColumns._ID, android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN};
        Cursor cursor = activity.getContentResolver().query(allImagesuri, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        int count = 0;
        int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        int columnIndexFolderName = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        int id = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
        while (cursor.moveToNext()) {
            String thumbPath = cursor.getString(columnIndexData);
            // The DATA column is used both as the item's path and as the folder thumbnail.
            String uri = cursor.getString(columnIndexData);
            String folderName = cursor.getString(columnIndexFolderName);
            if (folderName == null || folderName.length() <= 0)
                folderName = "Other";
            String mediaId = cursor.getString(id);
            UploadFilesModel model = new UploadFilesModel(uri, mediaId, "image", count, folderName, false, 0, 0, 3, 3);
            imageFiles.add(model);
            if (folderCounts.containsKey(folderName))
                folderCounts.put(folderName, folderCounts.get(folderName) + 1);
            else {
                folderCounts.put(folderName, 1);
                folderThumbnails.put(folderName, thumbPath);
            }
            if (folderCounts.containsKey("All"))
                folderCounts.put("All", folderCounts.get("All") + 1);
            else {
                folderCounts.put("All", 1);
                folderThumbnails.put("All", thumbPath);
            }
        }
        cursor.close();
        for (HashMap.Entry<String, Integer> entry : folderCounts.entrySet()) {
            Log.e(entry.getKey(), ": " + String.valueOf(entry.getValue()));
        }
        // Videos must be loaded, and folders built, before setupTabs creates pages from videoFiles
        // and imageFiles.
        loadVideos();
        setupTabs();
    }

    /**
     * Same scan as loadImages, but each row is typed "video". Rows add to "All", creating the key
     * when it is absent. Afterwards every tally becomes a folder entry, with its count as a string.
     */
    private void loadVideos() {
        videoFiles = new ArrayList<>();
        Uri allVideosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns._ID};
        Cursor cursor = getContentResolver().query(allVideosuri, projection, null, null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
        int count = 0;
        int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
        int columnIndexFolderName = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
        int id = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
        while (cursor.moveToNext()) {
            String thumbPath = cursor.getString(columnIndexData);
            String uri = cursor.getString(columnIndexData);
            String folderName = cursor.getString(columnIndexFolderName);
            if (folderName == null || folderName.length() <= 0)
                folderName = "Other";
            String mediaId = cursor.getString(id);
            UploadFilesModel model = new UploadFilesModel(uri, mediaId, "video", count, folderName, false, 0, 0, 0, 0);
            videoFiles.add(model);
            if (folderCounts.containsKey(folderName))
                folderCounts.put(folderName, folderCounts.get(folderName) + 1);
            else {
                folderCounts.put(folderName, 1);
                folderThumbnails.put(folderName, thumbPath);
            }
            if (folderCounts.containsKey("All"))
                folderCounts.put("All", folderCounts.get("All") + 1);
            else {
                folderCounts.put("All", 1);
                folderThumbnails.put("All", thumbPath);
            }
        }
        cursor.close();
        // Iterates a HashMap, so the folder list in the sheet follows hash order, not name or
        // count.
        for (HashMap.Entry<String, Integer> entry : folderCounts.entrySet()) {
            Log.e(entry.getKey(), ": new : " + String.valueOf(entry.getValue()));
            folders.add(new UploadMediaFolderModel(entry.getKey(), String.valueOf(entry.getValue()), folderThumbnails.get(entry.getKey())));
        }
    }

    /**
     * Reuses the profile action bar: the options icon is hidden, and the other icon shows a down
     * arrow beside the title "All". Tapping the title area opens the folder sheet through onClick.
     */
    private void setupActionBar() {
        backIcon = findViewById(R.id.ivBackProfileActivity);
        backIcon.setOnClickListener(this);
        actionBarTitle = findViewById(R.id.actionBarTitleProfileActivity);
        optionsIcon = findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsIcon.setVisibility(View.GONE);
        officialAccountIcon = findViewById(R.id.ivOfficialAccountProfileActivity);
        officialAccountIcon.setVisibility(View.VISIBLE);
        officialAccountIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow_black));
        actionBarTitle.setText(getResources().getString(R.string.all));
        titleLayout = findViewById(R.id.llActionBarTitleProfileActivity);
        titleLayout.setOnClickListener(this);
    }

    /**
     * The strip of picks starts hidden; updateSelectionUi shows it once something is picked.
     */
    private void setupSelectedViews() {
        selectedFilesRecycler = findViewById(R.id.recyclerViewSelectedFilesUploadFilesActivity);
        selectedFilesContainer = findViewById(R.id.llRecyclerViewSelectedFilesUploadFilesActivity);
        selectedFilesContainer.setVisibility(View.GONE);
        proceedLayout = findViewById(R.id.llProceedUploadFilesActivity);
        proceedLayout.setOnClickListener(this);
        proceedText = findViewById(R.id.tvProceedUploadFilesActivity);
    }

    /**
     * Builds the two-page pager. In onTabSelected, the fragment whose position equals tab.getPosition() is
     * reloaded. A page that has not been created yet is skipped.
     */
    private void setupTabs() {
        pager = findViewById(R.id.pagerActivityUploadFiles);
        pagerAdapter = new UploadPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tabLayoutActivityUploadFiles);
        tabLayout.addOnTabSelectedListener((new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                UploadImagesFragment videoFragment = (UploadImagesFragment) pagerAdapter.getFragment(0);
                UploadImagesFragment imageFragment = (UploadImagesFragment) pagerAdapter.getFragment(1);
                if (tab.getPosition() == 0) {
                    if (videoFragment != null)
                        videoFragment.reload();
                } else if (tab.getPosition() == 1) {
                    if (imageFragment != null)
                        imageFragment.reload();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        }));
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int pos) {
                // Position 0 gets the videos label and any other position the images label,
                // matching the pages in createFragment.
                tab.setText(pos == 0 ? getResources().getString(R.string.videos) : getResources().getString(R.string.images));
            }
        });
        mediator.attach();
    }

    /**
     * Inflates a new sheet on each call, listing folders through FolderAdapter. Picking a folder
     * closes the sheet, puts its name in the title and in selectedFolder, and reloads the pages.
     * Any exception is printed, and the sheet is then not shown.
     */
    private void showFolderDialog() {
        try {
            View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_choose_folder, null);
            folderDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
            folderDialog.setContentView(bottomSheetView);
            folderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            RecyclerView recyclerViewFolders = bottomSheetView.findViewById(R.id.recyclerViewBottomSheetFolders);
            recyclerViewFolders.setLayoutManager(new LinearLayoutManager(this));
            ArrayList<UploadMediaFolderModel> folderModels = new ArrayList<>();
            FolderAdapter adapter = new FolderAdapter(this, folders, new FolderAdapter.FolderSelectListener() {
                @Override
                public void onFolderSelected(UploadMediaFolderModel folderModel) {
                    folderDialog.cancel();
                    actionBarTitle.setText(folderModel.getFolderName());
                    UploadFilesActivity.selectedFolder = folderModel.getFolderName();
                    UploadImagesFragment videoFragment = (UploadImagesFragment) pagerAdapter.getFragment(0);
                    if (videoFragment != null)
                        videoFragment.reload();
                    UploadImagesFragment imageFragment = (UploadImagesFragment) pagerAdapter.getFragment(1);
                    if (imageFragment != null)
                        imageFragment.reload();
                    else folderChanged = true;
                }
            });
            recyclerViewFolders.setAdapter(adapter);
            ImageView closeBottomSheet = bottomSheetView.findViewById(R.id.ivCloseBottomSheetFolders);
            closeBottomSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderDialog.cancel();
                }
            });
            folderDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Keeps each fragment it creates in a SparseArray keyed by position, so the activity can call
     * into the pages directly. getFragment returns null for a position that has not been created
     * yet. A fragment created again replaces the older entry.
     */
    public class UploadPagerAdapter extends FragmentStateAdapter {

        SparseArray<Fragment> fragments = new SparseArray<>();

        public UploadPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            // Position 0 gets the video list; every other position gets the image list.
            if (position == 0)
                fragment = UploadImagesFragment.newInstance(videoFiles);
            else {
                if (folderChanged) {
                    folderChanged = false;
                }
                fragment = UploadImagesFragment.newInstance(imageFiles);
            }
            fragments.put(position, fragment);
            return fragment;
        }

        public Fragment getFragment(int index) {
            return fragments.get(index);
        }

        @Override
        public int getItemCount() {
            // Always two pages, matching the two tab labels.
            return 2;
        }
    }

    /**
     * A single OK button closes the dialog; tapping outside it does not.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The type of element 0 decides which page is told to clear the pick, so selectedFiles must
     * not be empty when this is called. All entries with the same media id are then removed and
     * the UI is refreshed.
     */
    @Override
    public void onFileDeselected(UploadFilesModel file) {
        if (selectedFiles.get(0).getMediaType().equalsIgnoreCase("video")) {
            UploadImagesFragment videoFilesFragment = (UploadImagesFragment) pagerAdapter.getFragment(0);
            videoFilesFragment.deselectFile(file);
        } else {
            UploadImagesFragment imageFilesFragment = (UploadImagesFragment) pagerAdapter.getFragment(1);
            imageFilesFragment.deselectFile(file);
        }
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.get(i).getMediaID().equalsIgnoreCase(file.getMediaID())) {
                selectedFiles.remove(i);
            }
        }
        updateSelectionUi();
    }

    /**
     * file.isSelected() carries the fragment's new state: true adds the file, false removes
     * entries with its media id. The first pick is added whatever its type. A pick of the other
     * type only shows a toast; for example, an image picked after a video leaves the list
     * unchanged.
     */
    @Override
    public void onFileSelected(UploadFilesModel file) {
        if (selectedFiles.size() != 0) {
            if (file.getMediaType().equalsIgnoreCase(selectedFiles.get(0).getMediaType())) {
                if (!file.isSelected()) {
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        if (selectedFiles.get(i).getMediaID().equalsIgnoreCase(file.getMediaID())) {
                            selectedFiles.remove(i);
                        }
                    }
                } else selectedFiles.add(file);
            } else
                Toast.makeText(this, R.string.select_only_videos_or_images, Toast.LENGTH_SHORT).show();
        } else {
            selectedFiles.add(file);
        }
        updateSelectionUi();
    }

    /**
     * Makes this activity the listener of each pager fragment when it attaches, so picks reach
     * onFileSelected and onFileDeselected.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        if (fragment instanceof UploadImagesFragment) {
            ((UploadImagesFragment) fragment).setListener(this);
        } else if (fragment instanceof UploadImagesFragment) {
            ((UploadImagesFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only request code 1 is handled. A grant loads the media again; a refusal or an empty result
     * shows the explanation dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages(this);
            } else {
                showMessageDialog(getResources().getString(R.string.need_access), getResources().getString(R.string.provide_permission_read_storage_message));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBackProfileActivity:
                finish();
                break;

            case R.id.llActionBarTitleProfileActivity:
                showFolderDialog();
                break;


            // The list is passed as a Serializable extra, so every UploadFilesModel in it must be
            // serializable. This activity stays open beneath the trimming screen.
            case R.id.llProceedUploadFilesActivity:
                if (selectedFiles.size() > 0) {
                    Log.e("Total Selected files", String.valueOf(selectedFiles.size()));
                    for (int i = 0; i < selectedFiles.size(); i++) {
                    }
                    Intent intent = new Intent(this, CylelixVideoTrimmingActivity.class);
                    intent.putExtra("SelectedFiles", selectedFiles);
                    startActivity(intent);
                } else Toast.makeText(this, R.string.no_files_selected, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
