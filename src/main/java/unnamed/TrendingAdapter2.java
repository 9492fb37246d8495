/*
 * RecyclerView adapter for trending sounds, where each row shows a title, subtitle, picture, play
 * button and circular seek bar. Tapping play flips the row model's playing flag. Turning it on
 * releases any current player, builds a new MediaPlayer for the model's path and starts it once
 * prepared, while a runnable that reposts itself every 100 ms on a shared handler moves the seek
 * bar. The player, handler and runnable are static fields of GetSoundsByGenresActivity. The
 * playing list key and row position live in UserPrefs, which clearPlaying reads to reset the row
 * that was playing.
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
import com.cylelix.shortvideoapp.ui.activity.GetSoundsByGenresActivity;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class TrendingAdapter2 extends RecyclerView.Adapter<TrendingAdapter2.SoundViewHolder>{

    /**
     * Held by reference, not copied; the playing flags set on these models decide how each row is
     * drawn on its next bind.
     */
    ArrayList<TrendingModel> items;
    Context context;
    ProgressDialog progressDialog;
    protected ItemClickListener listener;
    protected ItemPlayListener playListener;

    public TrendingAdapter2(Context context, ArrayList<TrendingModel> values, ItemClickListener listener, ItemPlayListener playListener) {
        this.items = values;
        this.context = context;
        this.listener = listener;
        this.playListener = playListener;
        // Replaces the shared handler with one on the constructing thread's looper; anything
        // already posted to the previous handler stays there.
        GetSoundsByGenresActivity.handler = new Handler();
    }


    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_trending_add_sound, parent, false);
        return new TrendingAdapter2.SoundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position) {
        // The position passed here is captured by the row's click handlers and later stored in
        // UserPrefs as the playing item.
        holder.bind(items.get(position), position);
    }

    private void stopPlayback(){
        // Releases and clears the shared player. With no player it does nothing, and errors from
        // reset or release are printed and ignored, so it can be called repeatedly.
        if(GetSoundsByGenresActivity.mediaPlayer!=null){
            try {
                GetSoundsByGenresActivity.mediaPlayer.reset();
                GetSoundsByGenresActivity.mediaPlayer.release();
                GetSoundsByGenresActivity.mediaPlayer = null;
            }catch(Exception e){e.printStackTrace();}
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once; bind fills them and installs the click handlers for each
     * item.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView title;
        TextView subtitle;
        FrameLayout playButton;
        ImageView picture;
        LinearLayout container;
        ImageView playIcon;
        ImageView favoriteIcon;
        public CircularSeekBar seekBar;

        public SoundViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTrendingTitleListItemTrendingAddSound);
            subtitle = itemView.findViewById(R.id.tvTrendingSubTitleListItemTrendingAddSound);
            picture = itemView.findViewById(R.id.ivTrendingPicListItemTrendingPicAddSound);
            playIcon = itemView.findViewById(R.id.ivPlayListItemTrendingAddSound);
            favoriteIcon = itemView.findViewById(R.id.ivFavoriteListItem);
            container = itemView.findViewById(R.id.llTrendingTitleListItemTrendingAddSound);
            seekBar = itemView.findViewById(R.id.circularSeekBar);
            playButton = itemView.findViewById(R.id.frameLayoutPlayListItem);
        }

        @Override
        public void onClick(View v) {

        }

        private void resetAfterFailure(TrendingModel model) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            model.setIsplaying(false);
            playIcon.setImageResource(R.drawable.ic_play_inactive);
            seekBar.setVisibility(View.GONE);
            stopPlayback();
        }


        public void bind(final TrendingModel model, final int position) {
            title.setText(model.getTitle());
            subtitle.setText(model.getSubTitle());
            Glide.with(context).load(model.getIcon()).into(picture);

            model.getId();
            favoriteIcon.setVisibility(View.INVISIBLE);

            TrendingModel item = model;
            // Rows are recycled, so visibility, seek range, progress and icon are all reset from
            // the model on every bind rather than kept from the previous item.
            seekBar.setVisibility(View.GONE);
            seekBar.setMax(item.getMaxProgress());
            seekBar.setProgress(item.getSeekProgress());
            if(item.isIsplaying()){
                playIcon.setImageResource(R.drawable.ic_play_active);
                seekBar.setVisibility(View.VISIBLE);
            }else{
                playIcon.setImageResource(R.drawable.ic_play_inactive);
            }

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network connection nothing changes except an alternate toast.
                    if (NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                        model.setIsplaying(!model.isIsplaying());
                        if(model.isIsplaying()){
                            playIcon.setImageResource(R.drawable.ic_play_active);
                            seekBar.setVisibility(View.VISIBLE);
                            playIcon.setVisibility(View.VISIBLE);
                        }else {
                            playIcon.setImageResource(R.drawable.ic_play_inactive);
                            playIcon.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                        }

                        // Cancels the previous row's update loop so that only one runnable drives
                        // a seek bar at a time.
                        if(GetSoundsByGenresActivity.updateRunnable != null){
                            GetSoundsByGenresActivity.handler.removeCallbacks(GetSoundsByGenresActivity.updateRunnable);
                        }

                        // Updates the seek bar every 100 ms while the sound is playing
                        GetSoundsByGenresActivity.updateRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The check covers a released player, a paused one and a position
                                // that has reached the duration; in each case the loop ends and a
                                // finished player is left to the completion listener.
                                if(GetSoundsByGenresActivity.mediaPlayer != null && GetSoundsByGenresActivity.mediaPlayer.isPlaying()
                                        && GetSoundsByGenresActivity.mediaPlayer.getCurrentPosition() < GetSoundsByGenresActivity.mediaPlayer.getDuration()) {
                                    int currentPosition = GetSoundsByGenresActivity.mediaPlayer.getCurrentPosition();
                                    model.setSeekProgress(currentPosition);
                                    // A recycled row shows another item now; its own bind reads the model.
                                    if (getAdapterPosition() == position) {
                                        seekBar.setProgress(currentPosition);
                                    }
                                    GetSoundsByGenresActivity.handler.postDelayed(this, 100L);
                                }
                            }
                        };

                        if(model.isIsplaying()) {
                            try{
                                // When another sound is already playing, the current list key
                                // decides what happens. Under the new releases key with a recorded
                                // item, the play listener is told. Under the genres key, the old
                                // row is cleared. Under any other key, the play listener is told.
                                if (GetSoundsByGenresActivity.mediaPlayer != null && GetSoundsByGenresActivity.mediaPlayer.isPlaying()) {
                                    if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.newReleasesKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1 && playListener!=null) {
                                            playListener.onPlayClick(model, position);
                                        }
                                    } else if (UserPrefs.getInstance().getPlayingList().equalsIgnoreCase(AppConstants.genresKey)) {
                                        if (UserPrefs.getInstance().getPlayingItem() != -1) {
                                            clearPlaying();
                                        }
                                    }else{
                                        if (playListener!=null) {
                                            playListener.onPlayClick(model, position);
                                        }
                                    }
                                } else {
                                    stopPlayback();
                                }
                                // Any earlier player is released before a new one is created, so
                                // the shared field holds at most one.
                                stopPlayback();

                                // The dialog stays up until onPrepared or a failure dismisses it.
                                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.fetching_sound));
                                GetSoundsByGenresActivity.mediaPlayer = new MediaPlayer();
                                GetSoundsByGenresActivity.mediaPlayer.setDataSource(model.getPath());
                                // Preparation runs asynchronously; errors thrown while setting the
                                // source, such as for a bad path, land in the catch below.
                                GetSoundsByGenresActivity.mediaPlayer.prepareAsync();


                                GetSoundsByGenresActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        // On completion the seek bar is zeroed, clearPlaying
                                        // resets the row whose position onPrepared stored, and the
                                        // player is released.
                                        seekBar.setProgress(0);
                                        clearPlaying();
                                        stopPlayback();
                                    }
                                });

                                GetSoundsByGenresActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        if (progressDialog == null || !progressDialog.isShowing()) {
                                            return false;
                                        }
                                        resetAfterFailure(model);
                                        ToastHelper.showDefaultToast(context);
                                        return true;
                                    }
                                });

                                GetSoundsByGenresActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer player) {
                                        seekBar.setProgress(0);
                                        // Duration and getCurrentPosition are both in
                                        // milliseconds, so the seek bar's max and progress share a
                                        // unit.
                                        seekBar.setMax(player.getDuration());
                                        model.setMaxProgress(player.getDuration());
                                        UserPrefs.init(context.getApplicationContext());
                                        // Recording the genres key and this position is what lets
                                        // clearPlaying find and reset this row later.
                                        UserPrefs.getInstance().setPlayingList(AppConstants.genresKey);
                                        UserPrefs.getInstance().setPlayingItem(position );
                                        progressDialog.dismiss();
                                        player.start();
                                        // The first tick runs immediately; later ticks come every
                                        // 100 ms from the handler.
                                        GetSoundsByGenresActivity.updateRunnable.run();
                                        EventLogger.audioPlayStart(context, UserPrefs.getInstance().getUserId(), model.getId(), model.getTitle(), model.getSubTitle(), "sample_audio", false);
                                    }
                                });
                            }catch(Exception e){
                                // Any failure while setting up playback shows the default toast.
                                resetAfterFailure(model);
                                ToastHelper.showDefaultToast(context);
                                e.printStackTrace();
                            }
                        }else {
                            //Stop Playback
                            GetSoundsByGenresActivity.handler.removeCallbacks(GetSoundsByGenresActivity.updateRunnable);
                            seekBar.setProgress(0);
                            seekBar.setMax(0);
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

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row taps go to the item listener regardless of playback.
                    if (listener != null) {
                        listener.onItemClick(model);
                    }
                }
            });
        }

    }

    public void clearPlaying(){
        // Requires UserPrefs to hold a valid index into items. With stored item 3, items[3] is
        // marked not playing, the prefs are reset to an empty list and -1, and row 3 is rebound
        // with the inactive icon and hidden seek bar.
        int playingPosition = UserPrefs.getInstance().getPlayingItem();
        items.get(playingPosition).setIsplaying(false);
        UserPrefs.init(context.getApplicationContext());
        UserPrefs.getInstance().setPlayingList("");
        UserPrefs.getInstance().setPlayingItem(-1);
        notifyItemChanged(playingPosition);
    }

    /**
     * Receives the row's model when its text area is tapped.
     */
    public interface ItemClickListener {
        void onItemClick(TrendingModel item);
    }

    /**
     * Receives the model and its position when play is tapped while another sound is still
     * playing, except under the genres key.
     */
    public interface ItemPlayListener {
        void onPlayClick(TrendingModel item, int position);
    }
}
