/*
 * Checks that the app language screen keeps its Apply control hidden until a language row is
 * tapped, and that Apply then confirms with a toast.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** F3: picking an app language reveals Apply, which confirms the choice. */
@RunWith(RobolectricTestRunner.class)
public class AppLanguageActivityTest {

    @Test
    public void pickingALanguageRevealsApply() {
        AppLanguageActivity activity = Robolectric.buildActivity(AppLanguageActivity.class).setup().get();
        View submit = activity.findViewById(R.id.llSubmitActivityAppLanguage);
        assertEquals(View.GONE, submit.getVisibility());

        RecyclerView list = activity.findViewById(R.id.recycler_view_app_language);
        // The list is measured and laid out by hand at 1080×1920 so that it creates its row views.
        // Without this getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Tapping the first row is enough to pick a language and reveal Apply.
        list.getChildAt(0).performClick();

        assertEquals(View.VISIBLE, submit.getVisibility());
        activity.findViewById(R.id.tv_apply_app_language).performClick();
        // The toast text is compared as a literal string and not as a resource.
        assertEquals("App language updated", ShadowToast.getTextOfLatestToast());
    }
}
