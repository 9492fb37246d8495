/*
 * Lists sound search results: each row shows the sound's title, its artist and the count of
 * videos made with it. A tap on a row reports the row's model to the SoundItemListener given at
 * construction and opens the sound's page.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.SoundExploreSearchModel;
import com.cylelix.shortvideoapp.ui.activity.SoundActivity;

import java.util.ArrayList;

/**
 * Binds each SoundExploreSearchModel's title, artist and video count to a row. A tap does two
 * things in order: it tells the SoundItemListener, if one was given, and then starts SoundActivity
 * with the sound's id and the cylelix audio type as extras. The page therefore opens even with no
 * listener. The context given at construction both inflates the rows and starts the activity.
 */
public class SoundSearchAdapter extends RecyclerView.Adapter<SoundSearchAdapter.SoundViewHolder> {

    private final Context context;
    private final ArrayList<SoundExploreSearchModel> sounds;
    private final SoundItemListener listener;

    public interface SoundItemListener {
        void onSoundClick(SoundExploreSearchModel sound);
    }

    public SoundSearchAdapter(Context context, ArrayList<SoundExploreSearchModel> sounds, SoundItemListener listener) {
        this.context = context;
        this.sounds = sounds;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_explore_search_sound, parent, false);
        return new SoundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
        // Held final so the click handler captures the sound bound to this row at this bind. Each
        // rebind sets a new handler with the new sound.
        final SoundExploreSearchModel sound = sounds.get(position);
        holder.titleText.setText(sound.getSoundTitle());
        holder.artistText.setText(sound.getSoundArtist());
        holder.videosText.setText(sound.getVideosCountWithSound());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the activity starts.
                if (listener != null) {
                    listener.onSoundClick(sound);
                }
                Intent intent = new Intent(context, SoundActivity.class);
                // SoundActivity receives the sound id under soundIdParamKey and the type under
                // soundTypeKey. From this list the type is always cylelixAudioType.
                intent.putExtra(CylelixAppConstants.soundIdParamKey, sound.getSoundID());
                intent.putExtra(CylelixAppConstants.soundTypeKey, CylelixAppConstants.cylelixAudioType);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The sounds list must not be null, since it is read directly.
        return sounds.size();
    }

    static class SoundViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView artistText;
        final TextView videosText;

        SoundViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitleListItemExploreSearchSound);
            artistText = itemView.findViewById(R.id.tvArtistListItemExploreSearchSound);
            videosText = itemView.findViewById(R.id.tvVideosListItemExploreSearchSound);
        }
    }
}
