package com.cylelix.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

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
        Application app = ApplicationProvider.getApplicationContext();
        FenriroSdkBootstrap.initDependencies(app);
        FenriroSdkBootstrap.initialize();

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FenriroSdkBootstrap.startVideoCreation(home, null);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoCreationActivity.class.getName(), started.getComponent().getClassName());
    }
}
