/*
 * Signs in through AccountTestSupport, blanks the stored referral link, taps the invite button,
 * then waits for the started chooser and compares the wrapped send intent's text with the link
 * held on the signed-in user.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.UserPrefs;

/** F3: invite fetches the user's referral link from the server and shares it. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

    @Test
    public void sharesTheReferralLink() throws Exception {
        JSONObject user = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setReferralLink("");
        InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        activity.findViewById(R.id.llInviteActivityInviteFriends).performClick();
        Intent[] chooser = new Intent[1];
        // The assignment inside the lambda captures the intent as soon as one is started; the
        // one-element array carries it out of the lambda.
        AccountTestSupport.waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // referal_link is the user field's name as stored.
        String link = user.getString("referal_link");
        assertTrue(link.contains("/invite/"));
        // The shared text is the fixed sentence, one space, then the link.
        assertEquals("Install India's Short video app " + link, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
