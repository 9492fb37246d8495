/*
 * Shows a list of sound entries, each with a title, a subtitle, an image loaded with Glide and a
 * circular seek bar, and lets the user play one sound at a time. Playback state is shared in two
 * places that outlive any single row: the static mediaPlayer, handler and progressRunnable fields
 * on AddSoundActivity, and UserPrefs, which records the list key and row position now playing. A
 * tap on the play area flips the model's playing flag and clears whatever the prefs say is
 * playing. It then releases the old player and prepares a new MediaPlayer from the item's path.
 * Once the player is prepared, the prefs are marked and a runnable updates the seek bar every 100
 * ms.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.TrendingModel;
import com.cylelix.shortvideoapp.ui.activity.AddSoundActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class TrendingSoundAdapter2 extends RecyclerView.Adapter<TrendingSoundAdapter2.TrendingViewHolder> {
    public interface ItemClickListener {
        void onItemClick(TrendingModel model);
    }

    /**
     * Called before a new sound starts when the prefs name a list other than the trending one, so
     * the owner can clear that list's playing row.
     */
    public interface PlayCallback {
        void onPlay(TrendingModel model, int pos);
    }
    /**
     * Held by reference and mutated in place: the adapter flips each model's playing flag and
     * indexes this list with positions saved in UserPrefs.
     */
    ArrayList<TrendingModel> items;
    Context context;
    protected ItemClickListener itemClickListener;
    protected PlayCallback playCallback;
    /**
     * Shown on each play request and dismissed in the prepared callback or when the request fails.
     */
    ProgressDialog progressDialog;

    public TrendingSoundAdapter2(Context context, ArrayList<TrendingModel> items, ItemClickListener itemClickListener, PlayCallback playCallback) {
        this.items = items;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.playCallback = playCallback;
        // Each new adapter installs a fresh Handler in the shared static field; the progress
        // runnable is posted to, and removed from, whichever handler is current.
        AddSoundActivity.handler = new Handler();
    }

    /**
     * Resets and releases the shared player and nulls the field, so later checks see no player;
     * does nothing when none exists. If reset or release throws, the exception is printed and the
     * field stays non-null.
     */
    private void stopPlayback() {
        if (AddSoundActivity.mediaPlayer != null) {
            try {
                AddSoundActivity.mediaPlayer.reset();
                AddSoundActivity.mediaPlayer.release();
                AddSoundActivity.mediaPlayer = null;
                Context context = this.context;
                Toast.makeText(context, context.getResources().getString(R.string.paused), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(TrendingViewHolder holder, int i) {
        holder.bind(this.items.get(i), i);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public TrendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_trending_add_sound, parent, false);
        return new TrendingViewHolder(view);
    }

    /**
     * Reads the playing position from prefs, clears that model's flag, clears the stored list and
     * position, then rebinds the row. When the stored position is -1 or out of range, items.get
     * throws and the catch skips both the prefs reset and the refresh.
     */
    public void resetPlaybackState() {
        try {
            int pos = UserPrefs.getInstance().getPlayingItem();
            this.items.get(pos).setIsplaying(false);
            UserPrefs.init(this.context.getApplicationContext());
            UserPrefs.getInstance().setPlayingList("");
            UserPrefs.getInstance().setPlayingItem(-1);
            // Makes RecyclerView call bind again, so the row redraws with the inactive icon and a
            // hidden seek bar.
            notifyItemChanged(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's views; its own onClick is empty, and the real listeners are attached in
     * bind.
     */
    public class TrendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView subtitleView;
        public CircularSeekBar seekBar;
        ImageView picView, playIcon, favoriteIcon;
        LinearLayout titleLayout;
        FrameLayout playLayout;
        public TrendingViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.tvTrendingTitleListItemTrendingAddSound);
            this.subtitleView = (TextView) v.findViewById(R.id.tvTrendingSubTitleListItemTrendingAddSound);
            this.picView = (ImageView) v.findViewById(R.id.ivTrendingPicListItemTrendingPicAddSound);
            this.playIcon = (ImageView) v.findViewById(R.id.ivPlayListItemTrendingAddSound);
            this.favoriteIcon = (ImageView) v.findViewById(R.id.ivFavoriteListItem);
            this.titleLayout = (LinearLayout) v.findViewById(R.id.llTrendingTitleListItemTrendingAddSound);
            this.seekBar = (CircularSeekBar) v.findViewById(R.id.circularSeekBar);
            this.seekBar.setEnabled(false); // shows the progress only; a tap goes to the play area
            this.playLayout = (FrameLayout) v.findViewById(R.id.frameLayoutPlayListItem);
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Rows are recycled, so every bind resets icon, seek bar and visibility from the model and
         * replaces both click listeners with ones that capture this item and position.
         */
        public void bind(final TrendingModel item, final int position) {
            this.titleView.setText(item.getTitle());
            this.subtitleView.setText(item.getSubTitle());
            Glide.with(TrendingSoundAdapter2.this.context).load(item.getIcon()).into(this.picView);
            String id = item.getId();
            this.favoriteIcon.setVisibility(View.INVISIBLE);
            // Hidden first and shown again only for a playing item, so a recycled row never keeps
            // the previous item's visible seek bar.
            this.seekBar.setVisibility(View.GONE);
            this.seekBar.setMax(item.getMaxProgress());
            this.seekBar.setProgress(item.getSeekProgress());
            if (item.isIsplaying()) {
                this.playIcon.setImageResource(R.drawable.ic_play_active);
                this.seekBar.setVisibility(View.VISIBLE);
            } else {
                this.playIcon.setImageResource(R.drawable.ic_play_inactive);
                this.seekBar.setVisibility(View.GONE);
            }
        this.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // When offline only a toast appears, and neither the model nor the player is
                    // touched.
                    if (NetworkUtils.isConnected(TrendingSoundAdapter2.this.context.getApplicationContext())) {
                        // The flag is flipped before the branches below read it, so true here
                        // means the user asked to start this sound.
                        item.setIsplaying(!item.isIsplaying());
                        if (item.isIsplaying()) {
                            TrendingViewHolder.this.playIcon.setImageResource(R.drawable.ic_play_active);
                            TrendingViewHolder.this.seekBar.setVisibility(View.VISIBLE);
                            TrendingViewHolder.this.playIcon.setVisibility(View.VISIBLE);
                        } else {
                            TrendingViewHolder.this.playIcon.setImageResource(R.drawable.ic_play_inactive);
                            TrendingViewHolder.this.playIcon.setVisibility(View.VISIBLE);
                            TrendingViewHolder.this.seekBar.setVisibility(View.GONE);
                        }
                        // The old poller is removed before the shared field is replaced, so only
                        // the new runnable is left to run once the player is prepared.
                        if (AddSoundActivity.progressRunnable != null) {
                            AddSoundActivity.handler.removeCallbacks(AddSoundActivity.progressRunnable);
                        }
                        // Updates the seek bar every 100 ms while the sound is playing
                        AddSoundActivity.progressRunnable = new Runnable() {
                            public void run() {
                                // Ends the loop when the player is gone, paused, or at or past its
                                // duration, leaving a finished player to the completion listener;
                                // otherwise it copies the position in milliseconds, matching the
                                // max set to the duration in onPrepared, and reposts itself.
                                if (AddSoundActivity.mediaPlayer == null || !AddSoundActivity.mediaPlayer.isPlaying() || AddSoundActivity.mediaPlayer.getCurrentPosition() >= AddSoundActivity.mediaPlayer.getDuration()) {
                                    return;
                                } else {
                                    TrendingViewHolder.this.seekBar.setProgress((float) AddSoundActivity.mediaPlayer.getCurrentPosition());
                                }
                                AddSoundActivity.handler.postDelayed(this, 100);
                            }
                        };
                        // Before starting, the list recorded in prefs decides how the previous
                        // playing row is cleared.
                        if (item.isIsplaying()) {
                            try {
                                // No player, or one that is not playing, just needs releasing.
                                if (AddSoundActivity.mediaPlayer == null || !AddSoundActivity.mediaPlayer.isPlaying()) {
                                    stopPlayback();
                                } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.newReleasesKey)) {
                                    if (UserPrefs.getInstance().getPlayingItem() != -1 && playCallback != null) {
                                        playCallback.onPlay(item, position);
                                    }
                                } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.trendingKey)) {
                                    // The recorded list is this adapter's own, so the old row is
                                    // cleared here directly rather than through the callback.
                                    if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                        resetPlaybackState();
                                    }
                                } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.favoritesKey)) {
                                    if (playCallback != null) {
                                        playCallback.onPlay(item, position);
                                    }
                                } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.mySoundsKey)) {
                                    if (playCallback != null) {
                                        playCallback.onPlay(item, position);
                                    }
                                } else if (playCallback != null) {
                                    playCallback.onPlay(item, position);
                                }
                                // Whatever branch ran, the old player is released before a new one
                                // is created, so the static field only ever holds one MediaPlayer.
                                stopPlayback();
                                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.fetching_sound));
                                AddSoundActivity.mediaPlayer = new MediaPlayer();
                                AddSoundActivity.mediaPlayer.setDataSource(item.getPath());
                                // prepareAsync returns at once; the prepared callback comes later
                                // through the main looper, after the listeners below have been
                                // attached.
                                AddSoundActivity.mediaPlayer.prepareAsync();
                                // On completion the seek bar is zeroed, then resetPlaybackState
                                // clears the model flag using the position stored in onPrepared,
                                // and the player is released.
                                AddSoundActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp) {
                                        TrendingViewHolder.this.seekBar.setProgress((float) 0);
                                        TrendingSoundAdapter2.this.resetPlaybackState();
                                        TrendingSoundAdapter2.this.stopPlayback();
                                    }
                                });
                                // Sets the seek bar max to the duration in milliseconds and
                                // records the trending key and this position, which later taps and
                                // resetPlaybackState read. It then dismisses the dialog, starts
                                // playback and logs the start.
                                AddSoundActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    public void onPrepared(MediaPlayer mp) {
                                        Toast.makeText(TrendingSoundAdapter2.this.context, TrendingSoundAdapter2.this.context.getResources().getString(R.string.playing), Toast.LENGTH_SHORT).show();
                                        TrendingViewHolder.this.seekBar.setProgress((float) 0);
                                        TrendingViewHolder.this.seekBar.setMax(mp.getDuration());
                                        UserPrefs.init(TrendingSoundAdapter2.this.context.getApplicationContext());
                                        UserPrefs.getInstance().setPlayingList(AppConstants.trendingKey);
                                        UserPrefs.getInstance().setPlayingItem(position);
                                        TrendingSoundAdapter2.this.progressDialog.dismiss();
                                        mp.start();
                                        // Called directly rather than posted, so the first
                                        // progress update happens at once and the runnable then
                                        // schedules itself every 100 ms on the shared handler.
                                        AddSoundActivity.progressRunnable.run();
                                        EventLogger.audioPlayStart(TrendingSoundAdapter2.this.context, UserPrefs.getInstance().getUserId(), item.getId(), item.getTitle(), item.getSubTitle(), "app_audio", false);
                                    }
                                });
                                AddSoundActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        AddSoundActivity.handler.removeCallbacks(AddSoundActivity.progressRunnable);
                                        if (TrendingSoundAdapter2.this.progressDialog != null) {
                                            TrendingSoundAdapter2.this.progressDialog.dismiss();
                                        }
                                        item.setIsplaying(false);
                                        TrendingViewHolder.this.playIcon.setImageResource(R.drawable.ic_play_inactive);
                                        TrendingViewHolder.this.seekBar.setVisibility(View.GONE);
                                        mp.release();
                                        if (AddSoundActivity.mediaPlayer == mp) {
                                            AddSoundActivity.mediaPlayer = null;
                                        }
                                        ToastHelper.showDefaultToast(TrendingSoundAdapter2.this.context);
                                        return true;
                                    }
                                });
                            } catch (Exception e) {
                                // Reached when building or preparing the player throws, for
                                // example when setDataSource rejects the item's path.
                                ToastHelper.showDefaultToast(TrendingSoundAdapter2.this.context);
                                e.printStackTrace();
                                if (AddSoundActivity.mediaPlayer != null) {
                                    AddSoundActivity.mediaPlayer.release();
                                    AddSoundActivity.mediaPlayer = null;
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                item.setIsplaying(false);
                                TrendingViewHolder.this.playIcon.setImageResource(R.drawable.ic_play_inactive);
                                TrendingViewHolder.this.seekBar.setVisibility(View.GONE);
                            }
                        } else {
                            // Stop request: the poller is removed first so it cannot redraw this
                            // row. The row is then reset, the prefs are cleared to no list and
                            // position -1, and the player is released.
                            AddSoundActivity.handler.removeCallbacks(AddSoundActivity.progressRunnable);
                            TrendingViewHolder.this.seekBar.setProgress((float) 0);
                            TrendingViewHolder.this.seekBar.setMax(0);
                            TrendingViewHolder.this.playIcon.setImageResource(R.drawable.ic_play_inactive);
                            TrendingViewHolder.this.playIcon.setVisibility(View.VISIBLE);
                            TrendingViewHolder.this.seekBar.setVisibility(View.GONE);
                            UserPrefs.getInstance().setPlayingList("");
                            UserPrefs.getInstance().setPlayingItem(-1);
                            TrendingSoundAdapter2.this.stopPlayback();
                        }
                    } else {
                        // Offline path: shows the alternate toast instead of playing.
                        ToastHelper.showAltToast(TrendingSoundAdapter2.this.context.getApplicationContext());
                    }
                }
            });
            // A tap on the title area passes the model to the item click listener, if one was
            // given.
            this.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    if (TrendingSoundAdapter2.this.itemClickListener != null) {
                        TrendingSoundAdapter2.this.itemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }
}
