/*
 * Lists NewReleasesModel sounds and plays a preview of the tapped one. It shares one MediaPlayer,
 * Handler and progress Runnable through static fields on AddSoundActivity, so a single player
 * serves every list. A tap on the play area flips the item's flag, stops the current player and
 * prepares a new one from the item's path. Once prepared, the player starts, UserPrefs records
 * this list key and position, and progress is polled every 100 ms. UserPrefs' playing list and
 * playing item record the active row, with "" and -1 meaning none.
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

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.NewReleasesModel;
import com.cylelix.shortvideoapp.ui.activity.AddSoundActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder> {

    Context context;
    protected OnSoundSelectedListener itemListener;
    protected OnPlayListener playListener;
    ProgressDialog progressDialog;
    ArrayList<NewReleasesModel> items;

    public SoundAdapter(Context con, ArrayList<NewReleasesModel> items, final OnSoundSelectedListener listener, final OnPlayListener pListener) {
        this.items = items;
        this.context = con;
        this.itemListener = listener;
        this.playListener = pListener;

        // The shared Handler is replaced on each construction and binds to the current thread's
        // Looper. The adapter must therefore be built on a thread that has one.
        AddSoundActivity.handler = new Handler();
    }

    @Override
    public void onBindViewHolder(final SoundViewHolder holder, final int position) {
        final NewReleasesModel model = items.get(position);

        holder.bind(model, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_trending_add_sound, parent, false);
        return new SoundViewHolder(view);
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleText, subtitleText;
        ImageView iconImage, playImage, favoriteImage;
        LinearLayout rowLayout;
        public CircularSeekBar progressBar;
        FrameLayout playContainer;

        @Override
        public void onClick(View v) {

        }

        public SoundViewHolder(final View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tvTrendingTitleListItemTrendingAddSound);
            subtitleText = itemView.findViewById(R.id.tvTrendingSubTitleListItemTrendingAddSound);
            iconImage = itemView.findViewById(R.id.ivTrendingPicListItemTrendingPicAddSound);
            playImage = itemView.findViewById(R.id.ivPlayListItemTrendingAddSound);
            favoriteImage = itemView.findViewById(R.id.ivFavoriteListItem);
            rowLayout = itemView.findViewById(R.id.llTrendingTitleListItemTrendingAddSound);
            progressBar = itemView.findViewById(R.id.circularSeekBar);
            playContainer = itemView.findViewById(R.id.frameLayoutPlayListItem);
        }

        public void bind(final NewReleasesModel item, final int position) {

            titleText.setText(item.getTitle());
            subtitleText.setText(item.getSubTitle());
            com.bumptech.glide.Glide.with(context).load(item.getIcon()).into(iconImage);

            item.getId();
            favoriteImage.setVisibility(View.INVISIBLE);

            // The ring is reset from the model's stored maximum and seek progress on every bind,
            // so a recycled row shows this item's values. Its visibility then follows isIsplaying.
            progressBar.setVisibility(View.GONE);
            progressBar.setMax(item.getMaxProgress());
            progressBar.setProgress(item.getSeekProgress());

            if (item.isIsplaying()) {
                playImage.setImageResource(R.drawable.ic_play_active);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                playImage.setImageResource(R.drawable.ic_play_inactive);
                progressBar.setVisibility(View.GONE);
            }

            playContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network connection the tap shows ToastHelper's alternate toast and
                    // leaves the playing flag unchanged.
                    if(NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                        // The flag is flipped and the icon and ring are redrawn first, before any
                        // player work, so the row shows the new state while preparation is still
                        // pending.
                        item.setIsplaying(!item.isIsplaying());

                        if (item.isIsplaying()) {
                            playImage.setImageResource(R.drawable.ic_play_active);
                            progressBar.setVisibility(View.VISIBLE);
                            playImage.setVisibility(View.VISIBLE);
                        } else {
                            playImage.setImageResource(R.drawable.ic_play_inactive);
                            playImage.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        // The loop from an earlier tap is removed before the shared reference is
                        // replaced, so at most one progress loop posts to the handler.
                        if (AddSoundActivity.progressRunnable != null) {
                            AddSoundActivity.handler.removeCallbacks(AddSoundActivity.progressRunnable);
                        }

                        AddSoundActivity.progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Each tick moves the ring to the current position and reposts
                                // itself after 100 ms while the player is playing and short of its
                                // duration; otherwise the loop ends and the completion listener
                                // clears the row and releases the player.
                                if (AddSoundActivity.mediaPlayer != null && AddSoundActivity.mediaPlayer.isPlaying() && AddSoundActivity.mediaPlayer.getCurrentPosition() < AddSoundActivity.mediaPlayer.getDuration()) {
                                    int mCurrentPosition = AddSoundActivity.mediaPlayer.getCurrentPosition();
                                    progressBar.setProgress(mCurrentPosition);
                                    AddSoundActivity.handler.postDelayed(this, 100);
                                }
                            }
                        };

                        if (item.isIsplaying()) {
                            try {

                                // When a player is already playing, the outcome depends on the
                                // list recorded in UserPrefs. For this adapter's new-releases key
                                // with an index other than -1, resetPlayback clears that row here.
                                // For any other key, the playListener receives this item and its
                                // position.
                                if (AddSoundActivity.mediaPlayer != null && AddSoundActivity.mediaPlayer.isPlaying()) {
                                    if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.newReleasesKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                            resetPlayback();
                                        }
                                    } else{
                                        if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.trendingKey)) {
                                            if (playListener != null) {
                                                playListener.onPlayRequested(item, position);
                                            }
                                        } else{
                                            if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.favoritesKey)) {
                                                if (playListener != null) {
                                                    playListener.onPlayRequested(item, position);
                                                }
                                            } else {
                                                if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.mySoundsKey)) {
                                                    if (playListener != null) {
                                                        playListener.onPlayRequested(item, position);
                                                    }
                                                } else {
                                                    if (playListener != null) {
                                                        playListener.onPlayRequested(item, position);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    stopPlayback();
                                }

                                // This call runs whichever branch was taken, so the old player is
                                // always released before a new one is created. When the field is
                                // already null, it does nothing.
                                stopPlayback();

                                // The dialog stays on screen until onPrepared or a failure dismisses it.
                                progressDialog = ProgressDialog.show(
                                        context, "", Messages.PleaseWait);

                                AddSoundActivity.mediaPlayer = new MediaPlayer();
                                AddSoundActivity.mediaPlayer.setDataSource(item.getPath());
                                // prepareAsync returns at once, and playback only begins later in
                                // onPrepared.
                                AddSoundActivity.mediaPlayer.prepareAsync();
                                AddSoundActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // On completion the ring returns to zero, resetPlayback
                                        // clears the recorded row, and the player is released.
                                        progressBar.setProgress(0);
                                        resetPlayback();
                                        stopPlayback();
                                    }
                                });
                                AddSoundActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        item.setIsplaying(false);
                                        playImage.setImageResource(R.drawable.ic_play_inactive);
                                        progressBar.setVisibility(View.GONE);
                                        stopPlayback();
                                        ToastHelper.showDefaultToast(context);
                                        return true;
                                    }
                                });
                                AddSoundActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        Toast.makeText(context, context.getResources().getString(R.string.playing), Toast.LENGTH_SHORT).show();
                                        progressBar.setProgress(0);
                                        // The maximum is set to the duration in milliseconds to
                                        // match getCurrentPosition. For example, 15000 of 30000 ms
                                        // fills half the ring.
                                        progressBar.setMax(mp.getDuration());
                                        // UserPrefs is initialized with the application context
                                        // before this list key and position are recorded as the
                                        // active row.
                                        UserPrefs.init(context.getApplicationContext());
                                        UserPrefs.getInstance().setPlayingList(AppConstants.newReleasesKey);
                                        UserPrefs.getInstance().setPlayingItem(position);
                                        progressDialog.dismiss();
                                        mp.start();
                                        // Running the Runnable directly gives the first progress
                                        // update at once and starts the 100 ms repost cycle.
                                        AddSoundActivity.progressRunnable.run();

                                        EventLogger.audioPlayStart(context, UserPrefs.getInstance().getUserId(),
                                                item.getId(), item.getTitle(), item.getSubTitle(), "app_audio", false);
                                    }
                                });

                            } catch (Exception ex) {
                                // Any exception while setting up the player, for example from
                                // setDataSource on a bad path, ends here with the default toast.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                item.setIsplaying(false);
                                playImage.setImageResource(R.drawable.ic_play_inactive);
                                progressBar.setVisibility(View.GONE);
                                ToastHelper.showDefaultToast(context);
                                ex.printStackTrace();
                            }
                        } else {
                            // A tap that stops playback removes the loop, zeroes the ring,
                            // restores the idle icon, and clears the UserPrefs record to "" and -1
                            // before the player is released.
                            AddSoundActivity.handler.removeCallbacks(AddSoundActivity.progressRunnable);
                            progressBar.setProgress(0);
                            progressBar.setMax(0);
                            playImage.setImageResource(R.drawable.ic_play_inactive);
                            playImage.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            UserPrefs.getInstance().setPlayingList("");
                            UserPrefs.getInstance().setPlayingItem(-1);

                            stopPlayback();
                        }
                    } else {
                        ToastHelper.showAltToast(context.getApplicationContext());
                    }
                }
            });

            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap is independent of playback and reports the item only when a
                    // listener was supplied.
                    if (itemListener != null) {
                        itemListener.onSoundSelected(item);
                    }
                }
            });
        }

    }

    /**
     * Clears the playing flag of the row whose index UserPrefs records, resets the record to ""
     * and -1, and redraws that row. It indexes items with the stored value, so that value must be
     * a valid position in this list: -1 would throw IndexOutOfBoundsException.
     */
    public void resetPlayback() {
        int oldItemIndex = UserPrefs.getInstance().getPlayingItem();
        items.get(oldItemIndex).setIsplaying(false);
        UserPrefs.init(context.getApplicationContext());
        UserPrefs.getInstance().setPlayingList("");
        UserPrefs.getInstance().setPlayingItem(-1);
        notifyItemChanged(oldItemIndex);
    }

    /**
     * Resets and releases the shared player and nulls the static field, so later null checks treat
     * playback as stopped. The paused toast appears whenever a player existed. If reset or release
     * throws, the exception is printed and the field stays set.
     */
    private void stopPlayback() {

        if (AddSoundActivity.mediaPlayer != null) {

            try {
                AddSoundActivity.mediaPlayer.reset();
                AddSoundActivity.mediaPlayer.release();
                AddSoundActivity.mediaPlayer = null;
                Toast.makeText(context, context.getResources().getString(R.string.paused), Toast.LENGTH_SHORT).show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public interface OnSoundSelectedListener {
        void onSoundSelected(NewReleasesModel model);
    }

    public interface OnPlayListener {
        void onPlayRequested(NewReleasesModel model, int position);
    }

}
