/*
 * Binds a list of sound entries to rows that show a title, subtitle, icon and a circular progress
 * bar. Playback runs through one MediaPlayer, one Handler and one polling Runnable held in static
 * fields of NewReleasesActivity, so a single sound plays across all rows. Tapping the play frame
 * toggles the row's playing flag, stops any player already running, and creates and prepares a new
 * player from the sound's path. When the player is prepared, the list key and row position are
 * recorded in UserPrefs and progress polling starts. Tapping the rest of the row hands the model
 * to the SelectListener.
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

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.NewReleasesModel;
import com.cylelix.shortvideoapp.ui.activity.NewReleasesActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class TrendingSoundAdapter4 extends RecyclerView.Adapter<TrendingSoundAdapter4.SoundViewHolder> {

    /**
     * Held by reference, so adapter positions index straight into it, and so does the position
     * saved in UserPrefs.
     */
    ArrayList<NewReleasesModel> sounds;
    Context context;
    protected SelectListener selectListener;
    protected PlayListener playListener;
    /**
     * Shown on each play tap and dismissed from onPrepared, or when preparation fails.
     */
    ProgressDialog progressDialog;

    public TrendingSoundAdapter4(Context context, ArrayList<NewReleasesModel> sounds, SelectListener selectListener, PlayListener playListener) {
        this.sounds = sounds;
        this.context = context;
        this.selectListener = selectListener;
        this.playListener = playListener;
        // The first adapter installs a Handler in the static field that the polling Runnable
        // is posted to and removed from; later adapters reuse it. Handler() binds to the calling
        // thread's Looper, so the adapter must be built on a thread that has one.
        if (NewReleasesActivity.handler == null)
            NewReleasesActivity.handler = new Handler();

    }

    /**
     * Called when the row body, not the play button, is tapped.
     */
    public interface SelectListener {
        void onSelect(NewReleasesModel model);
    }

    /**
     * Called from a play tap when another player is already running and the saved list key is not
     * the new-releases key. position is this row's adapter position.
     */
    public interface PlayListener {
        void onPlay(NewReleasesModel model, int position);
    }

    /**
     * onClick is empty; clicks are wired to individual views in bind instead.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView subTitleView;
        ImageView iconView;
        ImageView playIcon;
        LinearLayout rowLayout;
        public CircularSeekBar seekBar;
        ImageView favoriteIcon;
        FrameLayout playFrame;

        public SoundViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTrendingTitleListItemTrendingAddSound);
            subTitleView = itemView.findViewById(R.id.tvTrendingSubTitleListItemTrendingAddSound);
            iconView = itemView.findViewById(R.id.ivTrendingPicListItemTrendingPicAddSound);
            playIcon = itemView.findViewById(R.id.ivPlayListItemTrendingAddSound);
            favoriteIcon = itemView.findViewById(R.id.ivFavoriteListItem);
            rowLayout = itemView.findViewById(R.id.llTrendingTitleListItemTrendingAddSound);
            seekBar = itemView.findViewById(R.id.circularSeekBar);
            playFrame = itemView.findViewById(R.id.frameLayoutPlayListItem);
        }

        @Override
        public void onClick(View v) {

        }

        private void abortPlayback(NewReleasesModel sound) {
            if (progressDialog != null) progressDialog.dismiss();
            releasePlayer();
            sound.setIsplaying(false);
            playIcon.setImageResource(R.drawable.ic_play_inactive);
            seekBar.setVisibility(View.GONE);
        }

        /**
         * Rows are recycled, so every bind resets the icon, bar range, progress and visibility
         * from the model. It then installs fresh click listeners that capture this sound and
         * position.
         */
        public void bind(final NewReleasesModel sound, final int position) {

            titleView.setText(sound.getTitle());
            subTitleView.setText(sound.getSubTitle());
            com.bumptech.glide.Glide.with(context).load(sound.getIcon()).into(iconView);

            sound.getId();
            favoriteIcon.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.GONE);
            // Restores the saved progress range from the model. The bar is shown only when the
            // model is marked as playing.
            seekBar.setMax(sound.getMaxProgress());
            seekBar.setProgress(sound.getSeekProgress());

            if (sound.isIsplaying()) {

                playIcon.setImageResource(R.drawable.ic_play_active);
                seekBar.setVisibility(View.VISIBLE);
                if (NewReleasesActivity.mediaPlayer != null && NewReleasesActivity.mediaPlayer.isPlaying()) {
                    seekBar.setMax(NewReleasesActivity.mediaPlayer.getDuration());
                    seekBar.setProgress(NewReleasesActivity.mediaPlayer.getCurrentPosition());
                }
            } else {
                playIcon.setImageResource(R.drawable.ic_play_inactive);
                seekBar.setVisibility(View.GONE);
            }
            playFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection, the flag is left unchanged and only a toast is shown.
                    if (NetworkUtils.isConnected(context.getApplicationContext())) {
                        // The flag is flipped first, and the rest of the handler branches on the
                        // new value: true means start playback, false means stop it.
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
                        // Removes the previous poll before a new Runnable replaces it in the
                        // shared field, so two rows' bars are never advanced together.
                        if (NewReleasesActivity.pendingRunnable != null)
                            NewReleasesActivity.handler.removeCallbacks(NewReleasesActivity.pendingRunnable);

                        // Polls the shared player every 100 ms to move the seek bar
                        NewReleasesActivity.pendingRunnable = new Runnable() {
                            @Override
                            public void run() {

                                // The bar advances, and the Runnable reposts itself every 100 ms,
                                // only while a player exists, is playing and is short of its
                                // duration; otherwise the loop ends and the completion listener
                                // releases the player.
                                if (NewReleasesActivity.mediaPlayer != null && NewReleasesActivity.mediaPlayer.isPlaying() && (NewReleasesActivity.mediaPlayer.getCurrentPosition() < NewReleasesActivity.mediaPlayer.getDuration())) {
                                    int position = NewReleasesActivity.mediaPlayer.getCurrentPosition();
                                    seekBar.setProgress(position);
                                    NewReleasesActivity.handler.postDelayed(this, 100);
                                }

                            }
                        };

                        if (sound.isIsplaying()) {
                            try {
                                // If a player is already running: when it belongs to this list and
                                // a row is recorded (not -1), stopPlayback clears that row's flag;
                                // when it belongs to any other list, playListener is told.
                                if (NewReleasesActivity.mediaPlayer != null && NewReleasesActivity.mediaPlayer.isPlaying()) {
                                    UserPrefs.init(context.getApplicationContext());
                                    if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.newReleasesKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                            stopPlayback();
                                        }
                                    } else {

                                        if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.trendingKey)) {

                                            if (playListener != null) {
                                                playListener.onPlay(sound, position);
                                            }
                                        } else {
                                            if (playListener != null) {
                                                playListener.onPlay(sound, position);
                                            }
                                        }
                                    }
                                } else {
                                    releasePlayer();
                                }
                                // Any player still held is freed before a new one is created, so
                                // the static field never holds two.
                                releasePlayer();

                                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.fetching_sound));
                                NewReleasesActivity.mediaPlayer = new MediaPlayer();
                                NewReleasesActivity.mediaPlayer.setDataSource(sound.getPath());
                                // Preparation is asynchronous. The listeners are set right after
                                // it, and playback starts only in onPrepared.
                                NewReleasesActivity.mediaPlayer.prepareAsync();
                                NewReleasesActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // At the end of the track, the bar goes back to 0,
                                        // stopPlayback clears and redraws the saved row, and the
                                        // player is freed.
                                        seekBar.setProgress(0);
                                        stopPlayback();
                                        releasePlayer();
                                    }
                                });
                                NewReleasesActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {

                                        // The bar range becomes the track duration in
                                        // milliseconds, the same unit getCurrentPosition feeds the
                                        // poll. The list key and position are saved so that later
                                        // taps and stopPlayback can find the playing row.
                                        seekBar.setProgress(0);
                                        seekBar.setMax(mp.getDuration());
                                        UserPrefs.init(context.getApplicationContext());
                                        UserPrefs.getInstance().setPlayingList(AppConstants.newReleasesKey);
                                        UserPrefs.getInstance().setPlayingItem(position);
                                        progressDialog.dismiss();
                                        mp.start();
                                        // Runs the poll once now; from then on it reposts itself
                                        // every 100 ms.
                                        NewReleasesActivity.pendingRunnable.run();


                                        EventLogger.audioPlayStart(context, UserPrefs.getInstance().getUserId(),
                                                sound.getId(), sound.getTitle(), sound.getSubTitle(), "cylelix_audio", false);
                                    }
                                });
                                NewReleasesActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        abortPlayback(sound);
                                        ToastHelper.showDefaultToast(context);
                                        return true;
                                    }
                                });
                            } catch (Exception e) {
                                // setDataSource can throw, for example on an unreadable path. The
                                // user then sees a generic toast.
                                abortPlayback(sound);
                                ToastHelper.showDefaultToast(context);
                                e.printStackTrace();
                            }
                        } else {
                            // Stop branch: stops polling, empties the bar, clears the saved list
                            // key and position (-1 means none), then frees the player.
                            NewReleasesActivity.handler.removeCallbacks(NewReleasesActivity.pendingRunnable);
                            seekBar.setProgress(0);
                            seekBar.setMax(0);
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                            UserPrefs.getInstance().setPlayingList("");
                            UserPrefs.getInstance().setPlayingItem(-1);

                            releasePlayer();

                        }
                    } else {
                        ToastHelper.showAltToast(context.getApplicationContext());
                    }
                }
            });

            // Taps on the row body only forward the model to selectListener.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onSelect(sound);
                    }
                }
            });
        }
    }

    /**
     * reset and then release free the native player, and the static field is nulled so later
     * checks see no player. If either call throws, the exception is only logged and the field
     * keeps its value.
     */
    private void releasePlayer() {
        if (NewReleasesActivity.mediaPlayer != null) {
            try {
                NewReleasesActivity.mediaPlayer.reset();
                NewReleasesActivity.mediaPlayer.release();
                NewReleasesActivity.mediaPlayer = null;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position) {
        holder.bind(sounds.get(position), position);
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_item_trending_add_sound, parent, false);
        return new SoundViewHolder(view);
    }


    /**
     * Looks up the model through the row position saved in UserPrefs, so that position must be a
     * valid index into sounds. It clears the model's flag and the saved key and position, and
     * notifyItemChanged makes bind redraw the row as stopped.
     */
    public void stopPlayback() {
        int currentlyPlayingItem = UserPrefs.getInstance().getPlayingItem();
        NewReleasesModel model = sounds.get(currentlyPlayingItem);
        model.setIsplaying(false);
        UserPrefs.init(context.getApplicationContext());
        UserPrefs.getInstance().setPlayingList("");
        UserPrefs.getInstance().setPlayingItem(-1);
        notifyItemChanged(currentlyPlayingItem);
    }
}
