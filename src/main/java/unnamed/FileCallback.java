/*
 * Callback that receives a finished file, its name and an integer status.
 */
package unnamed;

import java.io.File;

public interface FileCallback {
    void onFileCompleted(File file, String filename, int status);
}
