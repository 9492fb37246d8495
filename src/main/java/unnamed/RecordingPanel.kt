/*
 * Lazily builds one themed RecordingView and forwards recording states and show/hide actions to
 * it, relaying the view's events back out through three replaceable callbacks. Every other method
 * acts through the nullable view, so until getView has run, states, actions, dismiss and progress
 * updates are silently dropped. Callbacks start as no-ops, so events with no registered listener
 * are ignored.
 */
package unnamed

import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper

/**
 * Firstly call [getView], then [onStateChanged]
 */
class RecordingPanel : RecordingPresenter {

    override fun getView(context: Context): RecordingView {
        // The view is created only once, so later calls return it with the theme of the first
        // context, whatever context they pass.
        if (view == null) {
            view = RecordingView(
                ContextThemeWrapper(context, context.resolveStyleRes(com.fenriro.sdk.ve.flow.n.a))
            )
        }
        return view!!
    }

    private var view: RecordingView? = null
    private var onStateEndCallback: () -> Unit = { }

    override fun setOnStateEnd(callback: () -> Unit) {
        onStateEndCallback = callback
    }

    private var onStateCompletedCallback: () -> Unit = { }

    override fun setOnStateCompleted(callback: () -> Unit) {
        onStateCompletedCallback = callback
    }

    private var onRecordingChangedCallback: (isRecording: Boolean) -> Unit = { }

    override fun setOnRecordingChanged(callback: (isRecording: Boolean) -> Unit) {
        onRecordingChangedCallback = callback
    }

    override fun onRecordingStateChanged(state: RecordingPresenter.RecordingState) {
        when (state) {
            is RecordingPresenter.RecordingState.Idle -> {
                view?.hide()
            }
            is RecordingPresenter.RecordingState.Progress -> {
                // Progress of zero or less never starts the view's progress, so an initial
                // zero-progress state leaves the view as it was.
                if (state.progress <= 0) return
                view?.startProgress(
                    progress = state.progress,
                    maxDuration = state.duration,
                    callback = { onStateCompletedCallback() }
                )
            }
            is RecordingPresenter.RecordingState.Finished -> {
                // The boolean the view reports when finishing is passed straight to the
                // recording-changed callback.
                view?.finish { onRecordingChangedCallback(it) }
            }
        }
    }

    override fun onStateChanged(state: RecordingPresenter.RecordingAction) {
        when (state) {
            RecordingPresenter.RecordingAction.Hide -> {
                view?.hide()
            }
            RecordingPresenter.RecordingAction.Show -> {
                // The state-end callback fires when the view's show sequence signals its end.
                view?.show { onStateEndCallback() }
            }
        }
    }

    override fun dismiss() {
        view?.dismiss()
    }

    override fun updateProgress(progress: Long) {
        view?.setRecordingProgress(progress)
    }

}
