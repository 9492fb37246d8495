package com.cylelix.shortvideoapp.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {

    private RoomActivity openRoom(String userId, String room) {
        UserPrefs.getInstance().setUserId(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class)
                .putExtra("INTENT_EXTRA_ROOMID", room)
                .putExtra("INTENT_EXTRA_RECIVERNAME", "Bob");
        RoomActivity activity = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void send(RoomActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.message_input)).setText(text);
        activity.findViewById(R.id.send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shown(RoomActivity activity, int id) {
        RecyclerView rv = activity.findViewById(R.id.messages_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            View box = row.findViewById(id == R.id.textview_chat_sent ? R.id.layout_sent : R.id.layout_received);
            if (box.getVisibility() == View.VISIBLE) {
                out.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void twoAccountsExchangeMessagesInARoom() {
        UserPrefs.initializeInstance(RuntimeEnvironment.getApplication());
        RoomActivity alice = openRoom("alice", "alice_bob");
        assertEquals("Bob", ((TextView) alice.findViewById(R.id.action_bar_title_2)).getText().toString());
        send(alice, "hi bob");
        assertEquals(List.of("hi bob"), shown(alice, R.id.textview_chat_sent));
        assertEquals("", ((EditText) alice.findViewById(R.id.message_input)).getText().toString());

        RoomActivity bob = openRoom("bob", "alice_bob");
        assertEquals(List.of("hi bob"), shown(bob, R.id.textview_chat_received));
        send(bob, "hi alice");
        assertEquals(List.of("hi alice"), shown(bob, R.id.textview_chat_sent));
        // alice's open screen (her device: her id) gets bob's message through its listener
        // (both screens share one process here, so her rows are drawn again with her id)
        UserPrefs.getInstance().setUserId("alice");
        ((RecyclerView) alice.findViewById(R.id.messages_rv)).getAdapter().notifyDataSetChanged();
        assertEquals(List.of("hi alice"), shown(alice, R.id.textview_chat_received));
    }

    @Test
    public void lobbyRejectsEmptyRoomIdAndOpensTheRoomOtherwise() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("lobby@example.com", "secret1");
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        lobby.findViewById(R.id.join_btn).performClick();
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.room_id_error).getVisibility());
        assertNull(shadowOf(lobby).getNextStartedActivity());

        ((EditText) lobby.findViewById(R.id.room_id_et)).setText("r1");
        lobby.findViewById(R.id.join_btn).performClick();
        Intent started = shadowOf(lobby).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("r1", started.getStringExtra("INTENT_EXTRA_ROOMID"));
        assertFalse(lobby.findViewById(R.id.join_btn).isEnabled());
    }

    @Test
    public void loginRefusesBadInputAndWrongPasswordAndOpensLobbyOnSuccess() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("carol@example.com", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email_et);
        EditText password = login.findViewById(R.id.password_et);

        email.setText("not-an-email");
        password.setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_error).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        email.setText("carol@example.com");
        password.setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LobbyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAddressWithAPlusAndALongDomainRegistersAndLogsIn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.email_et)).setText("dana+chat@example.online");
        ((EditText) register.findViewById(R.id.password_et)).setText("secret1");
        ((EditText) register.findViewById(R.id.repeat_password_et)).setText("secret1");
        register.findViewById(R.id.register_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, register.findViewById(R.id.register_error).getVisibility());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_et)).setText("dana+chat@example.online");
        ((EditText) login.findViewById(R.id.password_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, login.findViewById(R.id.login_error).getVisibility());
        assertEquals(LobbyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
