package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.ui.activity.SoundActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import stubs.server.VideoRows;

/** D1: the explore search's sounds tab lists the server's sounds whose title matches, with the count of videos made with them; a row opens the sound. */
@RunWith(RobolectricTestRunner.class)
public class SoundSearchFragmentTest {

    @Test
    public void matchingSoundsAreListedWithVideoCounts() throws Exception {
        BackendServer server = BackendServer.start();
        server.state.table("tokens").put("p04-sounds-token", "7101");
        server.state.table("sounds").put("8001", new JSONObject().put("sound_title", "P04 Sunrise Beat")
                .put("playlist_name", "Morning").put("sound_thumb", "").put("duration_in_secs", 20).put("audio_file", "")
                .put("artist_names", "").put("lyric_start_time", 0));
        server.state.table("videos").put("V9001", VideoRows.video("V9001", "7102").put("user_id", "7102").put("sound_id", "8001"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserPrefs.init(activity);
        UserPrefs.getInstance().setUserId("7101");
        UserPrefs.getInstance().setAccessToken("p04-sounds-token");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SoundSearchFragment.newInstance("sunrise")).commitNow();

        RecyclerView list = activity.findViewById(R.id.recyclerViewFragmentExploreSearchSounds);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("P04 Sunrise Beat", ((TextView) row.findViewById(R.id.tvTitleListItemExploreSearchSound)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tvVideosListItemExploreSearchSound)).getText().toString());

        row.performClick();
        Intent sound = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundActivity.class.getName(), sound.getComponent().getClassName());
        assertEquals("8001", sound.getStringExtra(CylelixAppConstants.soundIdParamKey));
    }
}
