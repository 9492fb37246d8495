/*
 * Backs the screen where a user finishes the caption, cover, privacy and comment setting of a
 * video, then publishes, saves a draft, updates or deletes it. onCreate picks a start from the
 * intent extras: a local draft in MyApplication.feedNews, a server post fetched by content id, or
 * a fresh export parcel. Each start fills the fields the button handlers later read. Publishing
 * fetches a row id from the server and hands the file and form values to UploadService, while new
 * drafts join MyApplication.feedNews and have their video copied to the external cache. A # token
 * under the cursor fetches hashtag suggestions, and the friends dialog appends @ usernames.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.veui.ui.ExportResult;
import com.fenriro.sdk.veui.ui.ExportedVideo;
import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.autocompleteedittext.SocialAutoCompleteTextView;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.service.UploadService;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;
import com.cylelix.videoeditor.FenriroSdkBootstrap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.FriendsAdapter;
import unnamed.HeaderUtils;
import unnamed.CylelixAppConstants;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import unnamed.UserPrefs;

/**
 * Implements View.OnClickListener itself, so onClick dispatches by comparing the clicked view
 * against the stored widget fields; every clickable view wired in initViews must have its field
 * set before a click can arrive.
 */
public class PublishVideoActivity extends LocaleActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout, privacyLayout;
    private TextView actionBarTitle;
    private File sourceFile;
    /**
     * Source of the video for the draft copy and the upload service. On a fresh export it is the
     * first getVideoList() element's getFileUri() Uri, swapped for a FileProvider Uri once the file is renamed; for a
     * local draft it is parsed from the saved video file string. The server-post path never sets
     * it.
     */
    private Uri videoUri;
    /**
     * visibility starts as lowercase public but the privacy dialog stores the capitalised label,
     * so code that needs lowercase calls toLowerCase; contentStatus holds published or draft;
     * thumbBase64 stays empty unless saveCoverThumbnail runs.
     */
    private String videoTitle = "", shareUrl = "", visibility = "public", contentStatus = "published",
            videoFileName = "", thumbBase64 = "";
    private boolean allowComments = true;
    private SocialAutoCompleteTextView captionInput;
    /**
     * Whole seconds. A fresh export computes it from the export data; a local draft reads it back
     * from the item's getLikesCount slot.
     */
    private int durationSeconds;
    private String coverImagePath;
    private ImageView coverImageView;
    private SwitchCompat allowCommentsSwitch;
    /**
     * publishButton and saveDraftsButton are disabled and re-enabled as a pair around every
     * request.
     */
    private TextView saveDraftsButton, hashtagsButton, friendsButton, publishButton, deleteDraftButton,
            privacyValue;
    private ProgressBar progressBar;
    private TextView noContentText;
    private RecyclerView hashtagsRecycler, friendsRecycler;
    private Dialog friendsDialog;
    /**
     * Rebuilt by every showDeleteConfirmation call; the button listeners dismiss whichever
     * instance the field holds at click time.
     */
    Dialog deleteDialog;
    private EditText friendsSearchEdit;
    private FriendsAdapter hashtagsAdapter;
    private FriendsAdapter friendsAdapter;
    /**
     * Each response replaces these lists instead of clearing them, and the adapter click listeners
     * read the field at click time, so the list a click indexes is the one from the latest
     * response.
     */
    private ArrayList<CommonItemBeen> hashtagItems = new ArrayList<>();
    private ArrayList<CommonItemBeen> friendItems = new ArrayList<>();
    /**
     * Holds the plain friend list built by handleFriendResults; keyword search results go to
     * friendItems instead.
     */
    private ArrayList<CommonItemBeen> friendSearchResults = new ArrayList<>();
    /**
     * soundId and originalSoundId are set by MusicInfoTask, at most one of them non-empty.
     * contentId is the server id, empty for a fresh export or a local draft; a real value routes
     * publish and save to updatePost.
     */
    private String soundId = "", originalSoundId = "", contentId = "";
    /**
     * Wrapped in a one-item list and passed to UploadService as KEY_FILE; assigned only on the
     * fresh-export path.
     */
    private File exportedVideoFile;
    /**
     * Index into MyApplication.feedNews on the draft and post paths; defaults to 0 and is echoed
     * to the caller as KEY_POSITION after an update.
     */
    private int clickedPosition = 0;
    private FeedNewsBeen currentFeedItem;
    /**
     * isFreshExport gates the caption watcher's tag logic; the load paths set it true only after
     * putting the saved caption into the field, so filling the form never triggers a hashtag
     * search. isDraftVideo is true on both content-id paths and makes a cover pick also encode
     * thumbBase64.
     */
    private boolean isFreshExport = false, isDraftVideo;
    /**
     * Filled in the same loop as friendItems by handleUserResults, so index i in one matches index
     * i in the other.
     */
    private ArrayList<String> userIds = new ArrayList<>();
    /**
     * Character range of the tag text after the @ or # sign that holds the cursor; set by the
     * caption watcher and used by the hashtag click to replace that text.
     */
    private int mentionStart, mentionEnd;
    private RelativeLayout suggestionsLayout;
    private LinearLayout optionsLayout;
    private NestedScrollView scrollView;
    /**
     * True only when opened from a local draft; it sends publish to publishVideo and save to
     * saveEditsToDraft whatever contentId holds.
     */
    private boolean navigatedFromDraft;
    /**
     * draftFileName is a millisecond timestamp string chosen in saveAsNewDraft; VideoDownloadTask
     * names the cached copy draftFileName plus .mp4.
     */
    private String videoUriString = "", draftFileName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video);
        // Any exception during setup, including a missing extra on the chosen path, lands in the
        // outer catch: it logs and shows the error toast but leaves the screen open with whatever
        // was filled so far.
        try {
            UserPrefs.init(getApplicationContext());
            EventLogger.logScreenViewForUser(this, UserPrefs.getInstance().getUserId(), "Publish Video");
            initViews();
            // Three starts: KEY_CONTENT_ID with KEY_NAVIGATED_FROM_DRAFT loads a local draft,
            // KEY_CONTENT_ID alone loads a server post, and no content id means a fresh export.
            if (getIntent().hasExtra("KEY_CONTENT_ID")) {
                if (getIntent().hasExtra("KEY_NAVIGATED_FROM_DRAFT")) {
                    // Local draft: the form is filled from MyApplication.feedNews at KEY_POSITION
                    // with no network call, and loadDraftDetails then clears contentId.
                    navigatedFromDraft = true;
                    isFreshExport = false;
                    contentStatus = "draft";
                    isDraftVideo = true;
                    contentId = getIntent().getExtras().getString("KEY_CONTENT_ID");
                    clickedPosition = getIntent().getExtras().getInt("KEY_POSITION");
                    loadDraftDetails();
                } else {
                    // Server post: contentId is kept so publish and save route to updatePost; the
                    // form is filled only when the details request answers.
                    isFreshExport = false;
                    isDraftVideo = true;
                    contentId = getIntent().getExtras().getString("KEY_CONTENT_ID");
                    contentStatus = "published";
                    clickedPosition = getIntent().getExtras().getInt("KEY_POSITION");
                    loadPostDetails();
                }
            } else {
                isFreshExport = true;
                // The export result must be present under EXTRA_EXPORTED_SUCCESS; the lines below
                // read the first element of its video list.
                ExportResult.Success successData = getIntent().getParcelableExtra("EXTRA_EXPORTED_SUCCESS");
                try {
                    sourceFile = new File(successData.getMetaUri().toString().replace("file://", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ExportedVideo videoMeta = successData.getVideoList().get(0);
                // The cast applies before the division, so this is whole-number division: a value
                // of 15999 gives 15.
                durationSeconds = (int) videoMeta.getDurationMs() / 1000;
                // Started only after sourceFile is assigned, because the task reads it. The sound
                // ids stay empty until its onPostExecute runs, so a publish made before then sends
                // empty ids.
                new MusicInfoTask().execute();

                try {
                    // The cover preview is shown only if a file exists at the stripped path; a
                    // decoding failure just leaves the view empty.
                    File imgFile = new File(successData.getPreview().toString().replace("file://", ""));
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        coverImageView.setImageBitmap(myBitmap);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // Kept in its original string form, scheme included, for the draft item and the
                // upload intent.
                coverImagePath = successData.getPreview().toString();
                exportedVideoFile = new File(successData.getVideoList().get(0).getFileUri().getPath());
                videoUri = successData.getVideoList().get(0).getFileUri();
                try {
                    String videoPath = successData.getVideoList().get(0).getFileUri().toString();
                    // The file name is the last path segment, e.g. a path ending in
                    // /export/clip.mp4 gives clip.mp4.
                    String[] videoPathArray = videoPath.split("/");
                    if (videoPathArray != null && videoPathArray.length > 0) {
                        videoFileName = videoPathArray[videoPathArray.length - 1];
                    }
                    // If a file of that name exists in the app's export folder, it is renamed to
                    // the current time in milliseconds plus .mp4, and videoFileName,
                    // exportedVideoFile and videoUri all move to the new name so later steps read
                    // the renamed file; videoUri becomes a FileProvider Uri from getVideoUri.
                    if (exportedVideoFile.exists()) {
                        File externalCacheDir = new File(getExternalFilesDir("export"), videoFileName);
                        String newFileName = String.valueOf(System.currentTimeMillis()) + ".mp4";
                        File destination = new File(getExternalFilesDir("export"), newFileName);
                        if (externalCacheDir.exists()) {
                            externalCacheDir.renameTo(destination);
                            videoFileName = newFileName;
                            exportedVideoFile = new File(getExternalFilesDir("export"), newFileName);
                            videoUri = getVideoUri(exportedVideoFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToast(getApplicationContext(), "Sorry, something went wrong, Please try again");
        }
    }

    /**
     * Method to initialize activity views
     */
    private void initViews() {
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        // initializing title
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.publish_video));

        publishButton = findViewById(R.id.tv_publish_video);
        publishButton.setOnClickListener(this);

        saveDraftsButton = findViewById(R.id.tv_save_to_drafts);
        saveDraftsButton.setOnClickListener(this);

        deleteDraftButton = findViewById(R.id.tv_delete_from_drafts);
        deleteDraftButton.setOnClickListener(this);

        hashtagsButton = findViewById(R.id.tv_hashtags);
        hashtagsButton.setOnClickListener(this);

        friendsButton = findViewById(R.id.tv_friends);
        friendsButton.setOnClickListener(this);

        // The hashtag list lives in the main layout inside suggestionsLayout; the friends list is
        // a separate RecyclerView built for each dialog.
        hashtagsRecycler = findViewById(R.id.recyclerView_hash_tags);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        hashtagsRecycler.setLayoutManager(mLayoutManager);
        hashtagsRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        hashtagsRecycler.setItemAnimator(new DefaultItemAnimator());

        suggestionsLayout = findViewById(R.id.layout_auto_suggestions);
        // Start state: suggestions hidden, options and scroll view shown. Every branch below
        // toggles these three together, showing either the suggestions panel or the options.
        suggestionsLayout.setVisibility(View.GONE);

        optionsLayout = findViewById(R.id.layout_options);
        optionsLayout.setVisibility(View.VISIBLE);

        scrollView = findViewById(R.id.nested_scroll_view);
        scrollView.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_common);
        noContentText = (TextView) findViewById(R.id.tv_no_content_common);
        progressBar.setVisibility(View.GONE);
        noContentText.setVisibility(View.GONE);
        hashtagsRecycler.setVisibility(View.GONE);

        captionInput = (SocialAutoCompleteTextView) findViewById(R.id.tv_autocompetetv);
        // Leaving the caption field always closes the suggestions panel and brings the options
        // back.
        captionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    suggestionsLayout.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        });
        captionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Tag handling runs only once isFreshExport is true, which happens on a fresh
                // export and after a draft or post has been loaded into the field.
                if (s.length() > 0 && isFreshExport) {
                    // A caption ending in a space falls to the else branch and closes the panel,
                    // so typing a space after a tag ends its suggestions.
                    if (!TextUtils.isEmpty(s) && start < s.length() && !String.valueOf(s.charAt(s.length() - 1)).equals(" ")) {
                        suggestionsLayout.setVisibility(View.GONE);
                        optionsLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                        String sComment = s.toString();
                        // Matches an @ followed by one or more letters, digits, hyphens or dots; a
                        // bare @ with nothing after it does not match.
                        String patternStr = "[@][a-zA-Z0-9-.]+";
                        Pattern pattern = Pattern.compile(patternStr);
                        Matcher matcher = pattern.matcher(sComment);
                        int posOfCursor = captionInput.getSelectionStart();
                        // Takes the first @ token whose span contains the cursor, counting a
                        // cursor just after its last character. For hi @ann with the cursor at 7
                        // the match spans 3 to 7, so mentionStart is 4 and mentionEnd 7. No lookup
                        // is made for @ tokens here.
                        while (matcher.find()) {

                            int start1 = posOfCursor;
                            if (start1 >= matcher.start() && start1 <= matcher.end()) {

                                int start2 = matcher.start() + 1;
                                int end2 = matcher.end();
                                mentionStart = start2;
                                mentionEnd = end2;
                                break;
                            } else {
                                // Each token before the one under the cursor hides the panel again
                                // as the loop passes it.
                                suggestionsLayout.setVisibility(View.GONE);
                                optionsLayout.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.VISIBLE);
                            }

                        }

                        // Same search for # tokens. It runs after the @ loop, so a # match
                        // overwrites the range the @ loop stored.
                        String patternStr2 = "[#][a-zA-Z0-9-.]+";
                        Pattern pattern2 = Pattern.compile(patternStr2);
                        Matcher matcher2 = pattern2.matcher(sComment);
                        int posOfCursor2 = captionInput.getSelectionStart();
                        while (matcher2.find()) {

                            int start3 = posOfCursor2;
                            // For fun #da with the cursor at 7 the match spans 4 to 7, so
                            // mentionStart is 5, the key is da and searchHashtags runs with da;
                            // the loop stops at the first token under the cursor.
                            if (start3 >= matcher2.start() && start3 <= matcher2.end()) {

                                int start4 = matcher2.start() + 1;
                                int end4 = matcher2.end();
                                mentionStart = start4;
                                mentionEnd = end4;
                                String searchKey = sComment.substring(start4, end4);
                                searchHashtags(searchKey);
                                break;
                            } else {
                                suggestionsLayout.setVisibility(View.GONE);
                                optionsLayout.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.VISIBLE);
                            }

                        }
                    } else {
                        suggestionsLayout.setVisibility(View.GONE);
                        optionsLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        coverImageView = findViewById(R.id.iv_cover_pic);
        coverImageView.setOnClickListener(this);

        allowCommentsSwitch = findViewById(R.id.allow_comments_switch);
        allowCommentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // allowComments follows the switch at once; when the load paths call setChecked
                // with a changed state this listener fires too, keeping field and switch in step.
                allowComments = b;
            }
        });

        privacyValue = findViewById(R.id.tv_privacy_value);
        // The label starts as Public to match the default visibility; showPrivacyDialog updates
        // label and field together.
        privacyValue.setText("Public");

        privacyLayout = findViewById(R.id.layout_who_can_view_this_video);
        privacyLayout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The caption gets a trailing space after the back action is passed on; a caption ending
        // in a space is what the caption watcher treats as a closed tag.
        super.onBackPressed();
        String comment = captionInput.getText().toString();
        if (comment.length() > 0) {
            comment = comment + " ";
            captionInput.setText(comment);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews.
        if (v == backArrowLayout) {
            finish();
        } else if (v == privacyLayout) {
            showPrivacyDialog();

        } else if (v == publishButton) {
            // Publishing needs a logged-in user; otherwise the sign-up popup opens and no state
            // changes.
            if (UserPrefs.getInstance().isLoggedIn()) {
                contentStatus = "published";

                videoTitle = captionInput.getText().toString();
                // Line breaks become spaces, so a break between a and b gives a single space
                // between them.
                videoTitle = videoTitle.replaceAll("\n", " ");
                // Trimming happens only when the caption holds a double space: two spaces, hi, two
                // spaces becomes hi, while one space on each side is kept.
                if (!TextUtils.isEmpty(videoTitle) && !videoTitle.equalsIgnoreCase("null") && videoTitle.contains("  ")) {
                    videoTitle = videoTitle.trim();
                }
                // Rejects an empty caption, the word null in any letter case, or a caption of
                // exactly two spaces, with a prompt toast.
                if (TextUtils.isEmpty(videoTitle) || videoTitle.equalsIgnoreCase("null") || videoTitle.equals("  ")) {
                    ToastHelper.showToast(getApplicationContext(), "Write something about your video.");
                } else {
                    // Both buttons are disabled to stop duplicate requests; the offline branches,
                    // the error listeners and the response handlers turn them back on.
                    publishButton.setClickable(false);
                    saveDraftsButton.setClickable(false);

                    // Routing: a local draft always goes to publishVideo, a loaded server post
                    // with a real contentId goes to updatePost, and a fresh export goes to
                    // publishVideo.
                    if (navigatedFromDraft) {
                        publishVideo();
                    } else if (!TextUtils.isEmpty(contentId) && !contentId.equals("") && !contentId.equals("null")) {
                        updatePost();
                    } else {
                        publishVideo();
                    }
                }
            } else {
                startActivity(new Intent(this, SignUpPopupActivity.class));
            }

        } else if (v == saveDraftsButton) {
            if (UserPrefs.getInstance().isLoggedIn()) {

                // Saving a draft logs its event first and, unlike publish, does not require a
                // caption.
                EventLogger.videoSavedToDrafts(this, UserPrefs.getInstance().getUserId());
                videoTitle = captionInput.getText().toString();
                videoTitle = videoTitle.replaceAll("\n", " ");
                if (!TextUtils.isEmpty(videoTitle) && !videoTitle.equalsIgnoreCase("null") && videoTitle.contains("  ")) {
                    videoTitle = videoTitle.trim();
                }
                // contentStatus becomes draft before routing, so updatePost sends a server post
                // back with draft status.
                contentStatus = "draft";
                publishButton.setClickable(false);
                saveDraftsButton.setClickable(false);

                // Local draft edits stay local in saveEditsToDraft, a fresh export becomes a new
                // local draft, and a server post is updated on the server.
                if (navigatedFromDraft) {
                    saveEditsToDraft();
                } else if (TextUtils.isEmpty(contentId) || contentId.equals("") || contentId.equals("null")) {
                    saveAsNewDraft();
                } else {
                    updatePost();
                }
            } else {
                startActivity(new Intent(this, SignUpPopupActivity.class));
            }

        } else if (v == deleteDraftButton) {
            // Deletion goes through the confirmation dialog; only its Delete button calls
            // deleteDraft.
            showDeleteConfirmation(getString(R.string.alert_msg_delete_video));

        } else if (v == friendsButton) {
            if (UserPrefs.getInstance().isLoggedIn()) {
                showFriendSearchDialog();
            } else {
                startActivity(new Intent(this, SignUpPopupActivity.class));
            }

        } else if (v == hashtagsButton) {
            // Appends a new # to the caption and puts the cursor at the end: nice becomes nice #,
            // and an empty field becomes #. The watcher finds no # token yet because the pattern
            // needs a character after #, so suggestions start with the next typed character.
            try {
                captionInput.setFocusable(true);
                captionInput.setEnabled(true);
                captionInput.requestFocus();

                String newHashtag = "#";
                if (captionInput.length() > 0) {
                    newHashtag = captionInput.getText().toString() + " #";
                }
                captionInput.setText(newHashtag);
                captionInput.setSelection(captionInput.length());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v == coverImageView) {
            openCoverChooser();
        }
    }

    /**
     * Method to display the dialog for searching and mentioning friends
     */
    private void showFriendSearchDialog() {
        try {
            // A new dialog and RecyclerView are built on each call and stored in the fields, so
            // the result handlers always fill the latest dialog's list.
            friendsDialog = new Dialog(this, R.style.Theme_Dialog);
            friendsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            friendsDialog.setContentView(R.layout.dialog_search_friends);
            friendsDialog.setCanceledOnTouchOutside(true);
            friendsDialog.setCancelable(true);
            Window window = friendsDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // The dialog window spans the full width and is centred.
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);

            friendsRecycler = friendsDialog.findViewById(R.id.recyclerView);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            friendsRecycler.setLayoutManager(mLayoutManager);
            friendsRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            friendsRecycler.setItemAnimator(new DefaultItemAnimator());

            ImageView cancelBtn = friendsDialog.findViewById(R.id.iv_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendsDialog.dismiss();
                    hideSoftKeyboard();
                }
            });

            TextView cancelText = friendsDialog.findViewById(R.id.iv_cancel_text);
            friendsSearchEdit = friendsDialog.findViewById(R.id.tv_search_edit);
            friendsSearchEdit.setHint("Search friends");

            friendsSearchEdit.setFocusable(true);
            friendsSearchEdit.requestFocus();
            // setFocusedByDefault exists only from API 26, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                friendsSearchEdit.setFocusedByDefault(false);
            }

            friendsSearchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Non-empty text searches all users by keyword; clearing the text reloads the
                    // plain friend list.
                    if (s.toString().length() > 0) {
                        cancelText.setVisibility(View.VISIBLE);
                        searchUsers(s.toString());
                    } else {
                        cancelText.setVisibility(View.GONE);
                        searchFriends("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelText.setVisibility(View.GONE);
                    friendsSearchEdit.setText("");
                    // The clear action resets the search results and reloads the friend list, the
                    // same outcome as deleting the text by hand.
                    friendItems = null;
                    friendItems = new ArrayList<>();
                    searchFriends("");
                }
            });

            if (friendsDialog != null) {
                friendsDialog.show();
            }
            // The friend list is requested right after the dialog is shown, so it opens with
            // friends before any search.
            searchFriends("");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPrivacyDialog() {
        // The chosen label is stored as shown, e.g. which equal to 2 stores Friends; callers that
        // need lowercase convert it.
        final String[] selectionValues = new String[]{"Public", "Followers", "Friends", "Private"};
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Who can view this video");
        b.setItems(selectionValues, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                visibility = selectionValues[which];
                privacyValue.setText(selectionValues[which]);
                dialog.cancel();
            }
        });

        b.create().show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, started by openCoverChooser, is handled; other codes and cancelled
        // picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    if (data != null) {
                        try {
                            Bundle b = data.getExtras();
                            String chosenUrl = b.getString("ChosenCover");
                            // The memory cache is skipped so a new cover at a path already shown
                            // is loaded again instead of reusing the cached image.
                            Glide.with(this).load(chosenUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(coverImageView);
                            coverImagePath = chosenUrl;
                            // Only the draft and post paths need the Base64 thumbnail, since
                            // saveEditsToDraft and sendUpdateRequest store or send thumbBase64; a
                            // fresh export uploads by coverImagePath.
                            if (isDraftVideo) {
                                saveCoverThumbnail(chosenUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.showToast(getApplicationContext(), "There was an error, Please select a cover photo again.");
                        }
                    }
                    break;
                }

            }
        }
    }

    /**
     * Turns the chosen cover file into a JPEG at quality 50, Base64-encoded without line breaks,
     * and stores it in thumbBase64; the decoded bitmap also becomes
     * MyApplication.placeholderBitmap. A failed decode leaves myBitmap null, so compress throws,
     * the catch logs it, and thumbBase64 keeps its previous value.
     */
    private void saveCoverThumbnail(String chosenUrl) {

        try {
            Bitmap myBitmap = null;

            Uri thumbImageUri = Uri.parse(chosenUrl);
            File file = new File(thumbImageUri.getPath());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(new File(file.getPath()).getAbsolutePath(), options);

            // Asks the media scanner to index the cover file; the completion callback does nothing
            // and the encoding below does not wait for the scan.
            MediaScannerConnection.scanFile(this, new String[]{thumbImageUri.getPath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byte_arr = stream.toByteArray();

            // NO_WRAP keeps the Base64 text on one line for the JSON request body.
            String imageStr = Base64.encodeToString(byte_arr, Base64.NO_WRAP);
            thumbBase64 = imageStr;
            if (myBitmap != null) {
                MyApplication.placeholderBitmap = myBitmap;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAsNewDraft() {
        // The draft's file name is the current time in milliseconds as text.
        draftFileName = String.valueOf(Calendar.getInstance().getTimeInMillis());
        // videoUri must be set here; this path is taken when there is no content id, normally a
        // fresh export, where onCreate assigns it.
        videoUriString = videoUri.toString();

        contentStatus = "draft";
        currentFeedItem = new FeedNewsBeen(videoTitle, "", "", soundId, originalSoundId, "", UserPrefs.getInstance().getUsername(), allowComments, true, durationSeconds, "0", 0, 0, UserPrefs.getInstance().getUserImage(), videoUriString, draftFileName, visibility.toLowerCase(), "", contentStatus, false, false, UserPrefs.getInstance().getUserId(), coverImagePath, false, false, shareUrl, thumbBase64, false, UserPrefs.getInstance().isVerified(), false);
        // The new item is appended to the shared in-memory list, so it sits at the list's last
        // index wherever MyApplication.feedNews is shown.
        MyApplication.feedNews.add(currentFeedItem);
        // Starts the background copy of the video into the external cache before leaving; the task
        // keeps running after this screen finishes.
        startVideoDownload(videoUriString);

        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the back stack with HomeActivity, so Back does not
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        Toast.makeText(getApplicationContext(), "Video saved to drafts!!", Toast.LENGTH_SHORT).show();
    }

    private void saveEditsToDraft() {
        // Edits the item already in MyApplication.feedNews in place, with no network call and no
        // new video copy. Visibility goes into the dynamic-link slot, status into categories, the
        // Base64 thumbnail into download URL and the cover path into thumb image; loadDraftDetails
        // reads the same slots back, so each pair must change together.
        currentFeedItem = MyApplication.feedNews.get(clickedPosition);
        currentFeedItem.setTitle(videoTitle);
        currentFeedItem.setAllowComments(allowComments);
        currentFeedItem.setDynamicLink(visibility);
        currentFeedItem.setCategories(contentStatus);
        currentFeedItem.setDownloadUrl(thumbBase64);
        currentFeedItem.setThumbImage(coverImagePath);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        Toast.makeText(getApplicationContext(), "Video saved to drafts!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a content Uri for the file through FileProvider. The authority must match a provider
     * declared for the app and the file must lie under one of its configured paths, or
     * getUriForFile throws.
     */
    protected Uri getVideoUri(final File file) throws Exception {
        final ContentResolver resolver = getContentResolver();
        final String path = file.getAbsolutePath();
        return FileProvider.getUriForFile(this, "com.cylelix.shortvideoapp.provider", file);
    }

    public void deleteDraft() {
        // Removal happens only for a position inside the list; a -1 or out-of-range position skips
        // straight to the result.
        if (clickedPosition != -1) {
            if (clickedPosition < MyApplication.feedNews.size()) {
                FeedNewsBeen videoDel = MyApplication.feedNews.get(clickedPosition);
                if (videoDel != null) {
                    // The cached copy is looked up as the item's content id plus .mp4 in the
                    // external cache folder.
                    File tempFile = new File(getExternalCacheDir(), MyApplication.feedNews.get(clickedPosition).getContentID() + ".mp4");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    MyApplication.feedNews.remove(clickedPosition);
                }
            }
        }
        // Both the static VideosFeedActivity.resultCode and the activity result carry 101, and the
        // success toast shows whether or not an item was removed.
        VideosFeedActivity.resultCode = 101;
        ToastHelper.showToast(getApplicationContext(), "Your video has been deleted successfully");
        Intent intent = new Intent();
        setResult(101, intent);
        finish();
    }

    /**
     * Fills the form from the locally saved draft at the clicked position
     */
    private void loadDraftDetails() {
        // clickedPosition must be a valid index into MyApplication.feedNews; otherwise get throws
        // and onCreate's catch shows the error toast.
        FeedNewsBeen draft = MyApplication.feedNews.get(clickedPosition);
        if (draft != null) {
            videoTitle = draft.getTitle();
            draft.getSoundID();
            allowComments = draft.isAllowComments();
            videoFileName = draft.getVideoFile();
            // The same stored string supplies both videoFileName and videoUri.
            videoUri = Uri.parse(draft.getVideoFile());
            // contentId is cleared so nothing routes this local draft to updatePost.
            contentId = "";
            contentStatus = draft.getCategories();
            coverImagePath = draft.getThumbImage();
            durationSeconds = draft.getLikesCount();
            visibility = draft.getDynamicLink();
            shareUrl = draft.getShareUrl();
            // A draft whose stored status is published shows only an Update button, with save and
            // delete hidden.
            if (!TextUtils.isEmpty(contentStatus) && contentStatus.equalsIgnoreCase("published")) {
                saveDraftsButton.setVisibility(View.GONE);
                publishButton.setText("Update");
                deleteDraftButton.setVisibility(View.GONE);
            } else {
                deleteDraftButton.setVisibility(View.VISIBLE);
            }
            captionInput.setText(videoTitle);
            allowCommentsSwitch.setChecked(allowComments);
            Glide.with(getApplicationContext()).load(draft.getThumbImage()).into(coverImageView);
            // Set after setText above, so loading the caption does not run the hashtag lookup.
            isFreshExport = true;
            privacyValue.setText(visibility);
        }
    }

    /**
     * Method to make a network call using volley to get published post details
     */
    public void loadPostDetails() {

        // Offline, only a toast appears and the form keeps its defaults.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestPostDetails();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    private void requestPostDetails() {
        try {
            // The body identifies the user, device and token plus the content id; the form is
            // filled later from the listener callback.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonBody.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonBody.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonBody.put(CylelixAppConstants.contentUniqueIdKey, contentId);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(1,
                    CylelixAppConstants.getContentInfoUrl, jsonBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                handlePostDetailsResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // A server error body is parsed but nothing is shown; the form simply stays
                    // unfilled.
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject jsonError = new JSONObject(res);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }

            };

            RequestQueueHolder.getInstance(this).add(jsonObjReq);

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Method to handle network post details response
     *
     * @param response - server response text
     */
    public void handlePostDetailsResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jobject = new JSONObject(response);
                if (jobject.has("status")) {
                    String strStatus = jobject.getString("status");
                    // Only status success with a data object fills the form; every field read with
                    // getString or getBoolean must be present, or the throw is logged and the form
                    // is left filled up to that field.
                    if (!TextUtils.isEmpty(strStatus) && strStatus.equals("success") && !strStatus.equals("null")) {
                        if (jobject.optJSONObject("data") != null) {
                            JSONObject dataObj = jobject.getJSONObject("data");
                            videoTitle = dataObj.getString("title");
                            String soundName = dataObj.getString("sound_name");
                            allowComments = dataObj.getBoolean("allow_comments");
                            // videoFileName from the server is what openCoverChooser later passes
                            // to ChooseCoverActivity.
                            videoFileName = dataObj.getString("video_file");
                            contentId = dataObj.getString("content_unique_id");
                            contentStatus = dataObj.getString("content_status");
                            // The post's own privacy, so an update keeps it; absent, the default stays.
                            visibility = dataObj.optString(CylelixAppConstants.privacyKey, visibility);
                            // Published posts show only Update; any other status shows Delete.
                            if (!TextUtils.isEmpty(contentStatus) && contentStatus.equalsIgnoreCase("published")) {
                                saveDraftsButton.setVisibility(View.GONE);
                                publishButton.setText("Update");
                                deleteDraftButton.setVisibility(View.GONE);
                            } else {
                                deleteDraftButton.setVisibility(View.VISIBLE);
                            }
                            captionInput.setText(videoTitle);
                            allowCommentsSwitch.setChecked(allowComments);
                            privacyValue.setText(visibility);
                            Glide.with(getApplicationContext()).load(dataObj.getString("thumb_image")).into(coverImageView);
                            // Enabled after the caption is set, as in loadDraftDetails, so the
                            // loaded text starts no hashtag search.
                            isFreshExport = true;
                        }

                    } else {
                        ToastHelper.showToast(getApplicationContext(), "No data found");
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void publishVideo() {

        // Offline, the buttons disabled by onClick are re-enabled here because no response handler
        // will run.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendPublishRequest();
        } else {
            publishButton.setClickable(true);
            saveDraftsButton.setClickable(true);
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    private void sendPublishRequest() {
        try {
            // The body carries only user, device and token; the form values travel later in the
            // UploadService intent, once the server has returned a row id.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonBody.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonBody.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(1,
                    CylelixAppConstants.requestPublishTokenUrl, jsonBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                handlePublishResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // Re-enables both buttons so the user can retry after a failed request.
                    publishButton.setClickable(true);
                    saveDraftsButton.setClickable(true);
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject jsonError = new JSONObject(res);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }

            };

            RequestQueueHolder.getInstance(this).add(jsonObjReq);

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    public void handlePublishResponse(String response) {
        try {
            // Buttons are re-enabled first, so every outcome, including a parse failure, leaves
            // them usable.
            publishButton.setClickable(true);
            saveDraftsButton.setClickable(true);

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jobject = new JSONObject(response);
                if (jobject.has("status")) {
                    String strStatus = jobject.getString("status");
                    if (!TextUtils.isEmpty(strStatus) && strStatus.equals("success") && !strStatus.equals("null")) {

                        // The data value is the row id the upload is filed under, passed on as
                        // KEY_ID.
                        String rowId = jobject.getString("data");

                        // ArrayList and File are both Serializable, so the list can travel as an
                        // intent extra.
                        ArrayList<File> files = new ArrayList<>();
                        files.add(exportedVideoFile);

                        // Visibility is sent lowercase to both the event and the upload, so
                        // Friends becomes friends.
                        EventLogger.videoPublished(this, UserPrefs.getInstance().getUserId(), videoTitle, durationSeconds,
                                soundId, originalSoundId, allowComments, visibility.toLowerCase(), videoFileName, contentStatus);

                        Intent uploadServiceIntent = new Intent(this, UploadService.class);
                        uploadServiceIntent.putExtra("KEY_INTERNAL_URL", "");
                        uploadServiceIntent.putExtra("KEY_ID", rowId);
                        uploadServiceIntent.putExtra("KEY_FILE", files);
                        uploadServiceIntent.putExtra("KEY_TITLE", videoTitle);
                        uploadServiceIntent.putExtra("KEY_ETITLE", "");
                        uploadServiceIntent.putExtra("KEY_DESC", "");
                        uploadServiceIntent.putExtra("KEY_HASHTAGS", "");
                        uploadServiceIntent.putExtra("KEY_MENTIONS", "");
                        uploadServiceIntent.putExtra("KEY_SOUND_ID", soundId);
                        uploadServiceIntent.putExtra("KEY_GENRE_ID", "");
                        uploadServiceIntent.putExtra("KEY_DURATION", durationSeconds);
                        uploadServiceIntent.putExtra("KEY_IMAGE_PATH", coverImagePath);
                        uploadServiceIntent.putExtra("KEY_SELECTED_IMAGE_TYPE", shareUrl);
                        uploadServiceIntent.putExtra("KEY_ALLOW_COMMENTS", allowComments);
                        uploadServiceIntent.putExtra("KEY_PUBLISH_TYPE", contentStatus);
                        uploadServiceIntent.putExtra("KEY_WATCH_TYPE", visibility.toLowerCase());
                        uploadServiceIntent.putExtra("KEY_VIDEO_FILE_NAME", videoFileName);
                        uploadServiceIntent.putExtra("KEY_ORIGINAL_SOUND_ID", originalSoundId);
                        uploadServiceIntent.putExtra("KEY_VIDEO_URI", videoUri.toString());
                        uploadServiceIntent.putExtra("KEY_CLICKED_POSITION", clickedPosition);
                        // The upload runs in UploadService started from the application context,
                        // so it continues after this activity finishes.
                        getApplicationContext().startService(uploadServiceIntent);
                        MyApplication.isVideoUploading = true;

                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        saveDraftsButton.setClickable(true);
                        publishButton.setClickable(true);
                        // A non-success status shows the server's message field in a dialog; a
                        // missing message throws into the catch below, which shows the default
                        // toast.
                        AlertDialogHelper.showMessageDialog(this, jobject.getString("message"));
                    }
                } else {
                    saveDraftsButton.setClickable(true);
                    publishButton.setClickable(true);
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                saveDraftsButton.setClickable(true);
                publishButton.setClickable(true);
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveDraftsButton.setClickable(true);
            publishButton.setClickable(true);
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Method to make a network call using volley to get hashtag suggestions
     */
    public void searchHashtags(String hashtag) {

        // Offline, a toast is shown and the panel is left as it was.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            fetchHashtagSuggestions(hashtag);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    private void fetchHashtagSuggestions(String hashtag) {
        try {
            // The panel switches to loading before the request, so a slow response shows the
            // spinner instead of stale results.
            suggestionsLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            noContentText.setVisibility(View.GONE);
            hashtagsRecycler.setVisibility(View.GONE);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonBody.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonBody.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonBody.put(CylelixAppConstants.keywordKey, hashtag);
            // Start index 0 asks for the first page only; no later pages are requested.
            jsonBody.put(CylelixAppConstants.startIndexKey, 0);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(1,
                    CylelixAppConstants.searchHashtagsV2Url, jsonBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                handleHashtagResults(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // A failed request replaces the spinner with an error message inside the
                    // panel.
                    showSuggestionMessage("Sorry, there was an error");
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject jsonError = new JSONObject(res);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }

            };

            RequestQueueHolder.getInstance(this).add(jsonObjReq);

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    public void searchFriends(String contact) {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            fetchFriendSuggestions(contact);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    private void fetchFriendSuggestions(String contact) {
        try {
            // Results go to handleFriendResults, which fills the current dialog's list.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonBody.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonBody.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(1,
                    CylelixAppConstants.friendsByUserUrl, jsonBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                handleFriendResults(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject jsonError = new JSONObject(res);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }

            };
            RequestQueueHolder.getInstance(this).add(jsonObjReq);

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    public void handleHashtagResults(String response) {
        // noContent marks a response with no text or no status; those cases end with No results
        // found shown in the panel.
        boolean noContent = false;
        try {

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jobject = new JSONObject(response);
                if (jobject.has("status")) {
                    String strStatus = jobject.getString("status");
                    if (!TextUtils.isEmpty(strStatus) && strStatus.equals("success") && !strStatus.equals("null")) {

                        if (jobject.optJSONArray("data") != null) {
                            JSONArray contentArray = jobject.getJSONArray("data");
                            // A fresh list per response; each item keeps hash_tag as its name and
                            // content_count as its type.
                            hashtagItems = null;
                            hashtagItems = new ArrayList<>();
                            for (int i = 0; i < contentArray.length(); i++) {
                                JSONObject objectInArray = contentArray.getJSONObject(i);
                                CommonItemBeen hashTagInfo = new CommonItemBeen();
                                hashTagInfo.setItemName(objectInArray.getString("hash_tag"));
                                hashTagInfo.setItemType(objectInArray.getString("content_count"));
                                hashtagItems.add(hashTagInfo);
                            }
                            if (hashtagItems != null && hashtagItems.size() > 0) {
                                // A new adapter is set on every response, bound to this response's
                                // list.
                                hashtagsAdapter = new FriendsAdapter(hashtagItems, this);
                                hashtagsRecycler.setAdapter(hashtagsAdapter);
                                hashtagsAdapter.setOnItemClickListener(new FriendsAdapter.ItemClickListener() {
                                    @Override
                                    public void onItemClick(int position, View v) {
                                        EventLogger.searchHashtagsSelection(PublishVideoActivity.this,
                                                hashtagItems.get(position).getItemName());
                                        String finalComment = captionInput.getText().toString();
                                        // Replaces the typed tag text with the chosen name plus a
                                        // space. For caption fun #da, mentionStart 5 and
                                        // mentionEnd 7, a name N turns it into fun # followed by N
                                        // and a space; the cursor then moves to the end.
                                        captionInput.setText(captionInput.getText().replace(mentionStart, mentionEnd, "").insert(mentionStart, hashtagItems.get(position).getItemName() + " "));
                                        captionInput.setSelection(captionInput.length());
                                        hideSoftKeyboard();
                                        hashtagsRecycler.setVisibility(View.GONE);
                                        suggestionsLayout.setVisibility(View.GONE);
                                        optionsLayout.setVisibility(View.VISIBLE);
                                        scrollView.setVisibility(View.VISIBLE);
                                        // The list is reset after use, so the next response builds
                                        // a new one.
                                        hashtagItems = null;
                                        hashtagItems = new ArrayList<>();
                                    }
                                });
                                // With results, the suggestions replace the options and scroll
                                // view until a tag is picked or focus leaves the caption.
                                optionsLayout.setVisibility(View.GONE);
                                scrollView.setVisibility(View.GONE);
                                suggestionsLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                noContentText.setVisibility(View.GONE);
                                hashtagsRecycler.setVisibility(View.VISIBLE);
                            } else {
                                // A success with an empty array hides the panel without a message.
                                hashtagsRecycler.setVisibility(View.GONE);
                                suggestionsLayout.setVisibility(View.GONE);
                                optionsLayout.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            suggestionsLayout.setVisibility(View.GONE);
                            hashtagsRecycler.setVisibility(View.GONE);
                            optionsLayout.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        suggestionsLayout.setVisibility(View.GONE);
                        hashtagsRecycler.setVisibility(View.GONE);
                        optionsLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                    }

                } else {
                    noContent = true;
                    suggestionsLayout.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            } else {
                noContent = true;
                suggestionsLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            }
            if (noContent) {
                showSuggestionMessage("No results found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showSuggestionMessage("No results found");
        }
    }

    private void showSuggestionMessage(String message) {
        // Shared by the error and no-result paths: the panel stays open with the text in place of
        // the spinner and list.
        suggestionsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);
        noContentText.setText(message);
        hashtagsRecycler.setVisibility(View.GONE);
    }

    public void searchUsers(String user) {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            fetchUserSuggestions(user);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    private void fetchUserSuggestions(String searchKey) {
        try {

            JSONObject jsonBody = new JSONObject();
            jsonBody.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonBody.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonBody.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            // The dialog text is sent as the search keyword; each keystroke sends a new request,
            // and whichever response arrives last fills the list.
            jsonBody.put(CylelixAppConstants.keywordKey, searchKey);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(1,
                    CylelixAppConstants.searchUserUrl, jsonBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                handleUserResults(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }

            };
            RequestQueueHolder.getInstance(this).add(jsonObjReq);

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    public void handleFriendResults(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jobject = new JSONObject(response);
                if (jobject.has("status")) {
                    String strStatus = jobject.getString("status");
                    if (!TextUtils.isEmpty(strStatus) && strStatus.equals("success") && !strStatus.equals("null")) {

                        if (TextUtils.isEmpty(strStatus) || !strStatus.equals("success") || strStatus.equals("null")) {
                            AlertDialogHelper.showMessageDialog(this, jobject.getString("message"));
                        } else {

                            if (jobject.optJSONArray("data") != null) {
                                // Each friend keeps full_name as name and user_name as type; the
                                // click handler inserts the user_name.
                                JSONArray contentArray = jobject.getJSONArray("data");
                                friendSearchResults = null;
                                friendSearchResults = new ArrayList<>();
                                for (int i = 0; i < contentArray.length(); i++) {
                                    JSONObject objectInArray = contentArray.getJSONObject(i);
                                    CommonItemBeen userInfo = new CommonItemBeen();
                                    userInfo.setItemName(objectInArray.getString("full_name"));
                                    userInfo.setItemType(objectInArray.getString("user_name"));
                                    friendSearchResults.add(userInfo);
                                }
                                if (friendSearchResults != null && friendSearchResults.size() > 0) {
                                    friendsAdapter = new FriendsAdapter(friendSearchResults, this);
                                    friendsRecycler.setAdapter(friendsAdapter);
                                    friendsAdapter.setOnItemClickListener(new FriendsAdapter.ItemClickListener() {
                                        @Override
                                        public void onItemClick(int position, View v) {
                                            if (friendsDialog != null) {
                                                friendsDialog.dismiss();
                                            }
                                            String finalComment = captionInput.getText().toString();
                                            // Appends the mention at the end of the caption, not
                                            // at the cursor: hi with user ann becomes hi @ann
                                            // followed by a space.
                                            captionInput.setText(finalComment + " @" + friendSearchResults.get(position).getItemType() + " ");
                                            captionInput.setSelection(captionInput.length());
                                            hideSoftKeyboard();
                                        }
                                    });
                                    friendsRecycler.setVisibility(View.VISIBLE);
                                } else {
                                    friendsRecycler.setVisibility(View.GONE);
                                    ToastHelper.showToast(getApplicationContext(), "No results found");
                                }
                            } else {
                                ToastHelper.showToast(getApplicationContext(), "No results found");
                            }
                        }
                    } else {
                        // Non-success, missing data and empty results all end in the same No
                        // results found toast; a parse exception is only logged.
                        ToastHelper.showToast(getApplicationContext(), "No results found");
                    }
                } else {
                    ToastHelper.showToast(getApplicationContext(), "No results found");
                }
            } else {
                ToastHelper.showToast(getApplicationContext(), "No results found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleUserResults(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jobject = new JSONObject(response);
                if (jobject.has("status")) {
                    String strStatus = jobject.getString("status");
                    if (!TextUtils.isEmpty(strStatus) && strStatus.equals("success") && !strStatus.equals("null")) {

                        if (TextUtils.isEmpty(strStatus) || !strStatus.equals("success") || strStatus.equals("null")) {
                            AlertDialogHelper.showMessageDialog(this, jobject.getString("message"));
                        } else {

                            // Users come from data.AllUsers; a data value that is not an object
                            // throws and is only logged.
                            JSONObject jDataObject = jobject.getJSONObject("data");
                            if (jDataObject.optJSONArray("AllUsers") != null) {
                                JSONArray contentArray = jDataObject.getJSONArray("AllUsers");
                                friendItems = null;
                                friendItems = new ArrayList<>();
                                userIds = null;
                                userIds = new ArrayList<String>();
                                for (int i = 0; i < contentArray.length(); i++) {
                                    JSONObject objectInArray = contentArray.getJSONObject(i);
                                    CommonItemBeen hashTagInfo = new CommonItemBeen();
                                    hashTagInfo.setItemName(objectInArray.getString("full_name"));
                                    hashTagInfo.setItemType(objectInArray.getString("user_name"));
                                    hashTagInfo.setItemImage(objectInArray.getString("user_pic"));
                                    friendItems.add(hashTagInfo);
                                    // userIds is filled in the same loop, keeping index i aligned
                                    // with friendItems.
                                    userIds.add(objectInArray.getString("user_id"));
                                }
                                if (friendItems != null && friendItems.size() > 0) {
                                    friendsAdapter = new FriendsAdapter(friendItems, this);
                                    friendsRecycler.setAdapter(friendsAdapter);
                                    friendsAdapter.setOnItemClickListener(new FriendsAdapter.ItemClickListener() {
                                        @Override
                                        public void onItemClick(int position, View v) {
                                            if (friendsDialog != null) {
                                                friendsDialog.dismiss();
                                            }
                                            String finalComment = captionInput.getText().toString();
                                            // Same append as the friend list: the chosen user_name
                                            // is added as an @ mention at the caption's end.
                                            captionInput.setText(finalComment + " @" + friendItems.get(position).getItemType() + " ");
                                            captionInput.setSelection(captionInput.length());
                                            hideSoftKeyboard();
                                        }
                                    });
                                    friendsRecycler.setVisibility(View.VISIBLE);
                                } else {
                                    friendsRecycler.setVisibility(View.GONE);
                                    ToastHelper.showToast(getApplicationContext(), "No results found");
                                }
                            } else {
                                ToastHelper.showToast(getApplicationContext(), "No results found");
                            }
                        }
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "No results found");
                    }
                } else {
                    ToastHelper.showToast(getApplicationContext(), "No results found");
                }
            } else {
                ToastHelper.showToast(getApplicationContext(), "No results found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePost() {
        // Offline, the buttons are re-enabled because no request is made.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendUpdateRequest();
        } else {
            publishButton.setClickable(true);
            saveDraftsButton.setClickable(true);
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    private void sendUpdateRequest() {
        try {
            JSONObject jBodyObject = new JSONObject();
            jBodyObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jBodyObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jBodyObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            // The body sends the current form state: title, comment setting, visibility in lowercase,
            // content status and the Base64 thumbnail, which stays empty unless a cover was picked
            // on a draft or post path.
            jBodyObject.put(CylelixAppConstants.uniqueIdKey, contentId);
            jBodyObject.put(CylelixAppConstants.titleKey, videoTitle);
            jBodyObject.put(CylelixAppConstants.allowCommentsKey, allowComments);
            jBodyObject.put(CylelixAppConstants.privacyKey, visibility.toLowerCase());
            jBodyObject.put(CylelixAppConstants.contentStatusKey, contentStatus);
            jBodyObject.put(CylelixAppConstants.thumbImageKey, thumbBase64);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(1, CylelixAppConstants.updateContentUrl,
                    jBodyObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        // Buttons come back before parsing, so they are usable whatever the
                        // response holds.
                        publishButton.setClickable(true);
                        saveDraftsButton.setClickable(true);
                        handleUpdateResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    publishButton.setClickable(true);
                    saveDraftsButton.setClickable(true);

                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            // A server error shows the default toast; other errors are only
                            // logged.
                            ToastHelper.showDefaultToast(getApplicationContext());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.showDefaultToast(getApplicationContext());
                        }
                    }
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }

            };

            RequestQueueHolder.getInstance(this).add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleUpdateResponse(String response) {
        try {
            publishButton.setClickable(true);
            saveDraftsButton.setClickable(true);

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jobject = new JSONObject(response);
                if (jobject.has("status")) {
                    String strStatus = jobject.getString("status");
                    if (!TextUtils.isEmpty(strStatus) && strStatus.equals("success") && !strStatus.equals("null")) {

                        ToastHelper.showToast(getApplicationContext(), "Your video has been updated successfully");
                        // Result code 101 with the new title and position lets the caller refresh
                        // the edited item.
                        Intent intent = new Intent();
                        intent.putExtra("KEY_TITLE", videoTitle);
                        intent.putExtra("KEY_POSITION", clickedPosition);
                        setResult(101, intent);
                        finish();
                    } else {
                        // Any non-success status is shown with a fixed message, not the server's.
                        AlertDialogHelper.showMessageDialog(this, "You are an unauthorized user");
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDeleteConfirmation(String message) {
        try {
            message = message.replace("", "").trim();
            // A new two-button dialog each time; Delete dismisses it and then runs deleteDraft,
            // Cancel only dismisses.
            deleteDialog = new Dialog(this);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.dialog_alert_2_buttons);
            TextView textMessage = deleteDialog
                    .findViewById(R.id.tv_error_message);
            textMessage.setText(message);

            Button submitButton = deleteDialog
                    .findViewById(R.id.btn_ok);
            submitButton.setText("Delete");
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    deleteDraft();
                }
            });
            Button cancelButton = deleteDialog
                    .findViewById(R.id.btn_cancel);
            cancelButton.setText("Cancel");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });

            deleteDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to open the cover chooser for the video
     */
    private void openCoverChooser() {
        UserPrefs.init(this);
        EventLogger.chooseCoverClicked(this, UserPrefs.getInstance().getUserId());
        Intent intent = new Intent(this, ChooseCoverActivity.class);
        // fileName and videoDownloadURL both carry videoFileName; draftOrNotPublished tells the
        // chooser whether this is a draft or post path or a fresh export.
        intent.putExtra("fileName", videoFileName);
        intent.putExtra("draftOrNotPublished", isDraftVideo ? "draft" : "notpublished");
        if (navigatedFromDraft) {
            intent.putExtra("NavigatedFromDraft", "Yes");
        }

        intent.putExtra("videoDownloadURL", videoFileName);
        // Request code 1 is the one onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    public String readMusicJsonFile(String inFile) {
        String tContents = "";

        try {
            // Reads sourceFile into a buffer sized by available() with one read call, then decodes
            // it with the platform default charset. An IOException returns an empty string, which
            // MusicInfoTask treats as no sound data.
            InputStream stream = new FileInputStream(sourceFile);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);

        } catch (IOException e) {

        }
        return tContents;
    }

    /**
     * Method to hide the keyboard
     */
    private void hideSoftKeyboard() {
        // Sets the window's soft input mode to always hidden rather than dismissing through the
        // input method manager; the mode stays on the window afterwards.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void startVideoDownload(String videoUrl) {
        // The task copies from the videoUri field into the cache as draftFileName plus .mp4, so
        // both must be set before this runs, as saveAsNewDraft does.
        new VideoDownloadTask(this).execute(videoUrl);
    }

    /**
     * Parses the sound data in sourceFile: the file is read in doInBackground, and onPostExecute
     * runs on the main thread and sets soundId and originalSoundId, at most one of them non-empty.
     */
    public class MusicInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return readMusicJsonFile("");
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            try {
                if (!TextUtils.isEmpty(json)) {
                    JSONObject obj = new JSONObject(json);
                    JSONArray myMusicArray = obj.getJSONArray("musicOnVideo");
                    if (myMusicArray.length() > 0) {
                        String source = myMusicArray.getJSONObject(0).getString("source_uri");
                        String sourceArray[] = source.split("/");
                        String sourceTitle = myMusicArray.getJSONObject(0).getString("source_title");
                        // A title equal to mySoundsDeviceKey means neither id is sent.
                        if (sourceTitle.equalsIgnoreCase(CylelixAppConstants.mySoundsDeviceKey)) {
                            soundId = "";
                            originalSoundId = "";
                        } else {
                            if (sourceArray != null && sourceArray.length > 0) {
                                // The id comes from the last path segment with .mp3 removed. With
                                // prefix P, a path ending in P42.mp3 gives originalSoundId 42,
                                // while one ending in 77.mp3 gives soundId 77.
                                String fileName = sourceArray[sourceArray.length - 1];
                                fileName = fileName.replace(".mp3", "");
                                if (fileName.startsWith(CylelixAppConstants.cylelixOriginalType)) {
                                    soundId = "";
                                    originalSoundId = fileName.substring(CylelixAppConstants.cylelixOriginalType.length());
                                } else {
                                    soundId = fileName;
                                    originalSoundId = "";
                                }
                            }
                        }
                    } else {
                        // An empty musicOnVideo array clears both ids; an empty file text skips
                        // parsing and leaves them as they were.
                        soundId = "";
                        originalSoundId = "";
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure clears both ids.
                soundId = "";
                originalSoundId = "";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Copies the draft video into the external cache under draftFileName plus .mp4 while holding a
     * partial wake lock. doInBackground returns null on success or the exception text on failure,
     * and onPostExecute chooses between an error toast and FenriroSdkBootstrap.initialize() from
     * that value.
     */
    public class VideoDownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock wakeLock;

        public VideoDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            try {
                // Opens the videoUri field through the content resolver, so both content and file
                // Uris can be read.
                input = getContentResolver().openInputStream(videoUri);
                output = new FileOutputStream(new File(getExternalCacheDir(), draftFileName + ".mp4"));
                // Copies in 4096-byte chunks; a 10000-byte video takes three reads of 4096, 4096
                // and 1808 bytes.
                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked between chunks and ends the copy with a null result.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    output.write(data, 0, count);
                }
                output.close();
            } catch (Exception e) {
                // Returning the exception text signals failure to onPostExecute; the finally block
                // still closes both streams.
                return e.toString();
            }

            finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU awake while the video is copied
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The lock is tagged with the task's class name and must be released, which
            // onPostExecute does first.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, VideoDownloadTask.class.getName());
            wakeLock.acquire();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);


        }

        @Override
        protected void onPostExecute(String result) {
            // Released before anything else so the CPU can sleep again whatever the result.
            wakeLock.release();

            // A non-null result means the copy failed and shows the download error toast; only a
            // successful copy calls FenriroSdkBootstrap.initialize().
            if (result != null)
                Toast.makeText(context, getResources().getString(R.string.error_downloading_video), Toast.LENGTH_LONG).show();
            else
                FenriroSdkBootstrap.initialize();
            File myFile = new File(getExternalCacheDir(), currentFeedItem.getContentID());
            Uri videoUri = Uri.fromFile(myFile);

        }
    }

}
