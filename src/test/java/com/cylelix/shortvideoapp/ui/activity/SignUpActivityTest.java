package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserPrefs;

/** B1: skipping the sign-up hub goes on without an account to the interests step, and the splash remembers it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Test
    public void skipGoesToInterestsAndIsRemembered() {
        UserPrefs.init(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setSignUpSkipped(false);
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();

        screen.findViewById(R.id.tv_skip_signup).performClick();

        assertEquals(ChooseInterestsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserPrefs.getInstance().getYouTubeInterestsPreference());
        assertTrue(screen.isFinishing());
    }
}
