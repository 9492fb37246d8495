/*
 * Hosts a cover-image editor whose view model is shared with the activity. On view creation it
 * gives the view model the surface holder, and a seek bar sets a playback rate from 0 to 1.
 * Pressing done disables the button, asks the view model to apply the photo and starts observing
 * coverState. Those state events show the wait dialog, re-enable done, show an error toast or pass
 * the resulting uri to the callback found in onAttach. tryDismissCover lets the host reset the
 * state while it is still Empty, and the view model is released when the view is destroyed.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.view.children
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.widget.WaitDialogView
import com.fenriro.sdk.veui.ui.StatusListener

class CoverEditFragment : WindowInsetsFragment(), StatusListener {

    /**
     * Set in onAttach from the parent fragment or the host context, and null when neither
     * implements CoverActionCallback, so every use goes through ?.
     */
    private var callback: CoverActionCallback? = null

    @get:LayoutRes
    override val layoutResId: Int = R.layout.fragment_cover_image

    /**
     * Returns the children of the parent view except the surface and the wait dialog, so only the
     * controls are offered for insets.
     */
    override val insetsView: Sequence<View>
        get() = requireView().findViewById<ViewGroup>(R.id.coverImageParentView).children.filter { child: View ->
            child != view?.findViewById<View>(R.id.coverImageSurfaceView) &&
                child != view?.findViewById<View>(R.id.coverImageWaitDialog)
        }

    /**
     * Returns true only while the latest coverState content is Empty: it resets the view model and
     * stops observing. In every other state, including no value yet, it returns false and changes
     * nothing.
     */
    fun tryDismissCover(): Boolean =
        if (viewModel.coverState.value?.content == ExtractionResult.Empty) {
            viewModel.resetState()
            // Removing the observer keeps a state emitted after the reset from reaching this
            // fragment.
            viewModel.coverState.removeObserver(stateObserver)
            true
        } else {
            false
        }

    // The view model is shared with the hosting activity
    private val viewModel: CoverImageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // LazyThreadSafetyMode.NONE skips locking; the value is read only from lifecycle and click
        // callbacks on the main thread.
        fragmentViewModel(
            null,
            null,
            { ViewModelHolder.create(requireActivity(), requireActivity()) },
            CoverImageViewModel::class,
            null
        )
    }

    /**
     * Lazy, so observe and removeObserver receive the same Observer instance; a fresh lambda each
     * time could never be removed.
     */
    private val stateObserver: Observer<ConsumableValue<ExtractionResult>> by lazy(LazyThreadSafetyMode.NONE) {
        Observer { consumableEvent: ConsumableValue<ExtractionResult> ->
            when (val event: ExtractionResult = consumableEvent.consume() ?: return@Observer) {

                is ExtractionResult.Success -> callback?.onUriReady(event.uri)

                is ExtractionResult.Empty -> {
                    // Empty shows the progress text in the wait dialog and disables done through
                    // setLoading.
                    showMessage(R.string.cover_image_progress)
                    setLoading(true)
                }

                is ExtractionResult.Loading -> {
                    // Loading re-enables done and hides the wait dialog; setLoading(false) would
                    // also enable the button.
                    requireView().findViewById<TextView>(R.id.coverImageDoneView).isEnabled = true
                    setLoading(false)
                }

                is ExtractionResult.Idle -> {
                    requireView().findViewById<TextView>(R.id.coverImageDoneView).isEnabled = true
                    setLoading(false)
                    // context?. skips the toast when the fragment is already detached.
                    context?.showToastText(getString(R.string.err_cover_image))
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment wins over the host context: when a fragment nested in an
        // implementing parent is attached, the activity is never checked.
        callback = when {
            parentFragment is CoverActionCallback -> parentFragment as CoverActionCallback
            this.context is CoverActionCallback -> this.context as CoverActionCallback

            // Log.wtf only reports; it does not throw, and the callback is left null.
            this.context == null       -> {
                Log.wtf(
                    this@CoverEditFragment.javaClass.simpleName,
                    "Fragment not attached to host"
                )
                null
            }

            else                  -> {
                Log.wtf(
                    this@CoverEditFragment.javaClass.simpleName,
                    "Can not get ${CoverActionCallback::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with attachSurface in onViewCreated, so the view model's work follows the view's
        // lifetime rather than the fragment's.
        viewModel.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.attachSurface(
            requireView().findViewById<SurfaceView>(R.id.coverImageSurfaceView).holder
        )
        bindCoverButtons()
    }

    private fun bindCoverButtons() {
        // Done disables itself at once, so another tap cannot apply the photo twice before a state
        // arrives. The observer is bound to viewLifecycleOwner, so it is dropped when the view is
        // destroyed.
        requireView().findViewById<View>(R.id.coverImageDoneView).setOnDebouncedClicked {
            requireView().findViewById<TextView>(R.id.coverImageDoneView).isEnabled = false
            viewModel.applyExternalPhoto()
            viewModel.coverState.observe(viewLifecycleOwner, stateObserver)
        }

        requireView().findViewById<View>(R.id.coverImageCancelView).setOnDebouncedClicked {
            callback?.onComplete()
        }

        requireView().findViewById<AppCompatSeekBar>(R.id.coverImageSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser is ignored, so progress set from code also changes the playback
                    // rate.
                    viewModel.setPlaybackRate(calculateProgress(progress))
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            })
    }

    /**
     * Divides progress by the seek bar's max: 25 of a max of 100 gives 0.25. A max of 0 gives
     * Infinity, or NaN when progress is also 0.
     */
    private fun calculateProgress(progress: Int): Double {
        val maxSeekBar: Int = requireView().findViewById<AppCompatSeekBar>(R.id.coverImageSeekBar).max
        return progress.toDouble() / maxSeekBar
    }

    override fun setLoading(isLoading: Boolean) {
        requireView().findViewById<TextView>(R.id.coverImageDoneView).isEnabled = !isLoading
        // GONE rather than INVISIBLE, so the hidden dialog takes no layout space.
        requireView().findViewById<View>(R.id.coverImageWaitDialog).visibility =
            if (isLoading) View.VISIBLE else View.GONE
    }

    override fun showMessage(@StringRes messageRes: Int) {
        // Writes text to the same view that setLoading shows and hides, so the text is set even
        // while the dialog is hidden.
        requireView().findViewById<WaitDialogView>(R.id.coverImageWaitDialog).setText(messageRes)
    }

    companion object {
        fun newInstance(): CoverEditFragment {
            return CoverEditFragment()
        }
    }
}
