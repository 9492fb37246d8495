/*
 * Creates the ItemRepository as a SessionManager rooted at the application's internal files
 * directory. The converter and formatter are resolved at once, while MediaStorage and
 * ExportStorage are wrapped in lazies and passed along unresolved.
 */
package com.fenriro.sdk.ve.flow

import android.app.Application
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED
import kotlin.jvm.internal.Lambda
import unnamed.DraftSummaryFormatter
import unnamed.MediaStorage
import unnamed.ExportStorage
import unnamed.FileUriConverter
import unnamed.ItemRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.SessionManager

internal object FileStorageSingleDefinition : Lambda<ItemRepository>(2),
    Function2<Scope, ParametersHolder, ItemRepository> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ItemRepository {
        val path = scope.get<Application>().applicationContext.filesDir
        val fileUriConverter = scope.get<FileUriConverter>()
        val summaryFormatter = scope.get<DraftSummaryFormatter>()
        // These lookups run only on first access to the lazy values, not while this definition
        // executes, and SYNCHRONIZED makes concurrent first accesses resolve only once.
        val editor = lazy(SYNCHRONIZED) { scope.get<MediaStorage>() }
        val export = lazy(SYNCHRONIZED) { scope.get<ExportStorage>() }
        return SessionManager(path, fileUriConverter, summaryFormatter, editor, export)
    }
}
