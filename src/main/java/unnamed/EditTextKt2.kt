/*
 * Stops pasting into an EditText by installing an action-mode callback that removes the paste item
 * from the menu each time the menu is prepared.
 */
package unnamed

import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

/**
 * Prohibit pasting into [EditText].
 */
fun EditText.disablePaste() {
    val callback = object : ActionMode.Callback {

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Not used
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Remove the "paste" option
            menu.removeItem(android.R.id.paste)
            return true
        }
    }

    // The insertion callback exists only from API 23, while the selection callback covers selected
    // text on every level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        customInsertionActionModeCallback = callback
    }
    customSelectionActionModeCallback = callback
}
