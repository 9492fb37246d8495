/*
 * Shows the device's local sounds in a RecyclerView and lets each row start or stop playback
 * through the single static MediaPlayer held on AddSoundActivity. UserPrefs records which list and
 * which position currently own playback, so this adapter can tell rows in other sound lists
 * (through SoundPlayListener) or in its own list to stand down before a new sound starts. While a
 * sound plays, one adapter-wide Runnable posted on a Handler moves that row's CircularSeekBar
 * every 100 ms. A tap on a row's container only reports the sound to SoundSelectListener; it does
 * not touch playback.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.MySoundsModel;
import com.cylelix.shortvideoapp.ui.activity.AddSoundActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class MySoundsAdapter extends RecyclerView.Adapter<MySoundsAdapter.SoundViewHolder> {

    Context context;
    ArrayList<MySoundsModel> sounds;
    Handler handler;
    private Runnable progressRunnable;
    protected SoundSelectListener selectListener;

    protected SoundPlayListener playListener;

    /**
     * Clears the playing flag of the row whose index UserPrefs stores, empties the stored list and
     * item (item becomes -1) and redraws that row. The stored index must be a valid position in
     * this adapter's list: -1 or a stale position makes sounds.get throw.
     */
    public void resetPlayingSound() {
        int playing = UserPrefs.getInstance().getPlayingItem();
        sounds.get(playing).setIsplaying(false);
        UserPrefs.clearPlaying(context.getApplicationContext());
        UserPrefs.getInstance().setPlayingList("");
        UserPrefs.getInstance().setPlayingItem(-1);
        notifyItemChanged(playing);
    }

    /**
     * Resets and releases the shared player, then nulls the static field so every later null check
     * sees that nothing is loaded. Any exception from reset or release is printed and swallowed,
     * and then the field is not nulled.
     */
    private void stopPlayer() {
        if (AddSoundActivity.mediaPlayer != null) {
            try {
                AddSoundActivity.mediaPlayer.reset();
                AddSoundActivity.mediaPlayer.release();
                AddSoundActivity.mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * new Handler() binds to the looper of the calling thread, so the adapter must be built on a
     * looper thread such as the main thread for the progress polling to run.
     */
    public MySoundsAdapter(Context context, ArrayList<MySoundsModel> sounds, SoundSelectListener selectListener, SoundPlayListener playListener) {
        this.sounds = sounds;
        this.context = context;
        this.selectListener = selectListener;
        this.playListener = playListener;
        handler = new Handler();
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position) {
        // The adapter position goes into bind because the play handler later stores it in
        // UserPrefs as the playing item.
        holder.bind(sounds.get(position), position);
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_my_sounds, parent, false);
        return new SoundViewHolder(view);
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView playIcon;
        public CircularSeekBar seekBar;
        LinearLayout container;
        FrameLayout playLayout;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public SoundViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tvTitleListItemMySounds);
            ImageView picView = itemView.findViewById(R.id.ivPicListItemMySounds);
            playIcon = itemView.findViewById(R.id.ivPlayListItemMySounds);
            container = (LinearLayout) itemView.findViewById(R.id.llTotalLayoutListItemMySounds);
            seekBar = (CircularSeekBar) itemView.findViewById(R.id.circularSeekBarListItemMySounds);
            seekBar.setEnabled(false); // shows the progress only; a tap goes to the play area
            playLayout = (FrameLayout) itemView.findViewById(R.id.frameLayoutPlayListItemMySounds);
        }

        /**
         * Rows are recycled, so every bind rebuilds the seek bar and icon from the model's
         * isplaying flag instead of trusting what the view showed for an earlier item.
         */
        public void bind(final MySoundsModel sound, final int position) {
            titleView.setText(sound.getTitle());
            sound.getId();
            // The seek bar is hidden first and shown again below only when the model says the
            // sound is playing.
            seekBar.setVisibility(View.GONE);
            seekBar.setMax(sound.getMaxProgress());
            seekBar.setProgress(sound.getSeekProgress());
            if (sound.isIsplaying()) {
                playIcon.setImageResource(R.drawable.ic_play_active);
                seekBar.setVisibility(View.VISIBLE);
            } else {
                playIcon.setImageResource(R.drawable.ic_play_inactive);
                seekBar.setVisibility(View.GONE);
            }

            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network the tap only shows a toast, and the sound's playing flag
                    // stays as it was.
                    if (NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                        // The flag is flipped before anything else, so the branches below read the
                        // new state: false to true means start, true to false means stop.
                        sound.setIsplaying(!sound.isIsplaying());
                        if (sound.isIsplaying()) {
                            playIcon.setImageResource(R.drawable.ic_play_active);
                            seekBar.setVisibility(View.VISIBLE);
                            playIcon.setVisibility(View.VISIBLE);
                        } else {
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                        }

                        // progressRunnable is one field for the whole adapter, so any loop posted
                        // by an earlier tap is removed before a new one is built and only one loop
                        // drives a seek bar.
                        if (progressRunnable != null) handler.removeCallbacks(progressRunnable);
                        // Polls the player every 100 ms to advance the seek bar
                        progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Progress is only read while the player exists, is playing and
                                // has not reached its duration; in every other case the loop ends
                                // and the completion listener clears the row and releases the
                                // player.
                                if (AddSoundActivity.mediaPlayer != null && AddSoundActivity.mediaPlayer.isPlaying() && AddSoundActivity.mediaPlayer.getCurrentPosition() < AddSoundActivity.mediaPlayer.getDuration()) {
                                    int progress = AddSoundActivity.mediaPlayer.getCurrentPosition();
                                    seekBar.setProgress(progress);
                                    handler.postDelayed(this, 100);
                                }
                            }
                        };
                        if (sound.isIsplaying()) {
                            try {
                                // Stop whatever list currently owns the playing sound
                                if (AddSoundActivity.mediaPlayer == null || !AddSoundActivity.mediaPlayer.isPlaying()) {
                                    stopPlayer();
                                } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.newReleasesKey)) {
                                    if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                        if (playListener != null) {
                                            playListener.onPlay(sound, position);
                                        }
                                    }
                                } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.mySoundsKey)) {
                                    if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                        resetPlayingSound();
                                    }
                                } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.favoritesKey)) {
                                    if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                        if (playListener != null) {
                                            playListener.onPlay(sound, position);
                                        }
                                    }
                                } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.trendingKey)) {
                                    if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                        if (playListener != null) {
                                            playListener.onPlay(sound, position);
                                        }
                                    }
                                } else if (playListener != null) {
                                    playListener.onPlay(sound, position);
                                }
                                // The old player is always released before the new one is created,
                                // whichever branch ran above.
                                stopPlayer();
                                AddSoundActivity.mediaPlayer = new MediaPlayer();
                                // The sound id is treated as a MediaStore audio row id; for id 42
                                // the URI is the external audio content URI with /42 appended.
                                Uri url = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sound.getId());
                                AddSoundActivity.mediaPlayer.setDataSource(context.getApplicationContext(), url);
                                // prepare() is synchronous, so loading the file blocks the thread
                                // that handled the tap until it finishes.
                                AddSoundActivity.mediaPlayer.prepare();
                                // When playback ends the row's seek bar goes back to zero, the
                                // row's state and UserPrefs are cleared, and the player is
                                // released.
                                AddSoundActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        seekBar.setProgress(0);
                                        resetPlayingSound();
                                        stopPlayer();
                                    }
                                });
                                seekBar.setProgress(0.0f);
                                // The maximum is the duration in milliseconds, the same unit
                                // getCurrentPosition returns, so a 30 000 ms clip at position 15
                                // 000 shows the bar half full.
                                seekBar.setMax(AddSoundActivity.mediaPlayer.getDuration());
                                AddSoundActivity.mediaPlayer.start();
                                // Ownership is recorded only after start() succeeds, so a failed
                                // load never claims this list and position.
                                UserPrefs.clearPlaying(context.getApplicationContext());
                                UserPrefs.getInstance().setPlayingList(AppConstants.mySoundsKey);
                                UserPrefs.getInstance().setPlayingItem(position);
                                // The first run happens at once instead of after 100 ms, so the
                                // bar moves from the first frame.
                                progressRunnable.run();
                                EventLogger.audioPlayStart(context, UserPrefs.getInstance().getUserId(), String.valueOf(sound.getId()) , sound.getTitle(), "", "Local", true);

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.removeCallbacks(progressRunnable);
                                sound.setIsplaying(false);
                                stopPlayer();
                                notifyItemChanged(position);
                            }
                        } else {
                            // Stop path: the polling loop ends, the bar is emptied and hidden,
                            // ownership in UserPrefs is cleared and the player is released.
                            handler.removeCallbacks(progressRunnable);
                            seekBar.setProgress(0f);
                            seekBar.setMax(0f);
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                            UserPrefs.getInstance().setPlayingList("");
                            UserPrefs.getInstance().setPlayingItem(-1);
                            stopPlayer();
                        }
                    } else {
                        ToastHelper.showAltToast(context.getApplicationContext());
                    }
                }
            });
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection works separately from playback and does nothing when no select
                    // listener was given.
                    if (selectListener != null) selectListener.onSoundSelected(sound);
                }
            });
        }

        /**
         * The holder registers itself as the item's click listener, but its handler is empty; taps
         * on a row are handled only by the play layout and container listeners set in bind.
         */
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Receives the sound whose row container was tapped.
     */
    public interface SoundSelectListener {
        void onSoundSelected(MySoundsModel sound);
    }

    /**
     * Called with the tapped sound and its position when a sound that belongs to another list is
     * playing, so that list can stop it.
     */
    public interface SoundPlayListener {
        void onPlay(MySoundsModel sound, int position);
    }
}
