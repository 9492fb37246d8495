/*
 * Supplies a fresh EditorStateImpl as the EditorState on each invocation, using neither the scope
 * nor the parameters.
 */
package com.fenriro.sdk.ve.flow

import unnamed.EditorState
import unnamed.EditorStateImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultStateDef : Function2<Scope, ParametersHolder, EditorState> {
    override fun invoke(scope: Scope, params: ParametersHolder): EditorState {
        return EditorStateImpl()
    }
}
