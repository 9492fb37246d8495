/*
 * Callback that receives a path and a name through onEntry.
 */
package unnamed;

public interface EntryCallback {

    void onEntry(String path, String name);
}
