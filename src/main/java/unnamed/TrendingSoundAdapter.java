/*
 * Binds a list of sound items into rows with a title, subtitle, thumbnail, favorite toggle and a
 * play button with a circular progress ring. Playback uses one MediaPlayer held in the static
 * AddSoundActivity.mediaPlayer field, shared by every row, and the SessionManager singleton
 * records which list key and row index are playing. A play click flips the item's playing flag,
 * releases any existing player, prepares the item's path asynchronously behind a loading dialog,
 * then starts playback and a handler loop that moves the ring every 100 ms. Completion or a second
 * click clears the session state and releases the player again.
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
import com.cylelix.shortvideoapp.model.FavoritesModel;
import com.cylelix.shortvideoapp.ui.activity.AddSoundActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class TrendingSoundAdapter extends RecyclerView.Adapter<TrendingSoundAdapter.SoundViewHolder> {

    /**
     * Each listener is null-checked before use, so passing null disables that callback.
     */
    protected FavoriteListener favoriteListener;
    protected PlayListener playListener;
    protected SelectListener selectListener;
    /**
     * Indexes stored in SessionManager point into this list, so reordering or removing entries
     * while a sound plays makes resetPlayingItem touch a different row.
     */
    ArrayList<FavoritesModel> items;
    Context context;
    ProgressDialog loadingDialog;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper; the
     * ticks it runs update views, which needs the main thread.
     */
    Handler handler;
    /**
     * One runnable shared by all rows; each play click removes the previous one before replacing
     * it, so only the latest row's ring is driven.
     */
    private Runnable progressUpdater;

    public TrendingSoundAdapter(Context context,
                                ArrayList<FavoritesModel> items,
                                FavoriteListener favoriteListener,
                                PlayListener playListener,
                                SelectListener selectListener) {
        this.items = items;
        this.context = context;
        this.favoriteListener = favoriteListener;
        this.playListener = playListener;
        this.selectListener = selectListener;
        handler = new Handler();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position) {
        FavoritesModel item = items.get(position);
        holder.bind(item, position);
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches the
        // row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_trending_add_sound, parent, false);
        return new SoundViewHolder(view);
    }

    /**
     * Reads the stored playing index, clears that item's flag, wipes the session, sets list to
     * empty and index to -1, then redraws the row. The stored index must be valid for items: with
     * -1, items.get throws IndexOutOfBoundsException, which is why the click handler checks
     * getPlayingItem() != -1 first.
     */
    public void resetPlayingItem() {
        int playingItem = UserPrefs.getInstance().getPlayingItem();
        items.get(playingItem).setIsplaying(false);
        UserPrefs.clearPlaying(context.getApplicationContext());
        UserPrefs.getInstance().setPlayingList("");
        UserPrefs.getInstance().setPlayingItem(-1);
        // Rebinding runs bind, which hides the progress ring for that row.
        notifyItemChanged(playingItem);
    }

    /**
     * Resets and releases the shared player and nulls the field so later null checks see no
     * player; any exception is printed and swallowed.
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
     * Holds the row's views; clicks are handled by listeners installed on each bind.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText, subtitleText;
        ImageView thumbnail, favoriteIcon, playIcon;
        LinearLayout titleContainer;
        FrameLayout playButton;
        public CircularSeekBar progressBar;

        public SoundViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTrendingTitleListItemTrendingAddSound);
            subtitleText = itemView.findViewById(R.id.tvTrendingSubTitleListItemTrendingAddSound);
            thumbnail = itemView.findViewById(R.id.ivTrendingPicListItemTrendingPicAddSound);
            favoriteIcon = itemView.findViewById(R.id.ivFavoriteListItem);
            titleContainer = itemView.findViewById(R.id.llTrendingTitleListItemTrendingAddSound);
            playIcon = itemView.findViewById(R.id.ivPlayListItemTrendingAddSound);
            progressBar = itemView.findViewById(R.id.circularSeekBar);
            playButton = itemView.findViewById(R.id.frameLayoutPlayListItem);
        }


        /**
         * Listeners are rebuilt on every bind and capture this item and position. If the list
         * shifts without a rebind, the old position is what reaches SessionManager and
         * selectListener.
         */
        public void bind(FavoritesModel item, int position) {
            titleText.setText(item.getTitle());
            subtitleText.setText(item.getSubTitle());
            Glide.with(context)
                    .load(item.getIcon())
                    .into(thumbnail);

            item.getId();
            favoriteIcon.setImageResource(
                    item.isFavorite() ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_inactive
            );

            // The ring starts hidden on every bind, including a rebind of the playing row, and
            // shows again only after a play click.
            progressBar.setVisibility(View.GONE);
            playIcon.setImageResource(item.isIsplaying() ? R.drawable.ic_play_active : R.drawable.ic_play_inactive);
            progressBar.setMax(item.getMaxProgress());
            progressBar.setProgress(item.getSeekProgress());

            // Flips the favorite flag and icon locally, then reports the item through playListener
            // rather than favoriteListener.
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setFavorite(!item.isFavorite());
                    favoriteIcon.setImageResource(
                            item.isFavorite() ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_inactive
                    );
                    if (playListener != null) {
                        playListener.onPlayRequested(item);
                    }
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network nothing changes; only the alternate toast is shown.
                    if (NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                        // The new flag value picks the branch below: true starts playback, false
                        // tears it down.
                        item.setIsplaying(!item.isIsplaying());

                        if (item.isIsplaying()) {

                            playIcon.setImageResource(R.drawable.ic_play_active);
                            progressBar.setVisibility(View.VISIBLE);
                            playIcon.setVisibility(View.VISIBLE);
                        } else {
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        // Cancels the pending tick of the earlier runnable before it is replaced,
                        // so the old loop stops posting.
                        if (progressUpdater != null) {
                            handler.removeCallbacks(progressUpdater);
                        }

                        // While the shared player is playing and short of its duration, each tick
                        // copies the position in ms into the ring, whose max onPrepared sets to
                        // the duration, and reposts itself; otherwise the loop ends and the
                        // completion listener releases the player. Example: at 2,350 ms of a
                        // 30,000 ms clip the ring is about 7.8% full.
                        progressUpdater = new Runnable() {
                            @Override
                            public void run() {
                                if (AddSoundActivity.mediaPlayer != null &&
                                        AddSoundActivity.mediaPlayer.isPlaying() &&
                                        AddSoundActivity.mediaPlayer.getCurrentPosition() < AddSoundActivity.mediaPlayer.getDuration()) {
                                    int currentPosition = AddSoundActivity.mediaPlayer.getCurrentPosition();
                                    progressBar.setProgress(currentPosition);
                                    handler.postDelayed(this, 100);
                                }
                            }
                        };


                        if (item.isIsplaying()) {
                            try {
                                // When a sound is already playing, the stored list key decides
                                // what happens to it: the favorites key resets that row here,
                                // while new releases, trending and my sounds notify selectListener
                                // only if an index is stored, and any other key notifies it
                                // unconditionally.
                                if (AddSoundActivity.mediaPlayer != null && AddSoundActivity.mediaPlayer.isPlaying()) {
                                    if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.newReleasesKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                            if (selectListener != null)
                                                selectListener.onItemSelected(item, position);
                                        }
                                    } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.favoritesKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                            resetPlayingItem();
                                        }
                                    } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.trendingKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                            if (selectListener != null)
                                                selectListener.onItemSelected(item, position);
                                        }
                                    } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.mySoundsKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                            if (selectListener != null)
                                                selectListener.onItemSelected(item, position);
                                        }
                                    } else {
                                        if (selectListener != null)
                                            selectListener.onItemSelected(item, position);
                                    }
                                } else {
                                    stopPlayer();
                                }
                                // Whatever branch ran above, the old player is released here
                                // before a new one is built, so at most one MediaPlayer is held.
                                stopPlayer();
                                // The dialog stays up until onPrepared dismisses it, or until a
                                // preparation error or an exception below closes it.
                                loadingDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.fetching_sound));

                                AddSoundActivity.mediaPlayer = new MediaPlayer();
                                AddSoundActivity.mediaPlayer.setDataSource(item.getPath());
                                // Preparation is asynchronous, so the listeners registered next
                                // are in place before its callback is handled on this thread.
                                AddSoundActivity.mediaPlayer.prepareAsync();
                                AddSoundActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        item.setIsplaying(false);
                                        playIcon.setImageResource(R.drawable.ic_play_inactive);
                                        progressBar.setVisibility(View.GONE);
                                        return true;
                                    }
                                });
                                AddSoundActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Zeroes the ring, clears the flag and session through the
                                        // stored index, then releases the player.
                                        progressBar.setProgress(0);
                                        resetPlayingItem();
                                        stopPlayer();
                                    }
                                });

                                AddSoundActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Sets the ring range to the clip duration in ms, records
                                        // this row's position under the favorites key, dismisses
                                        // the dialog, starts playback, then runs the first tick
                                        // directly; later ticks arrive through postDelayed.
                                        progressBar.setProgress(0);
                                        progressBar.setMax(mp.getDuration());
                                        UserPrefs.clearPlaying(context.getApplicationContext());
                                        UserPrefs.getInstance().setPlayingList(AppConstants.favoritesKey);
                                        UserPrefs.getInstance().setPlayingItem(position);
                                        loadingDialog.dismiss();
                                        mp.start();
                                        progressUpdater.run();

                                        // Logs the play start with the user id and the item's id,
                                        // title and subtitle.
                                        EventLogger.audioPlayStart(context, UserPrefs.getInstance().getUserId(), item.getId(), item.getTitle(), item.getSubTitle(), "sample_audio", false);
                                    }
                                });
                            } catch (Exception e) {
                                // Any exception from building, sourcing or preparing the player
                                // lands here and shows the default toast.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                item.setIsplaying(false);
                                playIcon.setImageResource(R.drawable.ic_play_inactive);
                                progressBar.setVisibility(View.GONE);
                                ToastHelper.showDefaultToast(context);
                                e.printStackTrace();
                            }
                        } else {
                            // Stop path: cancels the tick loop, empties and hides the ring,
                            // restores the inactive icon, clears the stored list and index, then
                            // releases the player. Unlike resetPlayingItem, it does not call
                            // clearSession.
                            handler.removeCallbacks(progressUpdater);
                            progressBar.setProgress(0);
                            progressBar.setMax(0);
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);


                            UserPrefs.getInstance().setPlayingList("");
                            UserPrefs.getInstance().setPlayingItem(-1);
                            stopPlayer();
                        }
                    } else {
                        ToastHelper.showAltToast(context.getApplicationContext());
                    }
                }
            });
            // Tapping the title area reports the item through favoriteListener.
            titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (favoriteListener != null) {
                        favoriteListener.onFavoriteClicked(item);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Handled in bind()
        }
    }

    /**
     * Fired when the row's title area is tapped.
     */
    public interface FavoriteListener {
        void onFavoriteClicked(FavoritesModel item);
    }

    /**
     * Fired after the favorite icon has been toggled, with the updated item.
     */
    public interface PlayListener {
        void onPlayRequested(FavoritesModel item);
    }

    /**
     * Receives the tapped item and its bound position when a sound was already playing and the
     * stored list key calls for it.
     */
    public interface SelectListener {
        void onItemSelected(FavoritesModel item, int pos);
    }

}
