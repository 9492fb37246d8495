/*
 * Checks that the new-releases screen shows four entries under the title "New releases", and that
 * its back icon finishes the activity.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The new-releases screen lists its four entries under its title, and back closes it. */
@RunWith(RobolectricTestRunner.class)
public class ComediesActivityTest {
    @Test
    public void listsTheEntriesAndBackCloses() {
        ComediesActivity activity = Robolectric.buildActivity(ComediesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewComediesActivity);
        // The adapter is read straight after setup, so its four entries are present without
        // waiting on any reply.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("New releases", ((TextView) activity.findViewById(R.id.actionBarTitleProfileActivity)).getText().toString());
        activity.findViewById(R.id.ivBackProfileActivity).performClick();
        assertTrue(activity.isFinishing());
    }
}
