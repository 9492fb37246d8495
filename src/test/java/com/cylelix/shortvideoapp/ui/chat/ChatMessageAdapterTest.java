package com.cylelix.shortvideoapp.ui.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageAdapterTest {

    @Test
    public void ownMessageShowsAsSentOthersAsReceivedAndDayHeaderOnlyWithDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        UserPrefs.initializeInstance(activity);
        UserPrefs.getInstance().setUserId("u1");
        List<ChatMessage> list = Arrays.asList(
                new ChatMessage("hi", "u1", new Date(), "Today"),
                new ChatMessage("hello", "u2", new Date(), ""));
        ChatMessageAdapter adapter = new ChatMessageAdapter(list, "u1");
        FrameLayout parent = new FrameLayout(activity);

        ChatMessageAdapter.ChatMessageViewHolder mine = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(mine, 0);
        assertEquals("hi", ((TextView) mine.itemView.findViewById(R.id.textview_chat_sent)).getText().toString());
        assertEquals(View.VISIBLE, mine.itemView.findViewById(R.id.layout_sent).getVisibility());
        assertEquals(View.GONE, mine.itemView.findViewById(R.id.layout_received).getVisibility());
        assertEquals("Today", ((TextView) mine.itemView.findViewById(R.id.tvDayItemChatMessage)).getText().toString());
        assertEquals(View.VISIBLE, mine.itemView.findViewById(R.id.llDayItemChatMessage).getVisibility());

        // the same holder recycled for the other user's message
        adapter.onBindViewHolder(mine, 1);
        assertEquals("hello", ((TextView) mine.itemView.findViewById(R.id.textview_chat_received)).getText().toString());
        assertEquals(View.GONE, mine.itemView.findViewById(R.id.layout_sent).getVisibility());
        assertEquals(View.VISIBLE, mine.itemView.findViewById(R.id.layout_received).getVisibility());
        assertEquals(View.GONE, mine.itemView.findViewById(R.id.llDayItemChatMessage).getVisibility());
        assertEquals(2, adapter.getItemCount());
    }
}
