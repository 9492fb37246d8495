/*
 * Library internal of transport-backend-cct (the value class behind DataRequestSpec.create), written from
 * DataRequestSpec: holds the list of request items it was made with; equal when the items are.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

final class ListDataRequestSpec extends DataRequestSpec {
    private final List<RequestItem> items;

    ListDataRequestSpec(List<RequestItem> items) {
        if (items == null) {
            throw new NullPointerException("Null logRequests");
        }
        this.items = items;
    }

    @NonNull
    @Override
    public List<RequestItem> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataRequestSpec && items.equals(((DataRequestSpec) o).getItems());
    }

    @Override
    public int hashCode() {
        return items.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "BatchedLogRequest{logRequests=" + items + "}";
    }
}
