/*
 * The "normal" export scenario: the export writes into exportDir, and clearing the session drops
 * the session files the export left there (export_meta-*), keeping the exported media.
 */
package unnamed

import android.net.Uri
import java.io.File

internal class NormalExportScenario(private val exportDir: Uri) : Callback {
    override fun clearSession() {
        val dir = exportDir.path?.let(::File) ?: return
        dir.listFiles { file -> file.name.startsWith("export_meta-") }?.forEach { it.delete() }
    }
}
