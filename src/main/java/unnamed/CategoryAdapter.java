/*
 * Shows selectable categories as cards with a name and an image. A tap reports the bound item to
 * an optional listener. Selection is read from each item's isSelected() at bind time: a selected
 * card gets a pink background, a tick icon and white text, an unselected one gets a white
 * background, the item image and grey text. The adapter only reads the selection flag and never
 * changes it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {


	ArrayList<CommonItemBeen> items ;
	Context context;
	/**
	 * May be null; clicks are then ignored.
	 */
	protected OnCategoryClickListener listener;
	public interface OnCategoryClickListener {
		public  void onItemClick(CommonItemBeen categoryBeen);
	}

	public CategoryAdapter(Context context, ArrayList<CommonItemBeen> items, OnCategoryClickListener listener){
		this.items = items;
		this.context = context;
		this.listener=listener;
	}


	@Override
	public void onBindViewHolder(CategoryViewHolder categoryViewHolder, final int i) {

		// All per-row work is in bind, so the holder keeps the item that its own click handler
		// reports.
		categoryViewHolder.bind(items.get(i));

	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_interests, viewGroup, false);

		return new CategoryViewHolder(itemView);
	}

	@Override
	public int getItemCount() {

		return items.size();
	}


	public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		public TextView nameView;
		public RelativeLayout container;
		ImageView imageView;
		CommonItemBeen item;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			// The whole card is the click target, handled by onClick below.
			itemView.setOnClickListener(this);

			nameView = (TextView)itemView.findViewById(R.id.textView);
			container = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
			imageView= itemView.findViewById(R.id.iv_category_img);

			CardView mCardView = (CardView) itemView.findViewById(R.id.card_view);

		}

		public void bind(CommonItemBeen i) {
			// Stored so onClick reports the item currently shown, even after the holder is
			// recycled for another row.
			item=i;
			nameView.setText(item.getItemName());

			Glide.with(context).load(i.getItemImage()).into(imageView);

			// Both branches set the container background and text colour so a recycled holder does
			// not keep the previous row's look.
			if (i.isSelected()) {
				container.setBackgroundResource(R.color.login_pink);

				Glide.with(context).load(R.drawable.ic_tickmark_white).into(imageView);


				imageView.setBackgroundResource(R.drawable.ic_tickmark_white);
				nameView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				container.setBackgroundResource(R.color.white);

				Glide.with(context).load(i.getItemImage()).into(imageView);
				imageView.setBackgroundResource(0);

				nameView.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
			}


		}


		@Override
		public void onClick(View view) {

			if (listener!=null) {
				// Passes the bound item itself, so the listener can read or change its fields
				// directly.
				listener.onItemClick(item);
			}
		}
	}


}
