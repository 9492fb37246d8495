/*
 * Supplies a new MuteMicConfig with its default constructor values on every call; the scope and
 * parameters go unused.
 */
package com.fenriro.sdk.ve.flow

import unnamed.MuteMicConfig as EditorSettings
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultSettingsDef : Function2<Scope, ParametersHolder, EditorSettings> {
    override fun invoke(scope: Scope, params: ParametersHolder): EditorSettings {
        return EditorSettings()
    }
}
