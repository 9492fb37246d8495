/*
 * Checks under Robolectric that the application built from the manifest reports the expected
 * package name and app-name string, and that its launch intent resolves to the splash activity.
 */
package com.cylelix.shortvideoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application object builds from the manifest, and its resources load. */
@RunWith(RobolectricTestRunner.class)
public class AppLoadsTest {
    @Test
    public void applicationManifestAndResourcesLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.cylelix.shortvideoapp", app.getPackageName());
        assertEquals("Cylelix", app.getString(R.string.app_name));
        // The launch intent comes from the manifest's launcher entry, and resolveActivity then
        // names the concrete class behind it, so pointing the launcher elsewhere fails the last
        // assert.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals("com.cylelix.shortvideoapp.ui.activity.SplashActivity", info.activityInfo.name);
    }
}
