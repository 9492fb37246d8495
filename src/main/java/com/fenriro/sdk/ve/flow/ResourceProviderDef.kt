/*
 * Supplies the MusicDataExtractor as a MusicDataExtractorImpl, whose single constructor argument
 * is resolved from the scope by its parameter type.
 */
package com.fenriro.sdk.ve.flow

import unnamed.MusicDataExtractor
import unnamed.MusicDataExtractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ResourceProviderDef : Function2<Scope, ParametersHolder, MusicDataExtractor> {
    override fun invoke(scope: Scope, params: ParametersHolder): MusicDataExtractor {
        return MusicDataExtractorImpl(scope.get())
    }
}
