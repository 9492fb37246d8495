/*
 * Lists content languages, one row each with the language's name and its name in its own script,
 * and reports a tapped row to the listener. A selected row takes the highlight colour, the others
 * stay white, the same way CategoryAdapter marks chosen interests.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;

import java.util.ArrayList;

/**
 * Selection lives in each CommonItemBeen through isSelected, so the adapter keeps no selection
 * state of its own. The list is held as passed in.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

	ArrayList<CommonItemBeen> items;
	Context context;
	/**
	 * When listener is null, taps on rows are ignored.
	 */
	protected OnLanguageClickListener listener;

	public interface OnLanguageClickListener {
		public void onItemClicked(CommonItemBeen commonItemBeen);
	}

	public LanguageAdapter(Context context, ArrayList<CommonItemBeen> items, OnLanguageClickListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(LanguageViewHolder holder, final int i) {
		holder.bind(items.get(i));
	}

	@Override
	public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_language, viewGroup, false);
		return new LanguageViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * It is an inner class so that bind can reach the adapter's context and onClick its listener.
	 */
	public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView nameView, regionalNameView;
		RelativeLayout container;
		/**
		 * The model bound last, which onClick reports without looking up an adapter position.
		 */
		CommonItemBeen item;

		public LanguageViewHolder(View itemView) {
			super(itemView);
			// The click handler is set once when the holder is created, not on every bind.
			itemView.setOnClickListener(this);
			nameView = (TextView) itemView.findViewById(R.id.tv_language_name);
			regionalNameView = (TextView) itemView.findViewById(R.id.tv_regional_name);
			container = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
		}

		public void bind(CommonItemBeen i) {
			item = i;
			nameView.setText(i.getItemName());
			regionalNameView.setText(i.getItemTxtName());
			// Both branches set the background and both text colours. Holders are recycled, so
			// without this a row reused from a selected item would keep its highlight.
			if (i.isSelected()) {
				container.setBackgroundResource(R.color.login_pink);
				nameView.setTextColor(context.getResources().getColor(R.color.white));
				regionalNameView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				container.setBackgroundResource(R.color.white);
				nameView.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
				regionalNameView.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
			}
		}

		@Override
		public void onClick(View view) {
			if (listener != null) {
				listener.onItemClicked(item);
			}
		}
	}
}
