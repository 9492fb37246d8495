/*
 * Shows a bottom sheet listing the comments on one feed item and lets a logged-in user post a
 * comment or a reply. onCreateView reads the content id, list position and feed list from the
 * fragment arguments, wires the views, then starts the first fetch. FetchCommentsTask pulls
 * comments page by page using an offset and appends them to the static comments list. sendComment
 * posts a new comment, and handleCommentResponse inserts the returned comment and updates the
 * heading. Views and the list are static fields, so every instance shares them and onCreateView
 * resets them.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyError;
import com.android.volley.Response;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommentsBeen;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.ui.activity.SignUpPopupActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;
import com.cylelix.shortvideoapp.utils.WindowUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also registered as a View.OnClickListener; its onClick simply dismisses the sheet.
 */
public class CommentsBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Id of the feed item whose comments are shown; read from the "contentID" argument and sent
     * with every fetch and post.
     */
    private String contentId;
    public static EditText commentInput;
    public static TextView commentsHeading;
    /**
     * position indexes feedList for the item being commented on; lastVisiblePosition records the
     * last visible row seen on a downward scroll.
     */
    int position, lastVisiblePosition;
    public static RecyclerView commentsRecycler;
    /**
     * Number of comments in the most recently fetched page; scrolling requests another page only
     * while this is at least 20.
     */
    int commentCount;
    /**
     * Static, so it outlives a single sheet; onCreateView replaces it with an empty list so a new
     * sheet never starts with another item's comments.
     */
    public static ArrayList<CommentsBeen> comments = new ArrayList<>();
    public static CommentsAdapter commentsAdapter;
    public static ProgressBar loadingBar;
    public static TextView noCommentsView;
    /**
     * Row the list is scrolled to after each fetched page is displayed; stays 0 unless changed
     * from outside this class.
     */
    public static int scrollPosition = 0;
    /**
     * Starts true so posting works before the first fetch finishes; replaced by the server's
     * "allow_comments" flag on every successful fetch.
     */
    private boolean allowComments = true;
    /**
     * Text captured from the input when Send is pressed; read later by postComment for analytics
     * and by sendComment for the request body.
     */
    public static String commentText;
    private ArrayList<FeedNewsBeen> feedList = new ArrayList<>();
    /**
     * A non-empty replyParentId makes the next post a reply; replyParentPosition is the parent's
     * row, and the reply is inserted directly below it.
     */
    public static String replyParentId = "";
    public static int replyParentPosition = 0;
    /**
     * Offset sent as the page index in fetch requests; grows by 20 each time the user scrolls to
     * the last loaded row.
     */
    int pageOffset = 0;
    private boolean isLoadingPage = false;

    /**
     * Applies the shared status bar and navigation bar styling to the hosting activity.
     */
    private void configureWindow() {
        WindowUtils.configureStatusBar(getActivity());
        WindowUtils.configureNavigationBar(getActivity());
    }

    /**
     * Builds the JSON body for a new comment or reply and queues a POST. The response goes to
     * handleCommentResponse with the same feed position. The blocking progress dialog is dismissed
     * on both the success and the error path. Exceptions thrown while building the body are caught
     * and only printed.
     */
    private void sendComment(final int position) {
        try {

            //Show progress dialog
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", Messages.pleaseWait);

            JSONObject object = new JSONObject();
            object.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            object.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
            object.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            object.put(CylelixAppConstants.contentUniqueIdKey, contentId);
            // Language and creator id come from the feed entry at position, so position must be a
            // valid index into feedList; an invalid index throws and is caught below.
            object.put(CylelixAppConstants.languageKey, feedList.get(position).getLanguages());
            object.put(CylelixAppConstants.userNameKey, UserPrefs.getInstance().getUsername());
            object.put(CylelixAppConstants.platformKey, CylelixAppConstants.platformAndroid);
            object.put(CylelixAppConstants.commentKey, commentText);
            // An empty parent id means a root comment; a non-empty one makes the server store this
            // as a reply to that comment.
            object.put(CylelixAppConstants.parentCommentIdKey, replyParentId);
            object.put(CylelixAppConstants.userPicParamKey, UserPrefs.getInstance().getUserImage());
            object.put(CylelixAppConstants.creatorIdKey, feedList.get(position).getCreatorID());

            JsonObjectRequest postRequest = new JsonObjectRequest(1, CylelixAppConstants.userCommentUrl, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject object) {

                    try {
                        //Dismiss progress dialog
                        progressDialog.dismiss();

                        Log.d("TAG", "commentresp: " + object);
                        // The response is turned back into a string because handleCommentResponse
                        // parses from text.
                        handleCommentResponse(object.toString(), position);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // Any network or server error only shows a generic toast; commentText and the
                    // input field are kept so the user can retry.
                    ToastHelper.showDefaultToast(getActivity());
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }
            };
            // The request runs asynchronously; nothing after this line waits for it.
            RequestQueueHolder.getRequestQueue(getActivity()).add(postRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the post response and, on status "success", clears the input, builds a CommentsBeen
     * from "data", and places it in the list. It refreshes the heading and the adapter, then sends
     * the updated feed summary to the listener. Any missing JSON key throws, and the catch only
     * prints it; by then the input may already be cleared.
     */
    private void handleCommentResponse(String response, int position) {
        try {
            if (!TextUtils.isEmpty(response) && response != null) {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (!TextUtils.isEmpty(status) && status.equals("success")) {
                    commentInput.setText("");
                    ToastHelper.showToast(getActivity(), "Your comment has been added successfully");

                    // Guarantees a list exists before the new comment is inserted at index 0 or
                    // below its parent.
                    if (comments == null || comments.size() == 0) {
                        comments = null;
                        comments = new ArrayList<>();
                    }

                    // The server can send data as an absent value or as the literal text "null";
                    // both lead to the empty-state view instead of an insert.
                    if (jsonObject.optJSONObject("data") != null) {

                        CommentsBeen commentsBeen;
                        JSONObject data = jsonObject.getJSONObject("data");

                        commentsBeen = new CommentsBeen();
                        commentsBeen.setCommentID(data.getString("comment_id"));
                        commentsBeen.setParentCommentID(data.getString("parent_comment_id"));
                        commentsBeen.setCommentTitle(data.getString("comment"));
                        commentsBeen.setNoOfReplies(data.getString("replies_count"));
                        commentsBeen.setNoofCommentLikes(data.getString("likes_count"));
                        commentsBeen.setUserImage(data.getString("user_pic"));
                        commentsBeen.setUserFullname(data.getString("user_name"));
                        commentsBeen.setPostedTimeAgo(data.getString("posted"));
                        commentsBeen.setCommentLiked(data.getBoolean("is_liked"));
                        commentsBeen.setContentID(contentId);

                        // Marks the row as a child so the adapter can render it as a reply rather
                        // than a top-level comment.
                        if (!TextUtils.isEmpty(replyParentId) && !replyParentId.equals("")) {
                            //Add as a reply
                            commentsBeen.setChild(true);
                        } else {
                            //Add as root comment
                            commentsBeen.setChild(false);
                        }

                        // Total comment count for the whole video, which can differ from the
                        // number of rows loaded in this sheet.
                        String totalComments = data.getString("total_comments_for_video");

                        //Update comments count
                        try {
                            // Kept in its own try block so a non-numeric total only skips the
                            // count update, not the rest of the insert.
                            feedList.get(position).setCommentsCount(Integer.valueOf(totalComments));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Chooses singular or plural: "7" gives "7 Comments", "1" gives "1
                        // Comment", an empty value gives "0 Comments", and "0" falls into the
                        // first branch as "0 Comments".
                        if (!TextUtils.isEmpty(totalComments) && !totalComments.equalsIgnoreCase("1")) {
                            commentsHeading.setText(totalComments + " Comments");
                        } else if (!TextUtils.isEmpty(totalComments) && totalComments.equalsIgnoreCase("1")) {
                            commentsHeading.setText(totalComments + " Comment");

                        } else {
                            commentsHeading.setText("0 Comments");
                        }

                        //Append to list
                        if (!TextUtils.isEmpty(replyParentId) && !replyParentId.equals("")) {
                            // A reply goes one row below its parent: a parent at row 3 puts the
                            // reply at row 4 and shifts later rows down by one.
                            comments.add(replyParentPosition + 1, commentsBeen);
                        } else {
                            // A new root comment always goes to the top of the list.
                            comments.add(0, commentsBeen);
                        }


                        if (comments != null && comments.size() > 0) {
                            // A fresh adapter is built over the same list and stored in the static
                            // field. The empty CommentListener means the adapter's callbacks do
                            // nothing here.
                            commentsAdapter = new CommentsAdapter(comments, getActivity(), contentId);
                            commentsAdapter.setCommentListener(new CommentsAdapter.CommentListener() {
                            });
                            commentsRecycler.setAdapter(commentsAdapter);
                            loadingBar.setVisibility(View.GONE);
                            commentsRecycler.setVisibility(View.VISIBLE);
                            noCommentsView.setVisibility(View.GONE);
                            commentsAdapter.notifyDataSetChanged();
                            // Cleared only after a successful insert, so the next post is a root
                            // comment unless a reply target is set again.
                            replyParentId = "";
                        } else {
                            loadingBar.setVisibility(View.GONE);
                            commentsRecycler.setVisibility(View.GONE);
                            noCommentsView.setVisibility(View.VISIBLE);
                        }

                        //Also sync the changes with the main listener
                        String feedData = feedList.get(position).getContentID() + "=" + feedList.get(position).getLikesCount() + "=" + feedList.get(position).isLiked() + "=" + feedList.get(position).isFollowing() + "=" + feedList.get(position).getCommentsCount() + ",";
                        // Needs setCommentListener to have been called. Without a listener this
                        // call throws, and the catch swallows it after the list has already been
                        // updated.
                        listener.onCommentsChanged(feedData);

                    } else {
                        //comment data missing
                        loadingBar.setVisibility(View.GONE);
                        commentsRecycler.setVisibility(View.GONE);
                        noCommentsView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A status other than "success" and an empty response both end with the same
                    // generic toast.
                    ToastHelper.showDefaultToast(getActivity());
                }
            } else {
                ToastHelper.showDefaultToast(getActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one background fetch at the current pageOffset when the network is available.
     * Offline, the message goes into the empty view if nothing is loaded yet; otherwise a toast
     * appears so the loaded list stays visible.
     */
    public void loadComments() {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            isLoadingPage = true;
            new FetchCommentsTask().execute(new String[]{CylelixAppConstants.getFeedCommentsV2Url});

        } else {
            if (comments == null || comments.size() == 0) {
                showMessage("No internet connection");
            } else {
                ToastHelper.showNoInternetToast(getActivity());
            }
        }

    }

    /**
     * Logs an analytics event for the comment, then posts it if online. The analytics call sits in
     * its own try block so a failure there never stops the post. The sound type field is passed as
     * the fixed value 0.
     */
    public void postComment(int position) {
        try {
            EventLogger.addingComment(getContext(), UserPrefs.getInstance().getUserId(), feedList.get(position).getContentID(), feedList.get(position).getTitle(), feedList.get(position).getHashTags(),
                    feedList.get(position).getLanguages(), feedList.get(position).getCategories(), 0, feedList.get(position).getSoundID(), feedList.get(position).getSoundName(),
                    feedList.get(position).getPostedBy(), feedList.get(position).getCreatorID(), commentText, feedList.get(position).getSoundType(), feedList.get(position).getOriginalSoundId());


        } catch (Exception e) {
            e.printStackTrace();
        }

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            sendComment(position);
        } else {
            ToastHelper.showNoInternetToast(getActivity());
        }
    }

    /**
     * Applies the bottom sheet theme before the dialog is created, since the style must be set
     * before onCreateDialog runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Adjust-resize shrinks the window when the keyboard opens, which keeps the input row
        // above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must contain "contentID", "position" and a serializable "list";
        // getArguments() returning null would throw here.
        contentId = getArguments().getString("contentID");
        position = getArguments().getInt("position");
        feedList = (ArrayList<FeedNewsBeen>) getArguments().getSerializable("list");
        // Inflated without a parent; the dialog fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_video_comments, null);
        commentsRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_short_video_comments);
        configureWindow();

        // Cancelling by back press, by tapping outside, or by the close button leaves the window's
        // soft input state hidden.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        ImageView profileImage = (ImageView) view.findViewById(R.id.iv_profile);
        Glide.with(getActivity()).load(UserPrefs.getInstance().getUserImage()).placeholder(R.drawable.user_image).into(profileImage);

        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar_comments);
        noCommentsView = (TextView) view.findViewById(R.id.tv_no_comments);
        commentsHeading = (TextView) view.findViewById(R.id.tv_commets_heading);
        // The initial state shows only the progress bar until the first fetch decides between the
        // list and the empty message.
        loadingBar.setVisibility(View.VISIBLE);
        commentsRecycler.setVisibility(View.GONE);
        noCommentsView.setVisibility(View.GONE);
        // The list is reset before the adapter is created so the adapter and the static field
        // refer to the same empty list.
        comments = null;
        comments = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        commentsRecycler.setLayoutManager(layoutManager);

        commentsAdapter = new CommentsAdapter(comments, getActivity(), contentId);
        commentsRecycler.setAdapter(commentsAdapter);

        // Pagination trigger. On a downward scroll, when the last visible row is the last loaded
        // comment and the offset has not passed the loaded count, the offset advances by 20.
        // Another page is requested only if the previous page was full. Example: 20 comments
        // loaded, offset 0, row 19 visible, so the offset becomes 20 and the fetch runs. If the
        // page held 12, the offset still grows but no request is sent.
        commentsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    int pos = layoutManager.findLastVisibleItemPosition();
                    if (comments != null && comments.size() > 0) {

                        // Load the next page once the last item is visible
                        if (!isLoadingPage && pos == comments.size() - 1 && pageOffset <= comments.size()) {
                            pageOffset += 20;
                            if (commentCount >= 20) {
                                loadComments();
                            }
                        }
                        // Runs on every downward scroll while comments exist, whether or not a
                        // page is requested.
                        FeedAdapter.reset();
                    }
                    lastVisiblePosition = pos;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        ImageView closeButton = (ImageView) view.findViewById(R.id.iv_close_comment_dialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the cancel listener above also runs.
                getDialog().cancel();
            }
        });

        // Setting this listener replaces the dialog fragment's own dismiss handling, so the
        // fragment's onDismiss is called explicitly first.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Handle Dialog dismiss here
                CommentsBottomSheet.super.onDismiss(dialogInterface);
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                getDialog().cancel();
            }
        });

        HorizontalScrollView emojiScrollView = (HorizontalScrollView) view.findViewById(R.id.hScrollview);
        emojiScrollView.setVerticalScrollBarEnabled(false);
        emojiScrollView.setHorizontalScrollBarEnabled(false);

        // Character.toChars turns each code point into a String; code points above 0xFFFF become a
        // two-char surrogate pair, while 0x2764 fits in one char.
        final TextView emoji1 = (TextView) view.findViewById(R.id.tv_emoji1);
        String emoji1Str =
                new String(Character.toChars(0x1F600));
        emoji1.setText(emoji1Str);

        final TextView emoji2 = (TextView) view.findViewById(R.id.tv_emoji2);
        String emoji2Str =
                new String(Character.toChars(0x1F602));
        emoji2.setText(emoji2Str);

        final TextView emoji3 = (TextView) view.findViewById(R.id.tv_emoji3);
        String emoji3Str =
                new String(Character.toChars(0x1F60D));
        emoji3.setText(emoji3Str);

        final TextView emoji4 = (TextView) view.findViewById(R.id.tv_emoji4);
        String emoji4Str =
                new String(Character.toChars(0x1F61B));
        emoji4.setText(emoji4Str);

        final TextView emoji5 = (TextView) view.findViewById(R.id.tv_emoji5);
        String emoji5Str =
                new String(Character.toChars(0x1F62C));
        emoji5.setText(emoji5Str);

        final TextView emoji6 = (TextView) view.findViewById(R.id.tv_emoji6);
        String emoji6Str =
                new String(Character.toChars(0x1F60E));
        emoji6.setText(emoji6Str);

        final TextView emoji7 = (TextView) view.findViewById(R.id.tv_emoji7);
        String emoji7Str =
                new String(Character.toChars(0x1F4AF));
        emoji7.setText(emoji7Str);

        final TextView emoji8 = (TextView) view.findViewById(R.id.tv_emoji8);
        String emoji8Str =
                new String(Character.toChars(0x2764));
        emoji8.setText(emoji8Str);

        // Each emoji tap appends that emoji's text to the end of the current input and moves the
        // caret to the end. Because these listeners read commentInput only when clicked, it can be
        // assigned further down.
        emoji1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentInput.getText().toString();
                commentInput.setText(comment + emoji1.getText().toString());
                commentInput.setSelection(commentInput.getText().length());
            }
        });

        // Same append-and-move-caret behaviour as the first emoji, using this view's text.
        emoji2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentInput.getText().toString();
                commentInput.setText(comment + emoji2.getText().toString());
                commentInput.setSelection(commentInput.getText().length());
            }
        });

        emoji3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentInput.getText().toString();
                commentInput.setText(comment + emoji3.getText().toString());
                commentInput.setSelection(commentInput.getText().length());
            }
        });

        // Same append behaviour; the input's TextWatcher fires on setText, so appending an emoji
        // also updates the Send button colour.
        emoji4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentInput.getText().toString();
                commentInput.setText(comment + emoji4.getText().toString());
                commentInput.setSelection(commentInput.getText().length());
            }
        });

        emoji5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentInput.getText().toString();
                commentInput.setText(comment + emoji5.getText().toString());
                commentInput.setSelection(commentInput.getText().length());
            }
        });

        emoji6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentInput.getText().toString();
                commentInput.setText(comment + emoji6.getText().toString());
                commentInput.setSelection(commentInput.getText().length());
            }
        });

        emoji7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentInput.getText().toString();
                commentInput.setText(comment + emoji7.getText().toString());
                commentInput.setSelection(commentInput.getText().length());
            }
        });

        emoji8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentInput.getText().toString();
                commentInput.setText(comment + emoji8.getText().toString());
                commentInput.setSelection(commentInput.getText().length());
            }
        });

        // Declared final so the TextWatcher below can recolour it.
        final TextView sendButton = (TextView) view.findViewById(R.id.iv_Send_comment);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isLoggedIn = UserPrefs.getInstance().isLoggedIn();
                String userId = UserPrefs.getInstance().getUserId();

                // A user counts as logged in only if the flag is set and the user id is neither
                // empty nor "0"; anyone else is sent to the sign-up screen instead of posting.
                if (isLoggedIn && !TextUtils.isEmpty(userId) && !userId.equals("0")) {
                    // Stored in the static field before posting because postComment and
                    // sendComment read it from there, not from the input.
                    commentText = commentInput.getText().toString();

                    if (allowComments) {
                        if (!TextUtils.isEmpty(commentText) && commentText.length() > 0) {
                            // Hides the keyboard before the progress dialog appears over the
                            // sheet.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                            postComment(position);

                        } else {
                            ToastHelper.showToast(getActivity(), "Write a comment to post");
                        }
                    } else {
                        ToastHelper.showToast(getActivity(), "Comments are disabled for this video");
                    }
                } else {
                    Intent intent = new Intent(getActivity(), SignUpPopupActivity.class);
                    startActivity(intent);
                }
            }
        });

        commentInput = (EditText) view.findViewById(R.id.et_comments);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The Send button turns blue when the input holds any text and grey when it is
                // empty; this only changes the colour and does not block taps.
                if (s.length() > 0) {
                    sendButton.setTextColor(getActivity().getResources().getColor(R.color.actions_blue_color));
                } else {
                    sendButton.setTextColor(getActivity().getResources().getColor(R.color.grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs last because FetchCommentsTask.onPreExecute uses loadingBar, commentsRecycler and
        // noCommentsView, which are all assigned above.
        loadComments();
        return view;
    }

    /**
     * Receives a summary string after a successful post, in the form
     * contentId=likes=liked=following=commentsCount followed by a comma.
     */
    public interface CommentListener {
        public void onCommentsChanged(String feedData);
    }

    /**
     * Set through setCommentListener; stays null if no one registers.
     */
    public CommentListener listener;

    //register data listener
    public void setCommentListener(CommentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Fetches one page of comments for contentId at pageOffset. doInBackground runs off the main
     * thread and returns the raw response text, or null on any failure. onPreExecute and
     * onPostExecute run on the main thread and update the views.
     */
    private class FetchCommentsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar always shows; the list is hidden only while empty, so loading a
            // later page keeps earlier rows visible.
            if (comments == null || comments.size() == 0) {
                loadingBar.setVisibility(View.VISIBLE);
                commentsRecycler.setVisibility(View.GONE);

            } else {
                loadingBar.setVisibility(View.VISIBLE);
                commentsRecycler.setVisibility(View.VISIBLE);
            }
            noCommentsView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpPost post = new HttpPost(params[0]);
                JSONObject object = new JSONObject();
                object.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                object.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
                object.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                object.put(CylelixAppConstants.contentUniqueIdKey, contentId);
                // pageOffset is read when the request is built, so increments made by the scroll
                // listener before this point affect which page is fetched.
                object.put(CylelixAppConstants.feedIndexKey, pageOffset);
                object.put(CylelixAppConstants.creatorIdKey, feedList.get(position).getCreatorID());
                StringEntity se = new StringEntity(object.toString(), "UTF-8");
                post.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                se.setContentType(CylelixAppConstants.jsonContentType);
                post.setEntity(se);
                post.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                // The client call is wrapped for Firebase performance monitoring; the response
                // body is read as a whole string before the stream is closed.
                HttpEntity entity = FirebasePerfHttpClient.execute(HttpUtils.createHttpClient(getActivity(), params[0]), post).getEntity();

                if (entity != null) {
                    InputStream instream = entity.getContent();
                    String resultStrLogin = HttpUtils.readStream(instream);
                    instream.close();
                    Log.e("getcommentsresp:", resultStrLogin);
                    return resultStrLogin;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on an exception or when the response has no entity; onPostExecute treats
            // null as an error.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isLoadingPage = false;
            try {
                if (!TextUtils.isEmpty(result) && result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Comments are parsed only when the status is exactly "success" and the
                    // message matches "data found" in any case; every other reply shows "No
                    // comments found."
                    if (status.equals("success") && message.equalsIgnoreCase("data found")) {
                        commentsRecycler.setVisibility(View.VISIBLE);

                        JSONObject data = jsonObject.getJSONObject("data");
                        // Read before the data checks, so the flag is updated even when the page
                        // contains no comments.
                        allowComments = data.getBoolean("allow_comments");

                        if (!TextUtils.isEmpty(jsonObject.get("data").toString()) && jsonObject.get("data").toString() != null && !jsonObject.get("data").toString().equals("null")) {
                            CommentsBeen commentsBeen;
                            JSONObject object = jsonObject.getJSONObject("data");

                            if (!TextUtils.isEmpty(object.get("feed_Comments").toString()) && object.get("feed_Comments").toString() != null && !object.get("feed_Comments").toString().equals("null")) {
                                JSONArray array = object.getJSONArray("feed_Comments");
                                // Size of this page only, not the running total; the scroll
                                // listener compares it against 20 to decide whether more pages
                                // exist.
                                commentCount = array.length();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject1 = array.getJSONObject(i);
                                    commentsBeen = new CommentsBeen();
                                    commentsBeen.setCommentID(jsonObject1.getString("comment_id"));
                                    commentsBeen.setParentCommentID(jsonObject1.getString("parent_comment_id"));
                                    commentsBeen.setCommentTitle(jsonObject1.getString("comment"));
                                    commentsBeen.setNoOfReplies(jsonObject1.getString("replies_count"));
                                    commentsBeen.setNoofCommentLikes(jsonObject1.getString("likes_count"));
                                    commentsBeen.setUserImage(jsonObject1.getString("user_pic"));
                                    commentsBeen.setUserFullname(jsonObject1.getString("user_name"));
                                    commentsBeen.setPostedTimeAgo(jsonObject1.getString("posted"));
                                    commentsBeen.setCommentLiked(jsonObject1.getBoolean("is_liked"));
                                    commentsBeen.setContentID(contentId);

                                    // The video's total count is taken from the first comment of
                                    // each page, so the heading is refreshed on every fetched
                                    // page.
                                    if (i == 0) {
                                        String totalComments = jsonObject1.getString("total_comments_for_video");
                                        if (!TextUtils.isEmpty(totalComments) && !totalComments.equalsIgnoreCase("1")) {
                                            commentsHeading.setText(totalComments + " Comments");
                                        } else if (!TextUtils.isEmpty(totalComments) && totalComments.equalsIgnoreCase("1")) {
                                            commentsHeading.setText(totalComments + " Comment");

                                        } else {
                                            commentsHeading.setText("0 Comments");
                                        }
                                    }

                                    // Appended to the end of the shared list, so pages accumulate
                                    // in the order they arrive.
                                    comments.add(commentsBeen);
                                }

                                if (comments != null && comments.size() > 0) {
                                    // A local adapter, so the static commentsAdapter field keeps
                                    // whichever adapter was assigned to it earlier.
                                    if (pageOffset == 0) {
                                        CommentsAdapter commentsAdapter = new CommentsAdapter(comments, getActivity(), contentId);
                                        commentsRecycler.setAdapter(commentsAdapter);
                                        commentsAdapter.notifyDataSetChanged();
                                        // After the first page the view jumps to scrollPosition.
                                        commentsRecycler.scrollToPosition(scrollPosition);
                                    } else {
                                        commentsRecycler.getAdapter().notifyDataSetChanged();
                                    }
                                    loadingBar.setVisibility(View.GONE);
                                    commentsRecycler.setVisibility(View.VISIBLE);
                                    noCommentsView.setVisibility(View.GONE);

                                } else {
                                    showMessage("Be the first one to comment");
                                }
                            } else {
                                //No comments data
                                if (!object.get("comment_msg").toString().equalsIgnoreCase("null")) {
                                    showMessage(object.getString("comment_msg"));
                                } else {
                                    showMessage("Be the first one to comment");
                                }
                            }
                        } else {
                            showMessage("Be the first one to comment");
                        }
                    } else {
                        showMessage("No comments found.");
                    }

                } else {
                    showMessage("There was an error, please try again.");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors and request failures show the error text, but only when no comments
                // are loaded yet.
                showMessage("There was an error, please try again.");
            }
        }
    }

    /**
     * Replaces the list with a text message only while the comment list is empty. Once comments
     * are shown, later failures and messages are ignored, so a failed page load never hides rows
     * already displayed.
     */
    void showMessage(String message) {
        if (comments == null || comments.size() == 0) {
            loadingBar.setVisibility(View.GONE);
            commentsRecycler.setVisibility(View.GONE);
            noCommentsView.setVisibility(View.VISIBLE);
            noCommentsView.setText(message);
        }
    }
}
