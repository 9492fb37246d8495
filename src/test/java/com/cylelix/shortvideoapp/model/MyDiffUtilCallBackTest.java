/*
 * Runs a three-post new list and a two-post old list through DiffUtil with MyDiffUtilCallBack,
 * records each dispatched update as a string, and compares that record with the sequence the test
 * expects.
 */
package com.cylelix.shortvideoapp.model;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The feed's list diff matches posts by their content id. */
@RunWith(RobolectricTestRunner.class)
public class MyDiffUtilCallBackTest {

    /**
     * Both the media path and the content id come from contentId, and liked is the only other
     * argument that varies, so two posts built with the same id differ only in their like flag.
     */
    private static FeedNewsBeen post(String contentId, boolean liked) {
        return new FeedNewsBeen("title " + contentId, "", "sound", "s1", "s1", "original", "poster", true, true, 3,
                "10", 0, 0, "", "media/" + contentId + ".mp4", contentId, "", "en", "", liked, false, "u1", "",
                false, false, "", "", false, false, true);
    }

    @Test
    public void aPostAddedAtTheTopIsAnInsertAndNoOtherPostTakesItsLike() {
        List<FeedNewsBeen> oldList = Arrays.asList(post("A", false), post("B", false));
        ArrayList<FeedNewsBeen> newList = new ArrayList<>(Arrays.asList(post("N", true), post("A", false), post("B", false)));
        List<String> updates = new ArrayList<>();

        DiffUtil.calculateDiff(new MyDiffUtilCallBack(newList, oldList)).dispatchUpdatesTo(new ListUpdateCallback() {
            public void onInserted(int position, int count) { updates.add("inserted " + position + "+" + count); }
            public void onRemoved(int position, int count) { updates.add("removed " + position + "+" + count); }
            public void onMoved(int fromPosition, int toPosition) { updates.add("moved " + fromPosition + ">" + toPosition); }
            public void onChanged(int position, int count, Object payload) {
                // A changed range is expanded into one entry per position, with "partly" added
                // when a payload comes with it, so the expected list shows each changed row and
                // whether it was a partial change.
                for (int i = position; i < position + count; i++) updates.add("changed " + i + (payload == null ? "" : " partly"));
            }
        });

        assertEquals(Arrays.asList("changed 0", "changed 1", "inserted 0+1"), updates);
    }
}
