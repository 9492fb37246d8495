/*
 * One entry of a selectable list: the item and whether it is checked.
 */
package unnamed;

import androidx.annotation.NonNull;

public class CheckableData<T> {
    @NonNull
    private final T data;
    private boolean checked;

    public CheckableData(@NonNull T data) {
        this.data = data;
    }

    @NonNull
    public T getData() {
        return data;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "CheckableData(data=" + data + ", checked=" + checked + ")";
    }
}
