/*
 * Shows a flat list of comments in a RecyclerView, with each reply inserted directly after its
 * parent and marked as a child, and binds each row to either the parent layout or the reply
 * layout. Taps on a row start three actions. A like tap flips the local flag and count and posts
 * the change through LikeCommentTask. A reply tap fills in the shared input and reply target held
 * in CommentsBottomSheet's static fields. A view-replies tap runs FetchCommentsTask, which splices
 * the replies into CommentsBottomSheet.comments after the tapped comment. The adapter and both
 * tasks share selectedCommentId, so a click handler must set it before it
 * starts a task, because the task copies it when it is created.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommentsBeen;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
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

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    /**
     * The list the rows are bound from. The constructor keeps a reference to the caller's list
     * rather than copying it, so changes made to that list through CommentsBottomSheet.comments
     * appear here after the next notify or rebind.
     */
    private ArrayList<CommentsBeen> comments = new ArrayList<>();
    private Activity activity;
    /**
     * Index of the row last tapped for a like or view-replies action. FetchCommentsTask keeps its
     * own insertion index, so that replies keep the server's order below their parent.
     */
    int selectedPosition;
    /**
     * ID of the comment last tapped. FetchCommentsTask and LikeCommentTask both copy it when
     * created and send the copy as the comment id. It stays empty until a like or view-replies tap
     * sets it.
     */
    private String selectedCommentId = "";
    /**
     * Sent by LikeCommentTask under both the content-id key and the title key, and stamped onto
     * every reply that FetchCommentsTask builds.
     */
    private String contentId = "";

    public CommentsAdapter(ArrayList<CommentsBeen> comments, Activity activity, String contentId) {
        this.comments = comments;
        this.activity = activity;
        this.contentId = contentId;
    }

    /**
     * Holds the views for both layouts of one list_item_comments row. onBindViewHolder shows
     * exactly one of them by toggling parentView and childView, so both groups must exist in the
     * inflated layout.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView userNameView, commentView, timeAgoView, totalRepliesView, favCountView, replyView, childUserNameView, childCommentView, childTimeAgoView, childFavCountView, childReplyView;
        private ImageView profileImageView, likeIconView, childProfileImageView, childLikeIconView;
        private LinearLayout viewRepliesLayout, childViewRepliesLayout;
        private RelativeLayout parentView, childView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            commentView = itemView.findViewById(R.id.tv_comment);
            timeAgoView = itemView.findViewById(R.id.tv_time_ago);
            profileImageView = itemView.findViewById(R.id.iv_profile);

            totalRepliesView = itemView.findViewById(R.id.tv_total_replies);
            favCountView = itemView.findViewById(R.id.tv_comment_fav_count);
            likeIconView = itemView.findViewById(R.id.iv_comment_like);
            replyView = itemView.findViewById(R.id.tv_reply);
            viewRepliesLayout = itemView.findViewById(R.id.layout_view_replies);
            parentView = itemView.findViewById(R.id.parentview);

            childUserNameView = itemView.findViewById(R.id.tv_user_name_child);
            childCommentView = itemView.findViewById(R.id.tv_comment_child);
            childTimeAgoView = itemView.findViewById(R.id.tv_time_ago_child);
            childProfileImageView = itemView.findViewById(R.id.iv_profile_child);
            TextView childTotalRepliesView = itemView.findViewById(R.id.tv_total_replies_child);
            childFavCountView = itemView.findViewById(R.id.tv_comment_fav_count_child);
            childLikeIconView = itemView.findViewById(R.id.iv_comment_like_child);
            childReplyView = itemView.findViewById(R.id.tv_reply_child);
            childViewRepliesLayout = itemView.findViewById(R.id.layout_view_replies_child);

            childView = itemView.findViewById(R.id.pchild_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    @NonNull
    @Override
    public CommentsAdapter.CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comments, parent, false);
        return new CommentViewHolder(itemView);
    }

    public void setCommentListener(CommentListener listener) {
    }

    /**
     * Reads the item's fields once, then branches on isChild. Empty names, times and reply counts
     * are cleared, but other empty strings are skipped, so a recycled holder keeps that text from
     * an earlier row. Every listener captures the bind-time position, which stays correct only because the
     * like handler calls notifyDataSetChanged and the reply fetch installs a new adapter. Together
     * these rebind rows after a change. Any exception leaves the row partly bound and is only
     * logged.
     */
    @Override
    public void onBindViewHolder(@NonNull final CommentViewHolder holder, final int position) {
        try {
            final String userName = comments.get(position).getUserFullname();
            final String postedTime = comments.get(position).getPostedTimeAgo();
            final String profileImage = comments.get(position).getUserImage();
            final String noOfReplies = comments.get(position).getNoOfReplies();
            final String commentFavCount = comments.get(position).getNoofCommentLikes();
            final boolean isFav = comments.get(position).isCommentLiked();

            // Child rows are the replies inserted by FetchCommentsTask. They never show a
            // view-replies link, so the list nests replies only one level deep.
            if (comments.get(position).isChild()) {

                holder.parentView.setVisibility(View.GONE);
                holder.childView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(userName)) {
                    holder.childUserNameView.setText(userName);
                } else {
                    holder.childUserNameView.setText("");
                }

                holder.childCommentView.setText(comments.get(position).getCommentTitle());

                if (!TextUtils.isEmpty(postedTime)) {
                    holder.childTimeAgoView.setText(postedTime);
                } else {
                    holder.childTimeAgoView.setText("");
                }

                // Hidden on every child bind so a recycled parent holder cannot leak its
                // view-replies link into a reply row.
                holder.childViewRepliesLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(commentFavCount)) {
                    holder.childFavCountView.setText(commentFavCount);
                }

                Glide.with(activity).load(profileImage).placeholder(R.drawable.user_image).into(holder.childProfileImageView);

                // The icon is chosen from the model flag on every bind, so after the flag flips,
                // the next rebind swaps the drawable.
                if (isFav) {
                    Glide.with(activity).load(R.drawable.ic_comment_fav).into(holder.childLikeIconView);
                } else {
                    Glide.with(activity).load(R.drawable.ic_comment_unfav).into(holder.childLikeIconView);
                }

                // Stores the tapped id and position before calling sendLikeAction, because
                // LikeCommentTask copies selectedCommentId when it is made. The flag and count
                // change before the request is sent and do not depend on its outcome.
                holder.childLikeIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectedCommentId = comments.get(position).getCommentID();
                            selectedPosition = position;

                            // The current flag decides the direction. A liked comment sends
                            // "dislike" and lowers the count, and an unliked one sends "like" and
                            // raises it.
                            if (comments.get(CommentsAdapter.this.selectedPosition).isCommentLiked()) {
                                comments.get(selectedPosition).setCommentLiked(false);
                                sendLikeAction("dislike");
                                String commentLikeCount = comments.get(position).getNoofCommentLikes();
                                if (!TextUtils.isEmpty(commentLikeCount)) {
                                    // Example: a stored count of "12" becomes "11" on dislike, or
                                    // "13" on like, and the new value is written to both the view
                                    // and the model. A non-numeric count makes Integer.valueOf
                                    // throw. The catch then logs it, after the flag has already
                                    // flipped and the request has been sent.
                                    holder.childFavCountView.setText("" + (Integer.valueOf(commentLikeCount) - 1));
                                    comments.get(position).setNoofCommentLikes("" + (Integer.valueOf(commentLikeCount) - 1));
                                }

                            } else {
                                comments.get(selectedPosition).setCommentLiked(true);
                                sendLikeAction("like");
                                String commentLikeCount = comments.get(position).getNoofCommentLikes();
                                if (!TextUtils.isEmpty(commentLikeCount)) {
                                    holder.childFavCountView.setText("" + (Integer.valueOf(commentLikeCount) + 1));
                                    comments.get(position).setNoofCommentLikes("" + (Integer.valueOf(commentLikeCount) + 1));
                                }
                            }

                            // Rebinds every row so the like icon reflects the flipped flag. The
                            // new count survives the rebind because it was also written back to
                            // the model.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Prepares the sheet's shared input for a reply and records the tapped reply's own
                // id and position as CommentsBottomSheet.replyParentId and replyParentPosition. It
                // uses the current list entry, not the bound local values.
                holder.childReplyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String commentedBy = comments.get(position).getUserFullname();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // showSoftInput shows the keyboard, and leaves it open if it is
                        // already showing.
                        CommentsBottomSheet.commentInput.setFocusable(true);
                        CommentsBottomSheet.commentInput.setText("");
                        CommentsBottomSheet.commentInput.setHint("Reply to @" + commentedBy);
                        CommentsBottomSheet.commentInput.requestFocus();
                        imm.showSoftInput(CommentsBottomSheet.commentInput, InputMethodManager.SHOW_FORCED);


                        //Reply parent id
                        CommentsBottomSheet.replyParentId = comments.get(position).getCommentID();
                        // Shows the stored reply parent id in a toast.
                        ToastHelper.showToast(activity, "-- " + CommentsBottomSheet.replyParentId);
                        CommentsBottomSheet.replyParentPosition = position;
                    }
                });

            } else {
                // Parent rows hide the reply block and show the full parent layout, including the
                // replies count and the view-replies link.
                holder.parentView.setVisibility(View.VISIBLE);
                holder.childView.setVisibility(View.GONE);
                //Comment description
                holder.commentView.setText(comments.get(position).getCommentTitle());

                //User Name
                if (!TextUtils.isEmpty(userName)) {
                    holder.userNameView.setText(userName);
                } else {
                    holder.userNameView.setText("");
                }

                //Time posted
                if (!TextUtils.isEmpty(postedTime)) {
                    holder.timeAgoView.setText(postedTime);
                } else {
                    holder.timeAgoView.setText("");
                }

                //Replies Count
                if (!TextUtils.isEmpty(noOfReplies)) {
                    // Only the exact string "0" hides the view-replies layout. Any other non-empty
                    // count, for example "3", shows it with "View replies (3)". An empty count
                    // clears the text and hides the layout.
                    if (noOfReplies.equalsIgnoreCase("0")) {
                        holder.totalRepliesView.setText("Replies (0)");
                        holder.viewRepliesLayout.setVisibility(View.GONE);
                    } else {
                        holder.viewRepliesLayout.setVisibility(View.VISIBLE);
                        holder.totalRepliesView.setText("View replies (" + noOfReplies + ")");
                    }
                } else {
                    holder.totalRepliesView.setText("");
                    holder.viewRepliesLayout.setVisibility(View.GONE);
                }

                //Comment Fav cnt
                if (!TextUtils.isEmpty(commentFavCount)) {
                    holder.favCountView.setText(commentFavCount);
                }

                //Profile image
                Glide.with(activity).load(profileImage).placeholder(R.drawable.user_image).into(holder.profileImageView);

                if (isFav) {
                    Glide.with(activity).load(R.drawable.ic_comment_fav).into(holder.likeIconView);
                } else {
                    Glide.with(activity).load(R.drawable.ic_comment_unfav).into(holder.likeIconView);
                }

                // Same toggle as the reply row, but it writes the new count to the parent row's
                // favCountView.
                holder.likeIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectedCommentId = comments.get(position).getCommentID();
                            selectedPosition = position;

                            if (comments.get(CommentsAdapter.this.selectedPosition).isCommentLiked()) {
                                comments.get(selectedPosition).setCommentLiked(false);
                                sendLikeAction("dislike");
                                String commentLikeCount = comments.get(position).getNoofCommentLikes();
                                if (!TextUtils.isEmpty(commentLikeCount)) {
                                    // Example: a stored count of "12" becomes "11" on dislike and
                                    // "13" on like, in both the view and the model.
                                    holder.favCountView.setText("" + (Integer.valueOf(commentLikeCount) - 1));
                                    comments.get(position).setNoofCommentLikes("" + (Integer.valueOf(commentLikeCount) - 1));
                                }

                            } else {
                                comments.get(selectedPosition).setCommentLiked(true);
                                sendLikeAction("like");
                                String commentLikeCount = comments.get(position).getNoofCommentLikes();
                                if (!TextUtils.isEmpty(commentLikeCount)) {
                                    holder.favCountView.setText("" + (Integer.valueOf(commentLikeCount) + 1));
                                    comments.get(position).setNoofCommentLikes("" + (Integer.valueOf(commentLikeCount) + 1));
                                }
                            }

                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Same as the reply-row handler, but without the debug toast. The tapped top-level
                // comment becomes replyParentId.
                holder.replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String commentedBy = comments.get(position).getUserFullname();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        CommentsBottomSheet.commentInput.setFocusable(true);
                        CommentsBottomSheet.commentInput.setText("");
                        CommentsBottomSheet.commentInput.setHint("Reply to @" + commentedBy);
                        CommentsBottomSheet.commentInput.requestFocus();
                        imm.showSoftInput(CommentsBottomSheet.commentInput, InputMethodManager.SHOW_FORCED);

                        //Reply parent id
                        CommentsBottomSheet.replyParentId = comments.get(position).getCommentID();
                        CommentsBottomSheet.replyParentPosition = position;
                    }
                });

                // Sets the id that FetchCommentsTask sends and after whose row onPostExecute
                // inserts the replies, then starts the fetch.
                holder.viewRepliesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedCommentId = comments.get(position).getCommentID();
                        selectedPosition = position;
                        loadComments();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public interface CommentListener {

    }

    /**
     * When offline, shows "No internet connection" only if the sheet has no rows yet, and
     * otherwise shows the alternate toast. When online, it starts FetchCommentsTask with plain
     * execute, which uses AsyncTask's serial executor.
     */
    public void loadComments() {
        if (NetworkUtils.isConnected(activity)) {
            new FetchCommentsTask().execute(AppConstants.getRepliesUrl);
        } else {
            if (CommentsBottomSheet.comments == null || CommentsBottomSheet.comments.size() == 0) {
                showMessage("No internet connection");
            } else {
                ToastHelper.showAltToast(activity);
            }
        }
    }

    /**
     * Fetches the replies of selectedCommentId on a background thread, then inserts them as child
     * rows into CommentsBottomSheet.comments on the UI thread and rebinds the recycler.
     */
    private class FetchCommentsTask extends AsyncTask<String, String, String> {

        private final String commentId = selectedCommentId;

        @Override
        protected String doInBackground(String... urlLink) {

            InputStream inputStream = null;
            String result = null;

            try {

                HttpPost httpPost = new HttpPost(urlLink[0]);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(activity));
                jsonObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                // Copied when the task was created, so a later tap does not change which
                // replies are fetched.
                jsonObject.put(AppConstants.commentIdKey, commentId);

                StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthHeader());
                entity.setContentType(AppConstants.jsonContentType);
                httpPost.setEntity(entity);
                httpPost.setHeader(AppConstants.methodKey, AppConstants.postMethod);
                HttpClient httpClient = HttpUtils.getHttpClient(activity, urlLink[0]);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    inputStream = httpEntity.getContent();
                    result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (CommentsBottomSheet.comments != null && CommentsBottomSheet.comments.size() > 0) {
                CommentsBottomSheet.loadingBar.setVisibility(View.VISIBLE);
                CommentsBottomSheet.commentsRecycler.setVisibility(View.VISIBLE);
            } else {
                CommentsBottomSheet.loadingBar.setVisibility(View.VISIBLE);
                CommentsBottomSheet.commentsRecycler.setVisibility(View.GONE);
            }

            CommentsBottomSheet.noCommentsView.setVisibility(View.GONE);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (!TextUtils.isEmpty(result) && result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String messageKey = jsonObject.getString("message");

                    if (status.equals("success") && messageKey.equalsIgnoreCase("data found")) {

                        // Serialized data that is empty or the literal text "null", as
                        // JSONObject.NULL prints, counts as no data.
                        if (!TextUtils.isEmpty(jsonObject.get("data").toString()) && jsonObject.get("data").toString() != null && !jsonObject.get("data").toString().equals("null")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int insertPosition = indexOfComment(commentId);

                            // Example: with the parent at index 4 and replies A and B, A is
                            // inserted at 5 and insertPosition becomes 5, then B is inserted at
                            // 6. Replies already in the list are skipped. A missing key makes
                            // getString or getBoolean throw. Replies
                            // inserted before that point then stay in the list, and the error
                            // toast is shown.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);

                                CommentsBeen commentsBeen = new CommentsBeen();
                                commentsBeen.setCommentID(json.getString("comment_id"));
                                commentsBeen.setParentCommentID(json.getString("parent_comment_id"));
                                commentsBeen.setCommentTitle(json.getString("comment"));
                                commentsBeen.setNoOfReplies(json.getString("replies_count"));
                                commentsBeen.setNoofCommentLikes(json.getString("likes_count"));
                                commentsBeen.setUserImage(json.getString("user_pic"));
                                commentsBeen.setUserFullname(json.getString("user_name"));
                                commentsBeen.setPostedTimeAgo(json.getString("posted"));
                                commentsBeen.setCommentLiked(json.getBoolean("is_liked"));
                                commentsBeen.setContentID(contentId);
                                // Marks the entry as a child so onBindViewHolder renders it in the
                                // reply layout.
                                commentsBeen.setChild(true);
                                if (insertPosition >= 0 && indexOfComment(commentsBeen.getCommentID()) < 0) {
                                    CommentsBottomSheet.comments.add(insertPosition + 1, commentsBeen);
                                    insertPosition = insertPosition + 1;
                                }
                            }

                            if(CommentsBottomSheet.comments != null && CommentsBottomSheet.comments.size() > 0) {
                                // Instead of notifying this adapter, it builds a new adapter over
                                // the same shared list and sets it on the recycler. The new
                                // adapter starts with an empty selectedCommentId and a
                                // selectedPosition of 0. It is also rebuilt when the data array
                                // was empty, as long as the sheet still has rows.
                                CommentsBottomSheet.commentsAdapter = new CommentsAdapter(CommentsBottomSheet.comments, activity, contentId);
                                CommentsBottomSheet.commentsRecycler.setAdapter(CommentsBottomSheet.commentsAdapter);
                                CommentsBottomSheet.loadingBar.setVisibility(View.GONE);
                                CommentsBottomSheet.commentsRecycler.setVisibility(View.VISIBLE);
                                CommentsBottomSheet.noCommentsView.setVisibility(View.GONE);
                            }else {
                                showMessage("Be the first one to comment");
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
                showMessage("There was an error, please try again.");
            }
        }
    }

    /**
     * Shows a toast and hides the loading bar. The recycler and the empty view stay as
     * onPreExecute left them, so with no earlier rows the recycler remains hidden.
     */
    void showMessage(String msg) {
        ToastHelper.showToast(activity, msg);
        CommentsBottomSheet.loadingBar.setVisibility(View.GONE);
    }

    private int indexOfComment(String commentId) {
        for (int i = 0; i < CommentsBottomSheet.comments.size(); i++) {
            if (TextUtils.equals(commentId, CommentsBottomSheet.comments.get(i).getCommentID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The action is passed as the task's second parameter. THREAD_POOL_EXECUTOR lets like requests
     * run in parallel instead of waiting behind a reply fetch on the serial executor. When
     * offline, only the alternate toast is shown, and the local flag and count have already
     * changed.
     */
    public void sendLikeAction(String action) {
        if (NetworkUtils.isConnected(activity)) {
            new LikeCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConstants.userCommentLikeUrl, action);
        } else {
            ToastHelper.showAltToast(activity);
        }
    }

    /**
     * Posts one like or unlike for selectedCommentId on a background thread.
     */
    private class LikeCommentTask extends AsyncTask<String, String, String> {

        private final String commentId = selectedCommentId;

        @Override
        protected String doInBackground(String... urlLink) {

            InputStream inputStream = null;
            String result = null;

            try {

                HttpPost httpPost = new HttpPost(urlLink[0]);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(activity));
                jsonObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                jsonObject.put(AppConstants.contentUniqueIdKey, contentId);
                jsonObject.put(AppConstants.commentIdKey, commentId);
                jsonObject.put(AppConstants.titleKey, contentId);
                jsonObject.put(AppConstants.languageKey, "te");
                jsonObject.put(AppConstants.platformKey, AppConstants.platformAndroid);

                // Only "like", compared ignoring case, sets the like flag true and the unlike flag
                // false. Any other string sets the reverse, which is how "dislike" is sent.
                if (urlLink[1].equalsIgnoreCase("like")) {
                    jsonObject.put(AppConstants.likeAction, true);
                    jsonObject.put(AppConstants.unlikeAction, false);
                } else {
                    jsonObject.put(AppConstants.likeAction, false);
                    jsonObject.put(AppConstants.unlikeAction, true);
                }

                // The parent comment id is always sent empty, even when the liked comment is a
                // reply.
                jsonObject.put(AppConstants.parentCommentIdKey, "");
                jsonObject.put(AppConstants.userPicParamKey, UserPrefs.getInstance().getUserImage());
                StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthHeader());
                entity.setContentType("application/json");
                httpPost.setEntity(entity);
                httpPost.setHeader(AppConstants.methodKey, AppConstants.postMethod);
                HttpClient httpClient = HttpUtils.getHttpClient(activity, urlLink[0]);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    inputStream = httpEntity.getContent();
                    result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UserPrefs.getInstance().getUserId();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (!TextUtils.isEmpty(result) && result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success")) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
