/*
 * Supplies the active, selected and pending pages; selected pages form a set.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public interface PageProvider {
    List<Page> getActivePages();

    Set<Page> getSelectedPages();

    List<Page> getPendingPages();
}
