/*
 * Hosts a media gallery: a ViewPager2 of video and image pages with tabs, a drop-down album list,
 * a selection title and Back, Next and Drafts buttons. Arguments arrive as a Parcelable under
 * "EXTRA_ARGUMENTS", which newInstance writes and args reads. Pages call back into the fragment.
 * visitMessage registers the current page and sends it the album and panel height. visitField
 * reports selection counts, which switch the button states and lock the tabs. The view model's
 * albums and selectedAlbum LiveData drive the album list and the title. Picked files go to a
 * GalleryResultHandler and drafts go to a ResultCallback3, both found in onAttach and cleared in
 * onDetach.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class GalleryFragment2 : BaseFragment(), ProtoVisitor {

    private val viewModel by viewModel<GalleryPagerViewModel> { ViewModelHolder.create(this, this) }
    /**
     * Read lazily without locking, so it must only be touched from the main thread. A missing
     * extra throws IllegalArgumentException, and a Parcelable of another type fails the cast.
     */
    private val args: GalleryPagerArgs by lazy(LazyThreadSafetyMode.NONE) {
        val parcelable: Parcelable = requireArguments().getParcelable("EXTRA_ARGUMENTS")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
        parcelable as GalleryPagerArgs
    }

    private val repository by inject<ImageLoader> { parametersOf(this@GalleryFragment2) }

    /**
     * Held weakly so the fragment never keeps a page alive. getPageValue returns null before the
     * first visitMessage or after the page is collected, which is why every page call here is
     * null-safe.
     */
    private var pageRef: WeakReference<ClassInfo>? = null

    var resultHandler: GalleryResultHandler? = null
        private set

    private var draftResultHandler: ResultCallback3? = null

    private var tabMediator: TabLayoutMediator? = null

    private fun getArgsValue() = args
    private fun getPageValue() = pageRef?.get()
    private fun getViewModelValue() = viewModel
    private fun getRepositoryValue() = repository

    /**
     * Enabled from creation, so it takes every back press while the fragment is attached. An open
     * album list is closed first. Otherwise back passes on to the activity only when a page exists
     * and reports clearSelection() == false (it had no selection to clear). A null page consumes
     * the press with no effect; a true result consumes it after clearing the selection.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val albumsParentView = requireView().findViewById<View>(R.id.albumsParentView)
            if (albumsParentView.isVisible) {
                hideAlbumsAnimated()
            } else {
                when {
                    getPageValue()?.clearSelection() == false -> {
                        // The callback is disabled before re-dispatching. While it is still
                        // enabled, activity?.onBackPressed() would route the press straight back
                        // into this callback.
                        isEnabled = false
                        activity?.onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * Called by a page to register itself. The page then receives the already-selected album, if
     * any, and the height of the Next button panel.
     */
    override fun visitMessage(page: ClassInfo?) {
        pageRef = WeakReference(page)

        // set current album
        getViewModelValue().selectedAlbum.value?.let { selectedAlbum ->
            getPageValue()?.onAlbumSelected(selectedAlbum)
        }
        // pass the height of the next button panel to the page
        val nextParentView: View = requireView().findViewById(R.id.galleryNextParentView)
        // A view that is laid out with no pending layout request already has its final height.
        // Otherwise the height is read after the next layout pass.
        if (ViewCompat.isLaidOut(nextParentView) && !nextParentView.isLayoutRequested) {
            // already laid out
            getPageValue()?.applyBottomPadding(nextParentView.height)
        } else {
            // One-shot listener: it removes itself on the first callback, so later layout changes
            // never resend the height.
            nextParentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Ensure we remove the listener
                    view.removeOnLayoutChangeListener(this)
                    // get final height
                    getPageValue()?.applyBottomPadding(view.height)
                }
            })
        }
    }

    override val layoutResId: Int
        get() = R.layout.fragment_gallery_2

    protected override val insetsView: Sequence<View>
        get() = arrayOf(requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer)).asSequence()

    /**
     * Example with minItems = 2: a count of 1 clears the Next and Back activation and unlocks the
     * tabs. A count of 2 or more activates both buttons and locks tab swiping.
     */
    override fun visitField(fileCount: Int, mediaType: SelectionMode) {
        updateSelectionText(fileCount, mediaType)

        when {
            fileCount >= getArgsValue().minItems -> {
                setNextActivated(true)
                setupTabMediator(true)
                setBackActivated(true)
            }

            else -> {
                setNextActivated(false)
                setupTabMediator(false)
                setBackActivated(false)
            }
        }
    }

    /**
     * Each handler is looked up on the parent fragment first, then on the host context. If neither
     * implements it, the failure is logged with Log.wtf and the handler stays null, so Next and
     * Drafts results have nowhere to go.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        resultHandler = when {
            parentFragment is GalleryResultHandler -> {
                parentFragment as GalleryResultHandler
            }

            this.context is GalleryResultHandler -> {
                this.context as GalleryResultHandler
            }

            else -> {
                if (this.context == null)
                    Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                else
                    Log.wtf(javaClass.simpleName, "Can not get ${GalleryResultHandler::class.java.simpleName} callback")
                null
            }
        }

        draftResultHandler = when {
            parentFragment is ResultCallback3 -> parentFragment as ResultCallback3
            this.context is ResultCallback3 -> this.context as ResultCallback3
            else -> {
                Log.wtf(
                    javaClass.simpleName,
                    if (this.context == null)
                        "Fragment not attached to host"
                    else
                        "Can not get ${ResultCallback3::class.java.simpleName} callback"
                )
                null
            }
        }
        // Registered with this fragment as the lifecycle owner, so the dispatcher drops the
        // callback when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this@GalleryFragment2, backPressedCallback)
    }


    override fun onDestroyView() {
        // The pager adapter is cleared while the view still exists, before super tears the view
        // down. That adapter was built with childFragmentManager and the view lifecycle.
        requireView().findViewById<ViewPager2>(R.id.gallery_view_pager).adapter = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        this.resultHandler = null
        this.draftResultHandler = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so media is reloaded each time the screen comes back. It uses the
        // localized title for the all-media album.
        getViewModelValue().prepareMediaData(parentAlbumTitle = getAllMediaTitle())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTabs()

        requireView().findViewById<View>(R.id.galleryBackView).setOnDebouncedClicked {
            activity?.onBackPressed()
        }

        requireView().findViewById<View>(R.id.galleryNextButtonView).setOnDebouncedClicked {
            // With no registered page, a tap does nothing. Example: if minItems is 3 and 2 items
            // are selected, the toast uses the plural form for 3 and nothing is sent. Otherwise
            // the file URIs go out with the configured mode.
            getPageValue()?.getSelectedItems()?.let { selectedItems ->
                when {
                    selectedItems.size < getArgsValue().minItems -> {
                        requireContext().showToastText(
                            String.format(
                                requireContext().resources.getQuantityText(
                                    R.plurals.gallery_select_min_message,
                                    getArgsValue().minItems
                                ).toString(), getArgsValue().minItems
                            )
                        )
                    }

                    else -> {
                        resultHandler?.onMediaSelected(
                            type = getArgsValue().mode,
                            files = selectedItems.map { it.fileUri }
                        )
                    }
                }
            }
        }

        requireView().findViewById<View>(R.id.galleryTitleViewContainer).setOnDebouncedClicked {
            toggleAlbumsVisibility()
        }

        requireView().findViewById<View>(R.id.galleryDraftsButtonView).apply {
            // Shown only in NORMAL mode, and only when the view model's draft setting is not
            // DISABLED.
            isVisible = getArgsValue().mode == ItemMode.NORMAL && getViewModelValue().draftConfig != SaveMode.DISABLED
            setOnDebouncedClicked {
                openDraftsOrSelect()
            }
        }

        // setupAlbums runs before observeViewModel. That way the album adapter exists when
        // LiveData delivers its current list on observe; without it, getAlbumAdapter would return
        // null and that first list would be lost.
        setupAlbums()
        observeViewModel()
        updateTitleMargin()
    }

    private fun updateTitleMargin() {
        val titleView = requireView().findViewById<TextView>(R.id.gallery_title_text)
        val layoutParams = titleView.layoutParams as ViewGroup.MarginLayoutParams
        // Overrides the right margin of the album title with the spacing_24x dimension, in pixels.
        layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.spacing_24x)
        titleView.layoutParams = layoutParams
    }

    private fun getAlbumAdapter(): AlbumListAdapter? {
        return view?.findViewById<RecyclerView>(R.id.gallery_albums_recycler)
            ?.adapter as? AlbumListAdapter
    }

    private fun getAllMediaTitle(): String = resources.getString(R.string.gallery_album_all_media)

    private fun updateSelectionText(selectedFiles: Int, selectedMode: SelectionMode) {
        val titleView = requireView().findViewById<TextView>(R.id.gallery_selection_text)
        // A count of zero shows the plain gallery title. Any other count lets the selection mode
        // build the text, e.g. from a count of 3.
        val title = if (selectedFiles == 0) {
            resources.getString(R.string.gallery_title)
        } else {
            val builtTitle = selectedMode.buildSelectionText(requireContext(), selectedFiles)
            builtTitle
        }
        titleView.text = title
    }

    private fun getPagerAdapter(): MediaPagerAdapter? {
        return requireView().findViewById<ViewPager2>(R.id.gallery_view_pager).adapter as? MediaPagerAdapter
    }

    /**
     * Visibility of albumsParentView is the single flag for open or closed. The back callback
     * reads the same flag.
     */
    private fun toggleAlbumsVisibility() {
        val albumsParentView = requireView().findViewById<View>(R.id.albumsParentView)
        if (albumsParentView.isVisible) {
            hideAlbumsAnimated()
        } else {
            showAlbumsAnimated()
        }
    }

    private fun observeViewModel() {
        // Both observers are tied to the view lifecycle, so they stop delivering once the view is
        // destroyed.
        getViewModelValue().albums.observe(viewLifecycleOwner) { albums ->
            getAlbumAdapter()?.submitList(albums)
        }
        // Each album change updates the title text and forwards the album to the current page, if
        // one is registered.
        getViewModelValue().selectedAlbum.observe(viewLifecycleOwner) { album ->
            requireView().findViewById<TextView>(R.id.gallery_title_text).text = album.title
            getPageValue()?.onAlbumSelected(album)
        }
    }

    private fun setupAlbums() {
        // Inflated with attachToRoot = true into the container. albumsParentView and the recycler
        // can only be found after this call.
        layoutInflater.inflate(R.layout.layout_recycler_gallery, requireView().findViewById(R.id.gallery_albums_container), true)

        // initial placement (so you don't see it on the screen before animation)
        val albumsParentView = requireView().findViewById<View>(R.id.albumsParentView)
        val albumsRecyclerView = requireView().findViewById<RecyclerView>(R.id.gallery_albums_recycler)

        albumsParentView.doOnLayout {
            // Moves the panel up by its own measured height so it starts hidden above its slot.
            // For example, a height of 400 px gives translationY -400.
            albumsParentView.translationY = albumsParentView.measuredHeight * -1f
        }

        albumsRecyclerView.layoutManager = LinearLayoutManager(albumsRecyclerView.context)
        // Tapping an album stores it in the view model, which updates the title and page through
        // the observer, and then closes the list.
        albumsRecyclerView.adapter = AlbumListAdapter(getRepositoryValue()) { album ->
            getViewModelValue().selectAlbum(album)
            toggleAlbumsVisibility()
        }
    }

    private fun setupTabs() {
        // The order is video first, then image, and only for the types the arguments allow. This
        // list becomes the pager's page order and the source of the tab titles.
        val visibleMediaTypes = mutableListOf<MediaType>().apply {
            if (getArgsValue().supportsVideo) add(MediaType.Video)
            if (getArgsValue().supportsImage) add(MediaType.Image)
        }
        val viewPager = requireView().findViewById<ViewPager2>(R.id.gallery_view_pager)
        viewPager.adapter = MediaPagerAdapter(
            mode = getArgsValue().mode,
            fragmentManager = childFragmentManager,
            lifecycle = viewLifecycleOwner.lifecycle,
            videoQuality = getArgsValue().maxVideoItems,
            imageQuality = getArgsValue().maxImageItems,
            mediaTypes = visibleMediaTypes.toList()
        )

        val forceType = getArgsValue().forceOpenType?.also { forceType ->
            viewPager.currentItem = forceType.ordinal
        }

        // tab colors
        val tabTextColorStateList = ContextCompat.getColorStateList(
            requireContext(),
            requireContext().getThemeResourceId(R.attr.galleryTabTextColor)
        )
        // If the theme attribute resolves to no color state list, the tabs keep their default text
        // colors.
        if (tabTextColorStateList != null) {
            requireView().findViewById<TabLayout>(R.id.galleryTabs).setTabTextColors(tabTextColorStateList)
        }

        // A forced open type passes true, which disables swiping and all unselected tabs from the
        // start.
        setupTabMediator(forceType != null)

        // With a forced type the tab row is hidden entirely, leaving only the forced page
        // reachable.
        if (getArgsValue().forceOpenType != null) {
            requireView().findViewById<TabLayout>(R.id.galleryTabs).isVisible = false
        }
    }

    private fun getMediaTypeTitle(mediaType: MediaType): String {
        // Only Image and Video have titles. Any other value throws.
        return when (mediaType) {
            MediaType.Image -> getString(R.string.gallery_tab_title_image)
            MediaType.Video -> getString(R.string.gallery_tab_title_video)
            else -> throw IllegalArgumentException("Unknown MediaType for Gallery")
        }
    }

    private fun showAlbumsAnimated() {
        requireView().findViewById<ImageView>(R.id.gallery_title_arrow).setImageResource(R.drawable.ic_arrow_up_12)

        val albumsParentView = requireView().findViewById<View>(R.id.albumsParentView)
        val albumsOpenAnimator = AnimatorFactory.createSlideInAnimator(view = albumsParentView)
        // The title container is unclickable for the 250 ms run, so a second tap cannot start
        // another animation. The panel becomes visible at animation start, so the slide is seen.
        AnimatorFactory.playTogether(
            animators = arrayOf(albumsOpenAnimator),
            duration = 250L,
            onStart = {
                requireView().findViewById<View>(R.id.albumsParentView).isVisible = true
                requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer).isClickable = false
            },
            onCancel = { },
            onEnd = {
                requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer).isClickable = true
            },
        )
    }

    private fun hideAlbumsAnimated() {
        requireView().findViewById<ImageView>(R.id.gallery_title_arrow).setImageResource(R.drawable.ic_arrow_down_12)

        val albumsParentView = requireView().findViewById<View>(R.id.albumsParentView)
        val albumsCloseAnimator = AnimatorFactory.createHideAnimator(view = albumsParentView)
        // At the end the panel is set INVISIBLE rather than GONE. It keeps its size, and isVisible
        // reads false for the toggle and the back callback.
        AnimatorFactory.playTogether(
            animators = arrayOf(albumsCloseAnimator),
            duration = 250L,
            onStart = { requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer).isClickable = false },
            onCancel = { },
            onEnd = {
                requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer).isClickable = true
                view?.findViewById<FrameLayout>(R.id.albumsParentView)?.visibility = View.INVISIBLE
            },
        )
    }

    private fun setBackActivated(isActivated: Boolean) {
        // Only the activated state is set. The drawable's state list decides how it looks.
        requireView().findViewById<AppCompatImageView>(R.id.galleryBackView).isActivated = isActivated
    }

    private fun setNextActivated(isActivated: Boolean) {
        requireView().findViewById<TextView>(R.id.galleryNextButtonView).isActivated = isActivated
    }

    /**
     * The drafts provider is queried with an empty bundle. RequestUi launches its intent through a
     * weak activity reference and forwards a non-null draft when one returns. Content is cast to
     * Draft and forwarded if non-null. Any other state does nothing.
     */
    private fun openDraftsOrSelect() {
        val draftsContentProvider = getViewModelValue().draftsContentProvider
        val uiState = draftsContentProvider.prepareState(context = requireContext(), extras = bundleOf())
        if (uiState is HostedComponent.UiState.RequestUi) {
            draftsContentProvider.dispatchIntent(WeakReference(requireActivity()), intent = uiState.intent) { draft ->
                draft?.let {
                    draftResultHandler?.onResult(draft)
                }
            }
        } else if (uiState is HostedComponent.UiState.Content) {
            (uiState.content as Draft?)?.let {
                draftResultHandler?.onResult(it)
            }
        }
    }

    /**
     * Called from setupTabs and on every visitField, and each call detaches the previous
     * TabLayoutMediator and builds and attaches a new one. Swiping is locked when the Next button is active or a type is forced.
     */
    private fun setupTabMediator(nextButtonActive: Boolean) {
        requireView().findViewById<ViewPager2>(R.id.gallery_view_pager).isUserInputEnabled = when {
            nextButtonActive || getArgsValue().forceOpenType != null -> false
            else -> true
        }
        // Tab titles come from the adapter's mediaTypes at the same position. An empty string is
        // used when no adapter or entry is found.
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(requireView().findViewById(R.id.galleryTabs), requireView().findViewById(R.id.gallery_view_pager)) { tab, position ->
            tab.text = getPagerAdapter()?.mediaTypes?.get(position)?.let { mediaType ->
                getMediaTypeTitle(mediaType)
            } ?: ""

            // Only unselected tabs are toggled, so the current tab always stays enabled. The tab
            // view and each of its children are switched together so the label also shows
            // disabled.
            if (requireView().findViewById<TabLayout>(R.id.galleryTabs).selectedTabPosition != position) {
                val enabled = when {
                    nextButtonActive || getArgsValue().forceOpenType != null -> false
                    else -> true
                }
                // tab itself
                tab.view.isEnabled = enabled
                // tab child view
                tab.view.children.forEach {
                    it.isEnabled = enabled
                }
            }
        }.also { it.attach() }
    }

    companion object {
        /**
         * Stores the args under the same key that args reads back; any other key would make args
         * throw.
         */
        fun newInstance(args: GalleryPagerArgs): GalleryFragment2 {
            return GalleryFragment2().apply {
                arguments = bundleOf(
                    "EXTRA_ARGUMENTS" to args,
                )
            }
        }
    }
}
