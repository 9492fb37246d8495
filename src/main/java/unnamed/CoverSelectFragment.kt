/*
 * Runs a cover-picking screen in which the user either scrubs video frames in a thumbnail picker
 * or imports a gallery image, then applies the choice through the shared view model. Taps and
 * picker callbacks go to the view model, and LiveData observers push its photo URI, player meta
 * and frame bitmaps back into the views. Tapping done starts observing coverState, and the
 * extraction result then drives the loading indicator, error toasts or the host callback.
 * handleBack, called by the host, tells whether back was consumed by cancelling an extraction.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.widget.WaitDialogView
import com.fenriro.sdk.veui.ui.StatusListener
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class CoverSelectFragment : BaseFragment(), StatusListener {

    override val layoutResId: Int = R.layout.fragment_cover_select
    /**
     * Set in onAttach; stays null if neither the parent fragment nor the host context implements
     * the callback, so every call on it is null-safe.
     */
    private var actionCallback: CoverActionCallback? = null

    private val viewModel: CoverImageViewModel by sharedViewModel()
    private val interactor: ImageLoader by inject { parametersOf(this) }
    /**
     * One lazily created instance, so handleBack can remove exactly the observer that the done tap
     * registered.
     */
    private val observer: Observer<ConsumableValue<ExtractionResult>> by lazy(LazyThreadSafetyMode.NONE) {
        Observer { event: ConsumableValue<ExtractionResult> ->
            when (val result = event.consume() ?: return@Observer) {
                is ExtractionResult.Empty -> {
                    // Empty shows the wait view with the progress message; setLoading(true) also disables done so it
                    // cannot be tapped again while extraction runs.
                    showMessage(R.string.cover_image_progress)
                    setLoading(true)
                }
                is ExtractionResult.Loading -> {
                    requireView().findViewById<TextView>(R.id.coverImageDoneView).isEnabled = true
                    setLoading(false)
                }
                is ExtractionResult.Success -> actionCallback?.onUriReady(result.uri)
                is ExtractionResult.Idle -> {
                    requireView().findViewById<TextView>(R.id.coverImageDoneView).isEnabled = true
                    setLoading(false)
                    // context may be null if the observer fires after detach, so the toast is
                    // skipped in that case.
                    context?.let {
                        it.showToastText(getString(R.string.err_cover_image))
                    }
                }
            }
        }
    }

    /**
     * Registered in a property initializer so the launcher exists before the fragment is started,
     * as the Activity Result API requires; GetContent delivers a null Uri when the user cancels.
     */
    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent(),
        ::onGalleryPhotoChosen
    )

    /**
     * Forwards the picker's position to seekTo and its count to startFrameLoading.
     */
    private val thumbCallback = object : ThumbnailPickerView.ActionCallback {
        override fun onPositionChanged(position: Long) {
            viewModel.seekTo(position)
        }

        override fun onCountChanged(count: Int) {
            viewModel.startFrameLoading(count)
        }
    }

    override val insetsView: Sequence<View>
        get() = sequenceOf(requireView().findViewById<ConstraintLayout>(R.id.coverImageParentView))

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context, so a hosting fragment's callback
        // wins over the activity's.
        actionCallback = when {
            parentFragment is CoverActionCallback -> {
                parentFragment as CoverActionCallback
            }
            getContext() is CoverActionCallback -> {
                getContext() as CoverActionCallback
            }
            else -> {
                Log.wtf(
                    javaClass.simpleName,
                    if (getContext() == null)
                        "Fragment not attached to host"
                    else
                        "Can not get ${CoverActionCallback::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachSurface in onViewCreated, so the surface from each view instance is
        // released with that view.
        viewModel.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.attachSurface(requireView().findViewById<SurfaceView>(R.id.coverImageSurfaceView).holder)
        bindCoverActions()
        observeState()
    }

    /**
     * Returns true only while the shown state is Empty, meaning extraction is running: it resets
     * state and stops observing, so late results are ignored. Otherwise any imported photo is
     * cleared and false lets the host handle back.
     */
    fun handleBack(): Boolean {
        val value = viewModel.coverState.value
        return if (value?.content == ExtractionResult.Empty) {
            viewModel.resetState()
            viewModel.coverState.removeObserver(observer)
            true
        } else {
            viewModel.clearExternalPhoto()
            false
        }
    }

    private fun bindCoverActions() {
        val actionHandler = viewModel.actionHandler

        requireView().findViewById<View>(R.id.coverImageDoneView).setOnClickAction(actionHandler) {
            // Disabled at once so a second tap cannot start a second apply; the observer enables
            // it again on Loading or Idle.
            requireView().findViewById<TextView>(R.id.coverImageDoneView).isEnabled = false
            viewModel.applyExternalPhoto()
            // Observation starts only here, so the extraction result is never handled before the
            // user applies.
            viewModel.coverState.observe(viewLifecycleOwner, observer)
        }

        requireView().findViewById<View>(R.id.coverImageCancelView).setOnClickAction(actionHandler) {
            actionCallback?.onComplete()
        }

        requireView().findViewById<View>(R.id.coverImageGalleryView).setOnClickAction(actionHandler) {
            galleryLauncher.launch("image/*")
        }

        requireView().findViewById<View>(R.id.coverImageClearPhotoView).setOnClickAction(actionHandler) {
            viewModel.clearExternalPhoto()
        }

        requireView().findViewById<ThumbnailPickerView>(R.id.coverImageThumbnailPicker).actionCallback = thumbCallback
    }

    private fun observeState() {
        viewModel.externalPhotoUri.nonNull().observe(viewLifecycleOwner) { uri ->
            val isSet = uri != Uri.EMPTY
            requireView().findViewById<View>(R.id.coverImageClearPhotoView).isVisible = isSet
            requireView().findViewById<View>(R.id.coverImagePhotoContainer).isVisible = isSet
            interactor.loadImage(
                requireView().findViewById<ImageView>(R.id.coverImagePhotoView),
                uri
            )
            requireView().findViewById<ThumbnailPickerView>(R.id.coverImageThumbnailPicker).isEnabled = isSet.not()
        }
        viewModel.playerMeta.nonNull().observe(viewLifecycleOwner) { meta ->
            requireView().findViewById<ThumbnailPickerView>(R.id.coverImageThumbnailPicker).setThumbsMeta(meta)
        }
        viewModel.indexedBitmapLiveData.nonNull().observe(viewLifecycleOwner) { thumb ->
            requireView().findViewById<ThumbnailPickerView>(R.id.coverImageThumbnailPicker).setIndexedThumbBitmap(
                thumb
            )
        }
    }

    private fun onGalleryPhotoChosen(uri: Uri?) {
        // importPhoto's false result is what triggers the error toast; a true result shows nothing
        // here.
        if (!viewModel.importPhoto(uri, requireContext().contentResolver)) {
            context?.let {
                it.showToastText(getString(R.string.err_cover_image_import))
            }
        }
    }

    /**
     * loading = true disables done and shows the wait view; false enables done and hides it.
     */
    override fun setLoading(loading: Boolean) {
        requireView().findViewById<TextView>(R.id.coverImageDoneView).isEnabled = !loading
        requireView().findViewById<View>(R.id.coverImageWaitDialog).isVisible = loading
    }

    /**
     * Sets only the wait view's text; visibility is left to setLoading.
     */
    override fun showMessage(message: Int) {
        requireView().findViewById<WaitDialogView>(R.id.coverImageWaitDialog).setText(message)
    }

    companion object {
        fun create(): CoverSelectFragment = CoverSelectFragment()
    }
}
