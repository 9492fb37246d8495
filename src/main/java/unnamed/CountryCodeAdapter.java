/*
 * Shows a searchable list of countries in a RecyclerView, each row giving a dialing code, a name
 * and a flag image, and reports a tapped row to a registered listener. The full list lives in
 * items and the shown list in filteredItems, and both start as the same list object. The filter
 * from getFilter rebuilds filteredItems from items for a query, and publishResults swaps the
 * result in and redraws the list, so getItemCount and onBindViewHolder always read the current
 * filtered list. setListener has to be called before any row is tapped, because the click handlers
 * call flagListener directly.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> implements Filterable {

    /**
     * Receives the tapped row's tel code and country code; it is set only through setListener.
     */
    CountrySelectListener flagListener;

    private ArrayList<CommonItemBeen> items = new ArrayList<>();
    private ArrayList<CommonItemBeen> filteredItems = new ArrayList<>();
    private Activity activity;

    public CountryCodeAdapter(ArrayList<CommonItemBeen> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        // Both fields point at one list object, so until a filter runs every row of items is
        // shown.
        this.filteredItems = items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                try {
                    String charString = charSequence.toString();
                    // Built locally so the list the UI thread reads changes only in publishResults.
                    ArrayList<CommonItemBeen> filteredItems = new ArrayList<>();

                    // An empty query restores the full list by pointing filteredItems back at
                    // items rather than copying it.
                    if (charString.isEmpty()) {
                        filteredItems = items;
                    } else {
                        // Names starting with the query come first, then names that only contain it
                        for (int i = 0; i <items.size(); i++) {
                            // Both sides are lowercased, so matching ignores case.
                            if(items.get(i).getCountryName().toLowerCase().startsWith(charString.toLowerCase())){
                                CommonItemBeen filterableBean = items.get(i);
                                filteredItems.add(filterableBean);
                            }
                        }
                        // This second pass takes only names that contain the query without
                        // starting with it, so no row is added twice: for "an", a name starting
                        // "An" lands in the first group and one with "an" only inside it lands in
                        // the second.
                        for (int i = 0; i <items.size(); i++) {
                            if(!items.get(i).getCountryName().toLowerCase().startsWith(charString.toLowerCase())&&items.get(i).getCountryName().toLowerCase().
                                    contains(charString.toLowerCase())){
                                CommonItemBeen filterableBean = items.get(i);
                                filteredItems.add(filterableBean);
                            }
                        }

                        // A query that matches nothing shows a toast, and the empty list is still
                        // returned and shown.
                        if (filteredItems.size() <=0){
                            ToastHelper.showToast(activity,"No results found");

                        }

                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();

                    return filterResults;
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list with the filter's list, then redraws every row.
                filteredItems = (ArrayList<CommonItemBeen>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CountryCodeAdapter.CountryViewHolder holder, final int position) {
        try{

        holder.countryCodeView.setText(filteredItems.get(position).getTelCode());
        holder.countryNameView.setText(filteredItems.get(position).getCountryName());
            // The name and the code views both report the same selection, and the flag image gets
            // no click handler.
            holder.countryNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound.
                    flagListener.onCountrySelected(filteredItems.get(position).getTelCode(),filteredItems.get(position).getCountryCode());
                }
            });
            holder.countryCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flagListener.onCountrySelected(filteredItems.get(position).getTelCode(),filteredItems.get(position).getCountryCode());
                }
            });

            // Glide loads the flag path into the row's ImageView, tied to the activity's
            // lifecycle.
            String flagPath = filteredItems.get(position).getCountryFlag();
        ((RequestBuilder) Glide.with(activity).
                load(flagPath).
                centerCrop()).
                into(holder.flagView);
    }catch (Exception e){
        e.printStackTrace();
    }
}

    @NonNull
    @Override
    public CountryCodeAdapter.CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates list_item_country against the parent without attaching it, since RecyclerView
        // attaches rows itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_country,parent,false);
        return new CountryCodeAdapter.CountryViewHolder(view);
    }

    /**
     * Looks up the three row views once per holder, so binding does not search the layout again.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder{
        private TextView countryCodeView, countryNameView;
        private ImageView flagView;
        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            countryCodeView = (TextView) itemView.findViewById(R.id.tv_country_code);
            countryNameView =(TextView)itemView.findViewById(R.id.tv_country_name);
            flagView=(ImageView)itemView.findViewById(R.id.iv_flag);

        }
    }

    public void setListener(CountrySelectListener listener){
        this.flagListener =listener;
    }
}
