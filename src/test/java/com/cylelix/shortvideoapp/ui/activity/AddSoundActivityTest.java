package com.cylelix.shortvideoapp.ui.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import stubs.server.BackendServer;

/** G2: the sound screen shows the server's catalogue, finds another exclusive sound and lists the user's favourites. */
@RunWith(RobolectricTestRunner.class)
public class AddSoundActivityTest {

    @Test
    public void exploreShowsTheCatalogueAnotherSoundAndTheFavourites() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            server.state.table("favourite_sounds").put(me.getString("user_id"), new JSONObject().put("S102", true));
        }
        // the catalogue in id order (other tests may add sounds to the shared server): the first is the exclusive one
        List<String> catalogue = new ArrayList<>();
        synchronized (server.state) {
            for (String id : new TreeSet<>(server.state.table("sounds").keySet())) {
                JSONObject sound = server.state.table("sounds").getJSONObject(id);
                if (!"original".equals(sound.optString("sound_type"))) {
                    catalogue.add(sound.getString("sound_title"));
                }
            }
        }
        AddSoundActivity activity = Robolectric.buildActivity(AddSoundActivity.class).setup().get();
        TextView exclusive = activity.findViewById(R.id.tvUniqueSoundNameAddSound);
        RecyclerView trending = activity.findViewById(R.id.recyclerViewTrendingAddSound);
        AccountTestSupport.waitFor(() -> exclusive.getText().toString().contains(catalogue.get(0))
                && trending.getAdapter() != null && trending.getAdapter().getItemCount() == catalogue.size());

        activity.findViewById(R.id.llFindAnotherSoundAddSound).performClick();
        AccountTestSupport.waitFor(() -> exclusive.getText().toString().contains(catalogue.get(1)));

        activity.findViewById(R.id.btnFavoriteAddSound).performClick();
        RecyclerView favourites = activity.findViewById(R.id.recyclerViewFavoritesAddSound);
        AccountTestSupport.waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getItemCount() == 1);
    }
}
