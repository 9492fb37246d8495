/*
 * Lists TrendingModel sounds in a RecyclerView where each row can preview its audio or be picked.
 * Playback uses one MediaPlayer, one Handler and one progress Runnable, all held in static fields
 * of SearchSoundActivity and shared by every row and adapter, while UserPrefs records which list
 * and which position is playing. Tapping a row's play frame toggles the model's playing flag,
 * cancels earlier polling, releases the old player and prepares a new one from the model's path.
 * Once the player is prepared, playback starts and a poll every 100 ms moves the circular seek
 * bar. Tapping the title area hands the model to the SoundSelectionListener instead.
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
import com.cylelix.shortvideoapp.ui.activity.SearchSoundActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class TrendingSoundAdapter5 extends RecyclerView.Adapter<TrendingSoundAdapter5.TrendingViewHolder> {
    /**
     * Dialog shown while a sound is being prepared; it is created anew on each play tap and
     * dismissed in onPrepared.
     */
    ProgressDialog progressDialog;
    ArrayList<TrendingModel> items;
    Context context;

    /**
     * Either listener may be null; every call site checks it before calling.
     */
    protected SoundSelectionListener itemListener;
    protected SoundPlayListener playListener;

    public interface SoundSelectionListener {
        void onSoundSelected(TrendingModel item);
    }

    public interface SoundPlayListener {
        void onPlayRequested(TrendingModel item, int position);
    }

    public TrendingSoundAdapter5(Context context, ArrayList<TrendingModel> items, SoundSelectionListener itemListener, SoundPlayListener playListener) {
        this.items = items;
        this.context = context;
        this.itemListener = itemListener;
        this.playListener = playListener;
        // Each new adapter replaces the shared handler. A Handler binds to the looper of the
        // thread that creates it, so the adapter has to be built on the main thread for the posted
        // seek bar updates to touch views.
        SearchSoundActivity.playbackHandler = new Handler();
    }

    public class TrendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, subtitle;
        ImageView image, playIcon, favoriteIcon;
        public CircularSeekBar seekBar;
        FrameLayout frame;
        LinearLayout container;

        public TrendingViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.tvTrendingTitleListItemTrendingAddSound);
            this.subtitle = itemView.findViewById(R.id.tvTrendingSubTitleListItemTrendingAddSound);
            this.image = itemView.findViewById(R.id.ivTrendingPicListItemTrendingPicAddSound);
            this.playIcon = (ImageView) itemView.findViewById(R.id.ivPlayListItemTrendingAddSound);
            this.favoriteIcon = (ImageView) itemView.findViewById(R.id.ivFavoriteListItem);
            this.container=itemView.findViewById(R.id.llTrendingTitleListItemTrendingAddSound);
            seekBar = itemView.findViewById(R.id.circularSeekBar);
            frame = itemView.findViewById(R.id.frameLayoutPlayListItem);
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Holders are reused, so the row is rebuilt entirely from the model's own state: the seek
         * bar takes the max and progress stored on the model and is visible, with the active icon,
         * only while the model's playing flag is set.
         */
        public void bind(final TrendingModel trendingModel, final int position) {

            this.title.setText(trendingModel.getTitle());
            this.subtitle.setText(trendingModel.getSubTitle());
            Glide.with(context)
                    .load(trendingModel.getIcon())
                    .into(this.image);

            if (trendingModel.getId() == null)
                favoriteIcon.setVisibility(View.INVISIBLE);
            else
                favoriteIcon.setVisibility(View.INVISIBLE);

            seekBar.setVisibility(View.GONE);
            seekBar.setMax(trendingModel.getMaxProgress());
            seekBar.setProgress(trendingModel.getSeekProgress());


            if (trendingModel.isIsplaying()) {
                playIcon.setImageResource(R.drawable.ic_play_active);
                seekBar.setVisibility(View.VISIBLE);
            } else {
                playIcon.setImageResource(R.drawable.ic_play_inactive);
                seekBar.setVisibility(View.GONE);
            }


            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no connection, the tap only shows a toast and leaves the playing flag
                    // and the player untouched.
                    if(!NetworkUtils.isConnected(context.getApplicationContext())) {
                        ToastHelper.showAltToast(context.getApplicationContext());
                    } else {

                        // The flag is flipped and the icon updated first, so the row reflects the
                        // tap before any sound loads.
                        trendingModel.setIsplaying(!trendingModel.isIsplaying());
                        if (trendingModel.isIsplaying()) {
                            playIcon.setImageResource(R.drawable.ic_play_active);
                            seekBar.setVisibility(View.VISIBLE);
                            playIcon.setVisibility(View.VISIBLE);

                        } else {
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                        }

                        // Any earlier polling loop is cancelled before a new Runnable replaces it
                        // in the shared field.
                        if (SearchSoundActivity.playbackRunnable != null) {
                            SearchSoundActivity.playbackHandler.removeCallbacks(
                                    SearchSoundActivity.playbackRunnable);
                        }

                        // Polls the player every 100 ms to move the seek bar along with playback
                        SearchSoundActivity.playbackRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Ends the loop when the player is gone, paused or at its duration,
                                // leaving a finished player to the completion listener; otherwise
                                // copies the current position in milliseconds into the seek bar,
                                // whose max onPrepared set to the duration, and reposts itself. For
                                // example, at 4500 ms of a 30000 ms clip the bar is 15% full.
                                if (SearchSoundActivity.mediaPlayer == null || !SearchSoundActivity.mediaPlayer.isPlaying()
                                        || SearchSoundActivity.mediaPlayer.getCurrentPosition() >= SearchSoundActivity.mediaPlayer.getDuration()) {
                                    return;
                                } else {
                                    final int nextPosition = SearchSoundActivity.mediaPlayer.getCurrentPosition();
                                    seekBar.setProgress(nextPosition);
                                }
                                SearchSoundActivity.playbackHandler.postDelayed(this, 100);
                            }
                        };

                        if (trendingModel.isIsplaying()) {

                            try {
                                // If nothing is playing, the player is just released. Otherwise
                                // the step depends on the list UserPrefs names: for the
                                // new-releases list with a stored item, the play listener is told;
                                // for the search list with a stored item, stopCurrentSound clears
                                // that row; for any other list, the play listener is told.
                                if (SearchSoundActivity.mediaPlayer == null || !SearchSoundActivity.mediaPlayer.isPlaying()) {
                                    releasePlayer();
                                } else {
                                    if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.newReleasesKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1)
                                            if (playListener != null) {
                                                playListener.onPlayRequested(trendingModel, position);
                                            }
                                    } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.searchKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1)
                                            stopCurrentSound();
                                    } else {
                                        if (playListener != null) {
                                            playListener.onPlayRequested(trendingModel, position);
                                        }
                                    }

                                }


                                // Whichever branch ran above, the old player is released here
                                // before a new one is built, so the shared field never holds two
                                // players.
                                releasePlayer();

                                // Shown with an empty title and the fetching_sound text;
                                // onPrepared dismisses it.
                                progressDialog = ProgressDialog.show(
                                        context,
                                        "",
                                        context.getResources().getString(R.string.fetching_sound));

                                SearchSoundActivity.mediaPlayer = new MediaPlayer();
                                SearchSoundActivity.mediaPlayer.setDataSource(trendingModel.getPath());
                                // prepareAsync returns at once. Setting the listeners just after
                                // it is still in time, because MediaPlayer delivers its callbacks
                                // through a looper, after this click handler returns.
                                SearchSoundActivity.mediaPlayer.prepareAsync();
                                SearchSoundActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        progressDialog.dismiss();
                                        trendingModel.setIsplaying(false);
                                        playIcon.setImageResource(R.drawable.ic_play_inactive);
                                        seekBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                });
                                SearchSoundActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // On completion the bar is reset, stopCurrentSound clears
                                        // this row's model and UserPrefs, and the player is
                                        // released.
                                        seekBar.setProgress(0);
                                        stopCurrentSound();
                                        releasePlayer();
                                    }
                                });
                                SearchSoundActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // The bar's max becomes the clip's duration in
                                        // milliseconds so the positions from the polling loop map
                                        // onto it. UserPrefs records the search list and this
                                        // position before playback starts, and the first poll runs
                                        // immediately.
                                        seekBar.setProgress(0);
                                        seekBar.setMax(mp.getDuration());
                                        UserPrefs.initialize(context.getApplicationContext());
                                        UserPrefs.getInstance().setPlayingList(AppConstants.searchKey);
                                        UserPrefs.getInstance().setPlayingItem(position);
                                        progressDialog.dismiss();
                                        mp.start();
                                        SearchSoundActivity.playbackRunnable.run();

                                        // Reports the start of playback to EventLogger with the
                                        // user id and the sound's id, title and subtitle.
                                        EventLogger.audioPlayStart(
                                                context,
                                                UserPrefs.getInstance().getUserId(),
                                                trendingModel.getId(),
                                                trendingModel.getTitle(),
                                                trendingModel.getSubTitle(),
                                                "cylelix_audio",
                                                false
                                        );
                                    }
                                });

                            } catch (Exception ex) {
                                // Failures while setting up the player, for example from
                                // setDataSource, are printed to the log and the row is reset.
                                ex.printStackTrace();
                                if (progressDialog != null) progressDialog.dismiss();
                                trendingModel.setIsplaying(false);
                                playIcon.setImageResource(R.drawable.ic_play_inactive);
                                seekBar.setVisibility(View.GONE);
                                releasePlayer();
                            }
                        } else {

                            // Tapping a playing row stops the polling, empties and hides the bar,
                            // resets UserPrefs to no list and position -1, and releases the
                            // player.
                            SearchSoundActivity.playbackHandler.removeCallbacks(SearchSoundActivity.playbackRunnable);
                            seekBar.setProgress(0);
                            seekBar.setMax(0);
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                            UserPrefs.getInstance().setPlayingList("");
                            UserPrefs.getInstance().setPlayingItem(-1);
                            releasePlayer();
                        }
                    }


                }

            });

            // Tapping the title area picks the sound and leaves playback alone.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemListener != null) {
                        itemListener.onSoundSelected(trendingModel);
                    }
                }
            });

        }
    }

    /**
     * Resets and releases the shared player, then clears the field so later null checks treat it
     * as gone; an exception skips the remaining steps, including clearing the field, and is only
     * printed.
     */
    private void releasePlayer() {
        if (SearchSoundActivity.mediaPlayer != null) {
            try {
                SearchSoundActivity.mediaPlayer.reset();
                SearchSoundActivity.mediaPlayer.release();
                SearchSoundActivity.mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(TrendingViewHolder holder, int position) {
        // The bind-time position is captured by the row's click handlers and later stored in
        // UserPrefs, where stopCurrentSound uses it to index items.
        TrendingModel item = items.get(position);
        holder.bind(item, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TrendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_trending_add_sound, parent, false);
        return new TrendingViewHolder(view);
    }

    /**
     * Clears the playing flag of the item whose position UserPrefs holds, resets UserPrefs to no
     * list and position -1, and redraws that row so bind shows it as stopped. A stored -1 skips
     * both the model and the redraw. A position outside items throws before the reset; that
     * exception, like any other here, is only printed.
     */
    public void stopCurrentSound() {

        try {
            int oldPlaying = UserPrefs.getInstance().getPlayingItem();
            if (oldPlaying >= 0) {
                TrendingModel trendingModel = items.get(oldPlaying);
                trendingModel.setIsplaying(false);
            }

            UserPrefs.initialize(context.getApplicationContext());
            UserPrefs.getInstance().setPlayingList("");
            UserPrefs.getInstance().setPlayingItem(-1);

            if (oldPlaying >= 0)
                notifyItemChanged(oldPlaying);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
