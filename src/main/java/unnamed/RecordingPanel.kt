/*
 * Lazily builds one themed RecordingView and forwards recording states and show/hide actions to
 * it, relaying the view's events back out through three replaceable callbacks. Every other method
 * acts through the nullable view, so until createView has run, states, actions, reset and progress
 * updates are silently dropped. Callbacks start as no-ops, so events with no registered listener
 * are ignored.
 */
package unnamed

import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper

/**
 * Firstly call [createView], then [setPhotoState]
 */
class RecordingPanel : RecordingPresenter {

    override fun createView(context: Context): RecordingView {
        // The view is created only once, so later calls return it with the theme of the first
        // context, whatever context they pass.
        if (view == null) {
            view = RecordingView(
                ContextThemeWrapper(context, context.resolveThemeAttributeResId(R.attr.recordingViewTheme))
            )
        }
        return view!!
    }

    private var view: RecordingView? = null
    private var onStateEndCallback: () -> Unit = { }

    override fun setOnRecordingAnimation(callback: () -> Unit) {
        onStateEndCallback = callback
    }

    private var onStateCompletedCallback: () -> Unit = { }

    override fun setOnAnimationFinished(callback: () -> Unit) {
        onStateCompletedCallback = callback
    }

    private var onRecordingChangedCallback: (isRecording: Boolean) -> Unit = { }

    override fun setOnStateChanged(callback: (isRecording: Boolean) -> Unit) {
        onRecordingChangedCallback = callback
    }

    override fun setState(state: RecordingPresenter.RecordingState) {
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

    override fun setPhotoState(state: RecordingPresenter.RecordingAction) {
        when (state) {
            RecordingPresenter.RecordingAction.Idle -> {
                view?.hide()
            }
            RecordingPresenter.RecordingAction.Capturing -> {
                // The state-end callback fires when the view's show sequence signals its end.
                view?.show { onStateEndCallback() }
            }
        }
    }

    override fun reset() {
        view?.dismiss()
    }

    override fun setProgress(progress: Int) {
        view?.setRecordingProgress(progress.toLong())
    }

}
