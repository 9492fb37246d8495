/*
 * RecyclerView adapter that shows genres as a title with a Glide-loaded icon and reports taps to a
 * listener. Rows are inflated from list_item_genres_add_sound. Each view holder keeps the genre it
 * last bound, so its click handler reports the row currently shown rather than the one it was
 * created for.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.GenresModel;

import java.util.ArrayList;

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenreViewHolder> {

    /**
     * Held by reference, not copied, so whoever changes this list must also call the adapter's
     * notify methods.
     */
    ArrayList<GenresModel> genres;
    Context context;
    protected GenresAdapter.OnGenreClickListener listener;


    public interface OnGenreClickListener {
        void onGenreClick(GenresModel genre);
    }

    public GenresAdapter(Context context,ArrayList<GenresModel> genresModels, GenresAdapter.OnGenreClickListener listener) {
        this.genres = genresModels;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(GenresAdapter.GenreViewHolder holder, int position) {
        GenresModel model = genres.get(position);
        holder.bind(model);
    }

    @Override
      public GenresAdapter.GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params come from it.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_genres_add_sound, parent, false);
        return new GenresAdapter.GenreViewHolder(view);
    }

    @Override
    public int getItemCount() {
         return genres.size();
   }

    public class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView iconView;
        GenresModel genre;

        public GenreViewHolder(View itemView) {
            super(itemView);

            // The holder itself handles taps on the whole row.
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.tvGenresTitleListItemGenresAddSound);
            iconView = itemView.findViewById(R.id.ivGenresPicListItemGenresAddSound);
        }

        public void bind(GenresModel genre) {
            // Stored so that onClick reports this row's current genre even after the holder has
            // been recycled and rebound.
            this.genre = genre;
            titleView.setText(genre.getGenreTitle());
            Glide.with(context).
                    load(genre.getGenreIcon())
                    .into(iconView);
            genre.getGenreId();
        }

        @Override
        public void onClick(View view) {

            // A null listener means taps are ignored.
            if (listener != null) {
                listener.onGenreClick(genre);
            }
        }
    }
}
