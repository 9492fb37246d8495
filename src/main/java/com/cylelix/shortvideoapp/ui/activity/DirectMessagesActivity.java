/*
 * Shows the user's direct-message conversations in a single-column list and opens a chat room when
 * one is tapped. onCreate sets the layout, reads the user id from UserPrefs, wires the views in
 * initViews and only then calls loadRooms, whose asynchronous callback fills the shared users list
 * and installs a FollowingChatAdapter over it. Because the adapter and the click handler read the
 * same list, a tapped position indexes straight into it. The back area finishes the activity and
 * the right-end icon opens ChatFollowingActivity.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.UserModel;
import com.cylelix.shortvideoapp.ui.chat.RoomActivity;

import java.util.ArrayList;

import unnamed.FollowingChatAdapter;
import unnamed.UserPrefs;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class DirectMessagesActivity extends BaseActivity implements View.OnClickListener {

    private TextView actionBarTitle;
    private RelativeLayout backArrowLayout;
    private RelativeLayout rightEndLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout noConversationsLayout;
    /**
     * Backs both the adapter and the item click handler, so row n always maps to users.get(n);
     * entries are appended in the order the callback receives them.
     */
    private ArrayList<UserModel> users = new ArrayList<>();
    /**
     * Used as a path segment in loadRooms, so it must be read before that call.
     */
    private String userId;
    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();

    public DirectMessagesActivity() {
        auth.getCurrentUser();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure in layout, prefs or view lookup is only printed, leaving the screen in
        // whatever state it reached. UserPrefs.init must precede getInstance, and initViews must
        // run before loadRooms because the callback touches recyclerView and
        // noConversationsLayout.
        try {
            setContentView(R.layout.activity_direct_messages);
            UserPrefs.init(getApplicationContext());
            userId = UserPrefs.getInstance().getUserId();
            initViews();
            loadRooms();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRooms() {
        try {
            // Passes "users", the stored user id and "rooms" through the chained calls and
            // registers a callback, so results arrive later and are handled only inside it.
            firestore.collection("users").document(userId).collection("rooms").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // When task.isSuccessful() does not hold, the failure is logged and reported to the user;
                    // the views stay as initViews left them: list hidden, empty state shown.
                    if (task.isSuccessful()) {
                        for (DocumentSnapshot documentSnapshot1 : task.getResult()) {
                            UserModel user = documentSnapshot1.toObject(UserModel.class);
                            users.add(user);
                        }
                        // One or more entries swap the empty state for the list; none keeps the
                        // empty state and the list hidden.
                        if (users != null && users.size() > 0) {
                            FollowingChatAdapter adapter = new FollowingChatAdapter(users, DirectMessagesActivity.this);
                            recyclerView.setAdapter(adapter);
                            noConversationsLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setItemClickListener(new FollowingChatAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(int position, View view) {
                                    try {
                                        // Room id, receiver name and sender photo of the tapped
                                        // entry travel to RoomActivity as extras under these
                                        // string keys.
                                        String roomid = users.get(position).getRoomID();
                                        String recivername = users.get(position).getReceiverFullname();
                                        String icon = users.get(position).getSenderPhoto();
                                        Intent ChatIntent = new Intent(DirectMessagesActivity.this, RoomActivity.class);
                                        System.out.println("roomid -- " + roomid + ":receivername:" + recivername);
                                        ChatIntent.putExtra("INTENT_EXTRA_ROOMID", roomid);
                                        ChatIntent.putExtra("INTENT_EXTRA_RECIVERNAME", recivername);
                                        ChatIntent.putExtra("INTENT_EXTRA_ICON", icon);
                                        startActivity(ChatIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            noConversationsLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        Log.e("DirectMessagesActivity", "Loading rooms failed", task.getException());
                        Toast.makeText(DirectMessagesActivity.this, "Could not load conversations", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        actionBarTitle = findViewById(R.id.action_bar_title_2);
        rightEndLayout = findViewById(R.id.layout_right_end);
        rightEndLayout.setVisibility(View.VISIBLE);
        rightEndLayout.setOnClickListener(this);
        ImageView ivRightEnd = findViewById(R.id.iv_icon_right_end);
        ivRightEnd.setBackgroundResource(R.drawable.ic_activity_chat);
        recyclerView = findViewById(R.id.recyclerView_all_activities);
        progressBar = findViewById(R.id.progressBar_common);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // A span count of 1 with vertical orientation gives a plain single-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        actionBarTitle.setText(getResources().getString(R.string.direct_messages));
        noConversationsLayout = findViewById(R.id.layout_no_conversations);
        // The empty state is the default until loadRooms finds at least one entry.
        noConversationsLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only these two layouts react to a click.
        if (v == backArrowLayout) {
            finish();
        } else if (v == rightEndLayout) {
            Intent intent = new Intent(this, ChatFollowingActivity.class);
            startActivity(intent);
        }
    }
}
