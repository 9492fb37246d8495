/*
 * Keeps the list of recording drafts and the current draft in state flows, and saves both to
 * sessions.json in a sessions directory under the given root. Construction loads that file and
 * makes sure at least one draft exists. Every change rewrites the file, storing the current draft
 * as an index into the list. Before insert switches drafts, it removes the draft being left if
 * that draft has no video records, and otherwise gives it its first video's URI.
 */
package unnamed

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Stack

class SessionManager(
    rootStorageDir: File,
    private val uriHelper: FileUriConverter,
    private val draftNameProvider: DraftSummaryFormatter,
    private val cameraSessionHelper: Lazy<MediaStorage>,
    private val editorSessionHelper: Lazy<ExportStorage>
) : ItemRepository
{
    private val sessionsDir = File(rootStorageDir, "sessions").apply {
        mkdirs()
    }

    private val sessionsFile = File(sessionsDir, "sessions.json").apply {
        if (!exists()) createNewFile()
    }

    // Declared before init, so createDraft can read it while the constructor runs. It is still
    // empty then, so the first draft is named against no others.
    private val sessions = MutableStateFlow<List<Draft>>(emptyList())
    // This has no initializer, so init must assign it before saveSessions reads it.
    private val currentDraft: MutableStateFlow<Draft>

    private var cachedEditor: Pair<File, OutputDirectories>? = null

    init {
        val sessionState = readSessionState()

        val available: List<Draft>
        var current: Draft

        // If there are no unfinished sessions, create one
        if (sessionState.available.isEmpty())
        {
            current = createDraft()
            available = listOf(current)
        }
        else
        {
            current = sessionState.available[sessionState.currentIndex]
            available = sessionState.available
        }

        // Set values and store to file if a new draft was created
        sessions.value = available
        currentDraft = MutableStateFlow<Draft>(current)

        if (sessionState.available.isEmpty())
        {
            saveSessions()
        }
    }

    private fun <T> replaceContents(list: MutableList<T>, items: List<T>) {
        list.clear()
        list.addAll(items)
    }

    // JSON-escapes the string without the outer quotes, so that a path can be matched in JSON text
    // as JSONObject wrote it.
    private fun String.quoteString(): String {
        return JSONObject.quote(this).removeSurrounding("\"")
    }

    // The directory is named by the creation time in milliseconds, so 1700 gives sessions/1700.
    // The media URI stays empty until insert records a video.
    private fun createDraft(parent: Draft? = null): Draft {
        val timestamp = System.currentTimeMillis()
        val name = draftNameProvider.format(sessions.value, timestamp)

        val media = Uri.EMPTY
        val dir = File(sessionsDir, timestamp.toString())

        return Draft(name, timestamp, media, dir, parent)
    }

    // An empty or malformed file fails to parse and is passed on as an empty JSON object.
    private fun readSessionState(): DraftList {
        val json = try {
            JSONObject(sessionsFile.readText())
        } catch (e: JSONException) {
            Log.w("SessionManager", e)
            JSONObject()
        }
        return DraftList.fromJson(json)
    }

    private fun firstVideoUri(stack: Stack<EditorSessionState>): Uri {
        return if (stack.empty()) Uri.EMPTY else stack.peek().resources.firstOrNull()?.fileUri ?: Uri.EMPTY
    }

    private fun collectDraftStack(draft: Draft): Stack<EditorSessionState> {
        // Temporarily make the draft current to load its stack, then restore the previous current draft
        val oldCurrent = currentDraft.value
        currentDraft.value = draft
        val stack = cameraSessionHelper.value.getSessionStack()
        currentDraft.value = oldCurrent
        return stack
    }

    private fun isDraftEmpty(stack: Stack<EditorSessionState>): Boolean {
        return if (stack.empty()) true else stack.peek().resources.isEmpty()
    }

    // The index is -1 when the current draft is missing from the list. setLength(0) truncates the
    // file first, so a shorter JSON leaves no stale bytes behind. IOExceptions are only logged.
    private fun saveSessions() {
        try {
            val current = currentDraft.value
            val index = sessions.value.indexOfFirst { it.isSameDraft(current) }
            val json = DraftList.toJson(DraftList(index, sessions.value))

            RandomAccessFile(sessionsFile, "rw").use {
                it.setLength(0)
                FileIo.writeBytes(it, json.toString().toByteArray())
            }
        }
        catch (e: IOException)
        {
            Log.e("SessionManager", "Can not serialize session", e)
        }
    }

    // Sorts by creation time, then names each draft from its own time and the first index entries
    // of the unsorted input.
    private fun assignNames(list: List<Draft>): List<Draft> {
        val sortedList = list.sortedWith(CreatedTimeComparator())
        return sortedList.mapIndexed { index, it ->
            it.copy(name = draftNameProvider.format(list.take(index), it.createdAt))
        }
    }

    override fun insert(draft: Draft) {
        // If current draft is same as draft, then do not change current draft and do not save anything
        if (currentDraft.value.isSameDraft(draft)) return

        // If sessions do not contain draft, return
        if (sessions.value.none { it.isSameDraft(draft) }) return

        val previousDraft = currentDraft.value

        // This must run before currentDraft changes, because it restores whichever draft is
        // current.
        val stack = collectDraftStack(previousDraft)

        // Delete draft if stack is empty, else update draft with video file
        if (isDraftEmpty(stack)) {
            delete(previousDraft)
        } else {
            update(previousDraft.copy(preview = firstVideoUri(stack)))
        }

        // Switch current draft to the matching session and save
        currentDraft.value = sessions.value.first { it.isSameDraft(draft) }
        saveSessions()
    }

    override val itemsFlow: StateFlow<List<Draft>>
        get() = sessions.asStateFlow()

    override fun copy(draft: Draft): Draft {
        // Create a sibling draft of given draft
        val sibling = createDraft(draft)
        // Copy directory
        draft.dir.copyRecursively(sibling.dir)
        // Add copy to list
        sessions.value = sessions.value + sibling
        saveSessions()

        // Inserting the sibling makes it current while the editor file is fetched. Switching back
        // afterwards keeps the sibling, even when it has no video records.
        val previousDraft = currentDraft.value
        insert(sibling)

        // Also copy edit stack and replace directory
        val editorSession = editorSessionHelper.value
        val stackFile = editorSession.requireFile()
        if (isDraftEmpty(collectDraftStack(sibling))) {
            currentDraft.value = sessions.value.firstOrNull { it.isSameDraft(previousDraft) } ?: currentDraft.value
            saveSessions()
        } else {
            insert(previousDraft)
        }

        // The copied stack file still names the original directory, so every escaped occurrence of
        // that path is replaced with the sibling's.
        stackFile.writeText(stackFile.readText().replace(draft.dir.absolutePath.quoteString(), sibling.dir.absolutePath.quoteString()))

        // Read back from the list, because the inserts may have replaced the sibling.
        return sessions.value.first {
            it.isSameDraft(sibling)
        }
    }

    override fun delete(draft: Draft) {
        val current = currentFlow.value
        val newSessions = sessions.value.toMutableList().apply {
            removeAll(SameDraftPredicate(draft))
            // Removing the only draft leaves a fresh one, so the list is never empty.
            if (isEmpty()) add(createDraft())
        }

        // Reassign names in order of creation time
        replaceContents(newSessions, assignNames(newSessions))

        // Keeps the current draft if it survived, otherwise falls back to the last draft.
        currentDraft.value = newSessions.firstOrNull {
            it.isSameDraft(current)
        } ?: newSessions.last()

        sessions.value = newSessions

        saveSessions()

        // Delete after everything is done
        draft.dir.deleteRecursively()
    }


    override fun update(draft: Draft) {
        val newSessions = sessions.value.map {
            if (it.isSameDraft(draft)) draft
            else it
        }

        val current = currentDraft.value
        // Re-resolves the current draft so that it points at the replacement when the current
        // draft itself was updated.
        currentDraft.value = newSessions.firstOrNull {
            it.isSameDraft(current)
        } ?: newSessions.last()

        sessions.value = newSessions

        saveSessions()
    }

    override val currentFlow: StateFlow<Draft>
        get() = currentDraft.asStateFlow()

    // Appends a new draft without making it current or saving.
    override val current: Draft
        get() {
            val draft = createDraft()
            sessions.value = sessions.value + draft
            return draft
        }

    // Only the most recent directory is cached, compared by absolute path.
    override fun getStorageProvider(draft: Draft): OutputDirectories {
        val provider = cachedEditor
        val dir = draft.dir

        // Check if it is the same directory
        if (provider != null && provider.first.absolutePath == dir.absolutePath) {
            return provider.second
        }

        val storage = SessionDirectories(uriHelper, dir)
        cachedEditor = dir to storage
        return storage
    }
}
