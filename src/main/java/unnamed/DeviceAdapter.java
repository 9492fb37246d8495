/*
 * Lists the devices the account is signed in on, one row each with the device's model and its last
 * sign-in time; the device in hand is marked as the current one. A tap hands the row's item to the
 * callback.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    private final Activity activity;
    /**
     * Held by reference and may be null; position lookups in bind and click read this same list,
     * so it must change only alongside a notify call.
     */
    private final List<CommonItemBeen> devices;
    /**
     * May be null, in which case taps on rows do nothing.
     */
    private final Callback callback;

    public interface Callback {
        void onItemClick(CommonItemBeen item);
    }

    public DeviceAdapter(Activity activity, List<CommonItemBeen> devices, Callback callback) {
        this.activity = activity;
        this.devices = devices;
        this.callback = callback;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        CommonItemBeen device = devices.get(position);
        holder.nameView.setText(device.getItemName());
        holder.timeView.setText(device.getDateTime());
        // Set in both directions because holders are recycled: a row reused from the current
        // device would otherwise keep its marker. GONE also frees the marker's space on other
        // rows.
        holder.currentView.setVisibility(device.isCurrentDevice() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder and onClick are never reached with
        // it.
        return devices == null ? 0 : devices.size();
    }

    /**
     * Non-static so that onClick can reach the adapter's callback and devices.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final TextView timeView;
        final TextView currentView;

        DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_device_name);
            timeView = itemView.findViewById(R.id.tv_device_last_login);
            currentView = itemView.findViewById(R.id.tv_current_device);
            // One listener per holder, set once at creation; the row is looked up at tap time, so
            // a recycled holder reports the row it now shows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION occurs while the row is being removed or the adapter is notified of a
            // change; guarding it keeps devices.get from receiving -1.
            if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                callback.onItemClick(devices.get(getAdapterPosition()));
            }
        }
    }
}
