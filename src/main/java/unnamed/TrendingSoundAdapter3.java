/*
 * Shows trending sounds as rows with a title, subtitle, cover image and play button, and plays a
 * tapped row's audio through one MediaPlayer kept in a static field of
 * GetSoundsByPlaylistActivity. That activity's static Handler, progress Runnable and player are
 * state shared across rows and adapters: the constructor installs the Handler, each play tap
 * replaces the Runnable, and stopPlayback releases the player. The playing list and row are
 * recorded in UserPrefs as a list key plus a position, with -1 meaning none. When another player
 * is already running, the row either resets here or asks OnPlayRequestListener to act. Title taps
 * go to OnSoundClickListener.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.TrendingModel;
import com.cylelix.shortvideoapp.ui.activity.GetSoundsByPlaylistActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class TrendingSoundAdapter3 extends RecyclerView.Adapter<TrendingSoundAdapter3.SoundViewHolder>{
    Context context;
    /**
     * Holds the "fetching sound" dialog from the latest play tap; onPrepared dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * The caller's list itself, not a copy, so setIsplaying changes made here are seen by every
     * holder of that list.
     */
    ArrayList<TrendingModel> sounds;
    protected OnSoundClickListener listener;
    protected OnPlayRequestListener playListener;

    /**
     * Receives the model when a row's title area is tapped.
     */
    public interface OnSoundClickListener {
        void onSoundClick(TrendingModel audio);
    }

    /**
     * Receives the tapped model and its adapter position when playback is requested while a player
     * is already running.
     */
    public interface OnPlayRequestListener {
        void onPlayRequest(TrendingModel audio, int position);
    }

    public TrendingSoundAdapter3(Context context, ArrayList<TrendingModel> TrendingSounds,
                                OnSoundClickListener listener,OnPlayRequestListener playListener)
    {
        this.sounds = TrendingSounds;
        this.context = context;
        this.listener = listener;
        this.playListener = playListener;
        // Handler() binds to the looper of the thread building the adapter, so the adapter is
        // built on the main thread for the posted seek-bar updates to touch views.
        GetSoundsByPlaylistActivity.progressHandler = new Handler();
    }

    /**
     * Resets, then releases the shared player and nulls the field, so later null checks in the
     * update loop and play handler see no player. If reset or release throws, the trace is printed
     * and the field is left set.
     */
    private void stopPlayback() {
        if (GetSoundsByPlaylistActivity.sharedPlayer != null) {
            try {
                GetSoundsByPlaylistActivity.sharedPlayer.reset();
                GetSoundsByPlaylistActivity.sharedPlayer.release();
                GetSoundsByPlaylistActivity.sharedPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @androidx.annotation.NonNull
    @Override
    public TrendingSoundAdapter3.SoundViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int i) {
        // Passes attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_trending_add_sound, parent, false);
        return new TrendingSoundAdapter3.SoundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull TrendingSoundAdapter3.SoundViewHolder holder, int position) {
        // The position handed to bind is captured by the click listeners and later stored in
        // UserPrefs as the playing item.
        holder.bind(sounds.get(position),position);
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    /**
     * Reads the stored playing position, clears that model's flag, clears the stored list and
     * item, then rebinds that row so its active icon and seek bar hide. Example: with 3 stored,
     * sounds.get(3) is set to not playing, prefs become "" and -1, and notifyItemChanged(3) runs.
     * The stored position must be a valid index into this adapter's list, since sounds.get throws
     * for -1 or out-of-range values.
     */
    public void resetPlayingItem()
    {
        int previousItem = UserPrefs.getInstance().getPlayingItem();
        sounds.get(previousItem).setIsplaying(false);
        UserPrefs.init(context.getApplicationContext());
        UserPrefs.getInstance().setPlayingList("");
        UserPrefs.getInstance().setPlayingItem(-1);
        notifyItemChanged(previousItem);
    }

    /**
     * Row clicks are handled by listeners set in bind; the View.OnClickListener method is empty.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView  titleView, subTitleView;
        ImageView picView, playIcon, favoriteIcon;
        public CircularSeekBar seekBar;
        LinearLayout titleLayout;
        FrameLayout playLayout;

        public SoundViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTrendingTitleListItemTrendingAddSound);
            subTitleView = itemView.findViewById(R.id.tvTrendingSubTitleListItemTrendingAddSound);
            picView = itemView.findViewById(R.id.ivTrendingPicListItemTrendingPicAddSound);
            playIcon = itemView.findViewById(R.id.ivPlayListItemTrendingAddSound);
            favoriteIcon = itemView.findViewById(R.id.ivFavoriteListItem);
            titleLayout = itemView.findViewById(R.id.llTrendingTitleListItemTrendingAddSound);
            seekBar = itemView.findViewById(R.id.circularSeekBar);
            playLayout = itemView.findViewById(R.id.frameLayoutPlayListItem);
        }

        @Override
        public void onClick(View view) {
        }

        /**
         * Holders are recycled, so every view is set from the model on each bind. The seek bar
         * takes the model's max and progress and shows only while isIsplaying is true.
         */
        public void bind(TrendingModel sound, int position)
        {
            titleView.setText(sound.getTitle());
            subTitleView.setText(sound.getSubTitle());
            Glide.with(context).load(sound.getIcon()).into(picView);
            sound.getId();
            // The favorite icon is always hidden in this list.
            favoriteIcon.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.GONE);
            seekBar.setMax(sound.getMaxProgress());
            seekBar.setProgress(sound.getSeekProgress());

            if(sound.isIsplaying()) {
                playIcon.setImageResource(R.drawable.ic_play_active);
                seekBar.setVisibility(View.VISIBLE);
            } else {
                playIcon.setImageResource(R.drawable.ic_play_inactive);
                seekBar.setVisibility(View.GONE);
            }

            // Play tap handler: toggles the model's flag, updates the icon and seek bar, then
            // starts or stops the shared player according to the new flag.
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                        // Flipped before the branches, so everything below acts on the new state.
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

                        // Removes the previous update loop from the shared Handler before
                        // replacing it, so only this row's loop is reposted from here on.
                        if (GetSoundsByPlaylistActivity.progressRunnable != null) {
                            GetSoundsByPlaylistActivity.progressHandler.removeCallbacks(GetSoundsByPlaylistActivity.progressRunnable);
                        }

                        // Each run copies the player's position to this row's seek bar and reposts
                        // itself after 100 ms. The units match because onPrepared sets the bar's
                        // max to the duration in the same units. When there is no player, or it is
                        // paused or at its end, the loop stops reposting and leaves the player alone.
                        GetSoundsByPlaylistActivity.progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (GetSoundsByPlaylistActivity.sharedPlayer != null &&
                                        GetSoundsByPlaylistActivity.sharedPlayer.isPlaying() &&
                                        GetSoundsByPlaylistActivity.sharedPlayer.getCurrentPosition() <
                                                GetSoundsByPlaylistActivity.sharedPlayer.getDuration()) {
                                    int currentPosition = GetSoundsByPlaylistActivity.sharedPlayer.getCurrentPosition();
                                    seekBar.setProgress(currentPosition);
                                } else {
                                    return;
                                }
                                GetSoundsByPlaylistActivity.progressHandler.postDelayed(this, 100); // Update every 100ms
                            }
                        };

                        // Starting playback: decides what to do about a player that is already
                        // running, then always builds a new one.
                        if (sound.isIsplaying()) {
                            try {
                                // The list key stored in UserPrefs picks the action. With the
                                // new-releases key, the listener is told only when a stored item
                                // exists. With the playlist key, the stored row here is reset.
                                // With any other key, the listener is told.
                                if (GetSoundsByPlaylistActivity.sharedPlayer != null && GetSoundsByPlaylistActivity.sharedPlayer.isPlaying()) {
                                    String prevPlayingList = UserPrefs.getInstance().getPlayingList();

                                    if(prevPlayingList.equalsIgnoreCase(CylelixAppConstants.newReleasesKey))
                                    {
                                        if(UserPrefs.getInstance().getPlayingItem() != -1 && playListener != null)
                                            playListener.onPlayRequest(sound, position);
                                    }
                                    else if(prevPlayingList.equalsIgnoreCase(CylelixAppConstants.playlistKey))
                                    {
                                        if(UserPrefs.getInstance().getPlayingItem() != -1)
                                            resetPlayingItem();
                                    }
                                    else if(playListener != null)
                                        playListener.onPlayRequest(sound, position);
                                } else {
                                    stopPlayback();
                                }

                                // Runs after every branch above, so any earlier player is released
                                // before its replacement is created.
                                stopPlayback();
                                // The dialog stays up until onPrepared or a failure dismisses it.
                                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.fetching_sound));
                                GetSoundsByPlaylistActivity.sharedPlayer = new MediaPlayer();
                                GetSoundsByPlaylistActivity.sharedPlayer.setDataSource(sound.getPath());
                                // prepareAsync returns at once; start and the first progress
                                // update happen only in onPrepared.
                                GetSoundsByPlaylistActivity.sharedPlayer.prepareAsync();

                                // At the end of the track, zeroes the bar, clears the stored
                                // playing row through resetPlayingItem, and releases the player.
                                GetSoundsByPlaylistActivity.sharedPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        seekBar.setProgress(0f);
                                        resetPlayingItem();
                                        stopPlayback();
                                    }
                                });

                                // On a load or playback error, closes the dialog, clears this
                                // row's flag and releases the player without the completion path.
                                GetSoundsByPlaylistActivity.sharedPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        seekBar.setProgress(0f);
                                        sound.setIsplaying(false);
                                        notifyItemChanged(position);
                                        if (GetSoundsByPlaylistActivity.sharedPlayer == mp)
                                            stopPlayback();
                                        else
                                            mp.release();
                                        return true;
                                    }
                                });

                                // When ready: sets the bar's max to the duration, records the
                                // playlist key and this position, dismisses the dialog and starts
                                // playback. It then calls the update loop once directly, and the
                                // loop keeps itself going by reposting.
                                GetSoundsByPlaylistActivity.sharedPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        seekBar.setProgress(0f);
                                        seekBar.setMax(mp.getDuration());
                                        UserPrefs.init(context.getApplicationContext());
                                        UserPrefs.getInstance().setPlayingList(CylelixAppConstants.playlistKey);
                                        UserPrefs.getInstance().setPlayingItem(position);
                                        progressDialog.dismiss();
                                        mp.start();
                                        GetSoundsByPlaylistActivity.progressRunnable.run();

                                        // Logs the play start with the user id, the sound's id and
                                        // titles, and a fixed source label.
                                        EventLogger.audioPlayStart(
                                                context,
                                                UserPrefs.getInstance().getUserId(),
                                                sound.getId(),
                                                sound.getTitle(),
                                                sound.getSubTitle(),
                                                "cylelix_audio",
                                                false);
                                    }
                                });

                            } catch (Exception e) {
                                // A failure in setDataSource or prepareAsync shows the default
                                // toast; the dialog is closed and the flag toggled earlier is reverted.
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                sound.setIsplaying(false);
                                playIcon.setImageResource(R.drawable.ic_play_inactive);
                                seekBar.setVisibility(View.GONE);
                                stopPlayback();
                                ToastHelper.showDefaultToast(context);
                                e.printStackTrace();
                            }
                        } else {
                            // Stopping: cancels the update loop, empties and hides the seek bar,
                            // clears the stored list and item, and releases the player.
                            GetSoundsByPlaylistActivity.progressHandler.removeCallbacks(GetSoundsByPlaylistActivity.progressRunnable);
                            seekBar.setProgress(0f);
                            seekBar.setMax(0f);
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                            UserPrefs.getInstance().setPlayingList("");
                            UserPrefs.getInstance().setPlayingItem(-1);
                            stopPlayback();
                        }
                    } else {
                        // Offline taps change nothing and show the alternate toast.
                        ToastHelper.showAltToast(context.getApplicationContext());
                    }
                }
            });

            //title clicked
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; a null listener makes title taps do nothing.
                    if (listener != null) {
                        listener.onSoundClick(sound);
                    }
                }
            });
        }

    }

}
