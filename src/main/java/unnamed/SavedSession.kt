/*
 * Holds a stack of editor session states and a flag that forces restoring it.
 */
package unnamed

import java.util.Stack

class SavedSession(val session: Stack<EditorSessionState>, val forceRestore: Boolean)
