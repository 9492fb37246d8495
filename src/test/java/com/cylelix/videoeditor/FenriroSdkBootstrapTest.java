package com.cylelix.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenriro.sdk.ve.flow.VideoCreationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S0/S2: the SDK's container starts with its modules, and the creation flow opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class FenriroSdkBootstrapTest {

    @After
    public void stopContainer() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void startsTheContainerAndOpensTheCreationScreen() {
        assertNotNull("the app's start (MyApplication) starts the container", GlobalContext.INSTANCE.getOrNull());
        FenriroSdkBootstrap.initialize();

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FenriroSdkBootstrap.startVideoCreation(home, null);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoCreationActivity.class.getName(), started.getComponent().getClassName());
    }
}
