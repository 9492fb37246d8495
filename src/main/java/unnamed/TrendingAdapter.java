/*
 * Adapter for trending sounds that also drives preview playback. Each row shows title, subtitle
 * and icon plus a play frame that flips the item's playing flag, swaps icon and seek bar, and
 * starts or stops one MediaPlayer. The player, Handler and progress Runnable sit in static fields
 * of TrendingActivity, and UserPrefs records the playing list key and position. These are shared
 * with other lists, so starting playback here may first clear another row through the play
 * listener or resetPlayingItem.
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
import com.cylelix.shortvideoapp.ui.activity.TrendingActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.TrendingViewHolder> {

    /**
     * Shown while a sound prepares and dismissed in onPrepared; only the most recent dialog is
     * referenced.
     */
    ProgressDialog progressDialog;
    ArrayList<TrendingModel> trendingItems;
    Context context;
    protected OnTrendingItemClickListener itemClickListener;

    /**
     * Called when a tap starts playback while the shared player is playing an item that UserPrefs
     * does not attribute to the trending list; may be null.
     */
    protected OnTrendingPlayListener playListener;

    public interface OnTrendingItemClickListener {
        void onItemClick(TrendingModel trending);
    }

    public interface OnTrendingPlayListener {
        void onPlay(TrendingModel trending,int pos);
    }

    public TrendingAdapter(Context context,ArrayList<TrendingModel> trendingModels, OnTrendingItemClickListener listener, OnTrendingPlayListener playListener) {
        this.trendingItems = trendingModels;
        this.context = context;
        this.itemClickListener = listener;
        this.playListener = playListener;
        // The new Handler uses the current thread's Looper and replaces the shared one, so later
        // removeCallbacks calls only affect runnables posted on it.
        TrendingActivity.progressHandler = new Handler();
    }

    @Override
    public void onBindViewHolder(TrendingAdapter.TrendingViewHolder holder, int position) {
        holder.bind(trendingItems.get(position),position);
    }


    @Override
    public int getItemCount() {
        return trendingItems.size();
    }

    @Override
    public TrendingAdapter.TrendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_trending_add_sound, parent, false);
        return new TrendingAdapter.TrendingViewHolder(view);

    }

    public class TrendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

       TextView titleView,subTitleView;
        ImageView iconView, playIcon,favoriteIcon;
        LinearLayout container;
        FrameLayout frameLayout;

       public CircularSeekBar seekBar;

        public TrendingViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTrendingTitleListItemTrendingAddSound);
            subTitleView = itemView.findViewById(R.id.tvTrendingSubTitleListItemTrendingAddSound);
            iconView = itemView.findViewById(R.id.ivTrendingPicListItemTrendingPicAddSound);
            playIcon = itemView.findViewById(R.id.ivPlayListItemTrendingAddSound);
            favoriteIcon = itemView.findViewById(R.id.ivFavoriteListItem);
            container = itemView.findViewById(R.id.llTrendingTitleListItemTrendingAddSound);
            seekBar = itemView.findViewById(R.id.circularSeekBar);
            frameLayout = itemView.findViewById(R.id.frameLayoutPlayListItem);

        }

        public void bind(TrendingModel trending, int position) {
            titleView.setText(trending.getTitle());
            subTitleView.setText(trending.getSubTitle());
            Glide.with(context)
                    .load(trending.getIcon())
                    .into(iconView);
            trending.getId();

            // Every bind resets the controls from the model, because a recycled holder may still
            // show the previous item's seek bar and icon.
            favoriteIcon.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.GONE);
            // Range and progress come from the model; onPrepared later sets the max to the clip
            // duration in milliseconds.
            seekBar.setMax(trending.getMaxProgress());
            seekBar.setProgress(trending.getSeekProgress());
            if (trending.isIsplaying()) {
                playIcon.setImageResource(R.drawable.ic_play_active);
                seekBar.setVisibility(View.VISIBLE);
            } else {
                playIcon.setImageResource(R.drawable.ic_play_inactive);
                seekBar.setVisibility(View.GONE);
            }

            // Set anew on each bind and captures this item, its position and this holder's seek
            // bar and icon, replacing any earlier listener.
            frameLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // When NetworkUtils reports no connection, only the alternate toast is shown
                    // and the playing flag is left unchanged.
                    if (NetworkUtils.isOnline(context.getApplicationContext())) {
                        // The flag is flipped first and everything below branches on the new
                        // value, so one tap starts playback and the next stops it.
                        trending.setIsplaying(!trending.isIsplaying());
                        if (trending.isIsplaying()) {
                            playIcon.setImageResource(R.drawable.ic_play_active);
                            seekBar.setVisibility(View.VISIBLE);
                            playIcon.setVisibility(View.VISIBLE);
                        } else {
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                        }

                        // The updater from any earlier tap, in any row, is unscheduled from the
                        // shared handler before a new one replaces it.
                        if(TrendingActivity.progressRunnable!=null){
                            TrendingActivity.progressHandler.removeCallbacks(TrendingActivity.progressRunnable);
                        }
                        // While the player plays and has not reached its end, each run copies its
                        // position in milliseconds to this row's seek bar and reposts itself
                        // 100 ms later; otherwise it unschedules itself and stops reposting.
                        TrendingActivity.progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (TrendingActivity.previewPlayer != null && TrendingActivity.previewPlayer.isPlaying() && TrendingActivity.previewPlayer.getCurrentPosition() < TrendingActivity.previewPlayer.getDuration()) {
                                    int mCurrentPosition = TrendingActivity.previewPlayer.getCurrentPosition();
                                    seekBar.setProgress(mCurrentPosition);
                                } else {
                                    TrendingActivity.progressHandler.removeCallbacks(this);
                                    return;
                                }
                                TrendingActivity.progressHandler.postDelayed(this, 100);
                            }
                        };
                        if (trending.isIsplaying()) {
                            try {
                                // When the shared player is already playing, UserPrefs decides who
                                // clears the old item: a new-releases item with a set position, or
                                // an item from any other list key, goes to the play listener; a
                                // trending item is cleared here.
                                if (TrendingActivity.previewPlayer != null && TrendingActivity.previewPlayer.isPlaying()) {
                                    if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(CylelixAppConstants.newReleasesKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                            if (playListener != null) {
                                                playListener.onPlay(trending, position);
                                            }
                                        }
                                    } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(CylelixAppConstants.trendingKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                            // Clears the previously playing trending row's flag
                                            // and refreshes that row; the tapped item's flag stays
                                            // true.
                                            resetPlayingItem();
                                        }
                                    } else {
                                        if (playListener != null) {
                                            playListener.onPlay(trending, position);
                                        }
                                    }
                                } else {
                                    stopPlayback();
                                }
                                // Whichever branch ran, the old player is released here before the
                                // new one is created, so one MediaPlayer is referenced at a time.
                                stopPlayback();
                                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.fetching_sound));
                                TrendingActivity.previewPlayer = new MediaPlayer();
                                TrendingActivity.previewPlayer.setDataSource(trending.getPath());
                                TrendingActivity.previewPlayer.prepareAsync();
                                // On completion the bar is zeroed, the trending item recorded in
                                // UserPrefs is unflagged and refreshed, and the player is
                                // released.
                                TrendingActivity.previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        seekBar.setProgress(0f);
                                        resetPlayingItem();
                                        stopPlayback();
                                    }
                                });
                                TrendingActivity.previewPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        TrendingActivity.progressHandler.removeCallbacks(TrendingActivity.progressRunnable);
                                        trending.setIsplaying(false);
                                        UserPrefs.getInstance().setPlayingList("");
                                        UserPrefs.getInstance().setPlayingItem(-1);
                                        notifyItemChanged(position);
                                        stopPlayback();
                                        ToastHelper.showDefaultToast(context);
                                        return true;
                                    }
                                });
                                // Once prepared, UserPrefs is cleared and then set to the trending
                                // key and this position, the dialog is dismissed, playback starts
                                // and the updater runs once, after which it reposts itself every
                                // 100 ms.
                                TrendingActivity.previewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        seekBar.setProgress(0f);
                                        seekBar.setMax(mp.getDuration());
                                        UserPrefs.clear(context.getApplicationContext());

                                        UserPrefs.getInstance().setPlayingList(CylelixAppConstants.trendingKey);
                                        UserPrefs.getInstance().setPlayingItem(position);
                                        progressDialog.dismiss();
                                        mp.start();
                                        TrendingActivity.progressRunnable.run();
                                        EventLogger.audioPlayStart(context,UserPrefs.getInstance().getUserId(),trending.getId(),trending.getTitle(),trending.getSubTitle(),"cylelix_audio", false);
                                    }
                                });
                            } catch (Exception e) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                trending.setIsplaying(false);
                                notifyItemChanged(position);
                                stopPlayback();
                                ToastHelper.showDefaultToast(context);
                                e.printStackTrace();
                            }
                        } else {
                            // Stop path: the updater is unscheduled, the row's controls are reset,
                            // and UserPrefs gets the empty list key and position -1, which the
                            // start path reads as nothing playing, before the player is released.
                            TrendingActivity.progressHandler.removeCallbacks(TrendingActivity.progressRunnable);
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
                        ToastHelper.showAltToast(context.getApplicationContext());
                    }
                }
            });

            // Taps on the text container go to the item listener, apart from the play frame; a
            // null listener ignores them.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(trending);
                    }
                }
            });

        }

        /**
         * Empty; this holder is never registered as a click listener, since taps go through the
         * listeners set in bind.
         */
        @Override
        public void onClick(View view) {
        }
    }
    /**
     * Resets and releases the shared player and clears the static reference; does nothing without
     * a player. Exceptions are printed, not thrown, and then the reference is kept.
     */
    private void stopPlayback() {
            if (TrendingActivity.previewPlayer != null) {
                try {
                    TrendingActivity.previewPlayer.reset();
                    TrendingActivity.previewPlayer.release();
                    TrendingActivity.previewPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    /**
     * Indexes this adapter's list with the position stored in UserPrefs, so that position must be
     * valid here: -1 makes get throw IndexOutOfBoundsException. It then clears the playing state
     * in UserPrefs and calls notifyItemChanged, so the row rebinds with its flag false.
     */
    public void resetPlayingItem(){
        int item = UserPrefs.getInstance().getPlayingItem();
        TrendingModel model = trendingItems.get(item);
        model.setIsplaying(false);
        UserPrefs.clear(context.getApplicationContext());
        UserPrefs.getInstance().setPlayingList("");
        UserPrefs.getInstance().setPlayingItem(-1);
        notifyItemChanged(item);
    }
}
