/*
 * Runs an editor screen where the user builds a question, quiz, poll or interest interaction and
 * places it on the video as a sticker. When the view is created, the fragment inflates the widget
 * for the interaction type, fills it with the existing effect's params or with defaults, and wires
 * an appearance pager or an interest list depending on the widget's type. Keyboard height
 * callbacks set bottom margins and, on the first call, play the show animation, which needs window
 * insets captured beforehand. Done asks the widget to connect; on success a fade-out runs and the
 * widget's bitmap and params go to the shared editor view model. Cancel only animates out, and
 * both paths leave through a back press.
 */
package unnamed

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.drawToBitmap
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenriro.sdk.veui.ui.KeyboardAwareFragment
import com.fenriro.sdk.veui.ui.ItemListProvider
import com.fenriro.sdk.veui.ui.TextItemAdapter
import com.fenriro.sdk.veui.ui.widget.ConferenceControls as InteractionOnVideoCallback
import com.fenriro.sdk.veui.ui.widget.InterestView
import com.fenriro.sdk.veui.ui.widget.PollView
import com.fenriro.sdk.veui.ui.widget.QuestionView
import com.fenriro.sdk.veui.ui.widget.QuizView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as the widget's toggle listener, which drives the done button's alpha, and as its error
 * callback, which forwards text to the interest search.
 */
internal class InteractionOnVideoFragment : KeyboardAwareFragment(),
    ToggleListener,
    ErrorCallback2 {

    companion object Factory {
        /**
         * The uuid is stored under the same key that `effect` reads back; creating the fragment
         * without it means a new interaction is being built.
         */
        fun newInstance(effectUuid: ParcelUuid?) = InteractionOnVideoFragment().apply {
            arguments = Bundle().apply {
                putParcelable("EXTRA_EFFECT_UUID", effectUuid)
            }
        }
    }

    /**
     * Assigned only in inflateInteractionView, so every lazy and method below that reads it must
     * run after setupButtons.
     */
    private lateinit var interactionOnVideoCallback: InteractionOnVideoCallback

    /**
     * Lazy values are fixed at first read, which is after inflation, so the widget type they test
     * never changes for this fragment.
     */
    private val isQuizOrQuestion : Boolean by lazy(LazyThreadSafetyMode.NONE) {
        interactionOnVideoCallback is QuizView || interactionOnVideoCallback is QuestionView
    }
    private val isInterest : Boolean by lazy(LazyThreadSafetyMode.NONE) {
        interactionOnVideoCallback is InterestView
    }
    /**
     * Filled by setInsetsListener in onViewCreated or in the keyboard callback; getInsetTop throws if it
     * is read before either has delivered insets.
     */
    private lateinit var lastWindowInsets: WindowInsets
    /**
     * Stays true until the first applyBottomInset call, and while it is true setDone forces the
     * done button's alpha to 0 so nothing shows before the entrance animation.
     */
    private var firstLayout = true
    /**
     * Blocks repeated done or cancel taps while an exit animation runs; closeInteraction clears
     * it.
     */
    private var isSubmitting = false

    private val interactionService: ItemListProvider by inject()
    /**
     * Index 0 serves as the default appearance for new questions and quizzes, so those paths need
     * a non-empty list.
     */
    private val interactionItems: List<Appearance> by lazy(LazyThreadSafetyMode.NONE) {
        interactionService.getItems()
    }

    /**
     * The span count is computed once, when the adapter is first built.
     */
    private val pagerAdapter: AppearancePagerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AppearancePagerAdapter(
            interactionItems,
            spanCount()
        ).apply { setOnItemClick { interactionOnVideoCallback.setAppearanceParams(it) } }
    }
    private val interestAdapter: TextItemAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TextItemAdapter().apply { setOnItemClick { data -> interactionOnVideoCallback.params = StoryElement.Interest(data) } }
    }
    /**
     * Looks the buttons up through the nullable view and caches the result; the first reads happen
     * from animations and closeInteraction, after the view exists.
     */
    private val actionButtons: List<TextView> by lazy(LazyThreadSafetyMode.NONE) {
        listOfNotNull(view?.findViewById<TextView>(R.id.editorInteractionCancelBtn),view?.findViewById<TextView>(R.id.editorInteractionDoneBtn))
    }
    // The done button stays dimmed for a new interaction unless it is a poll
    private val dimAlpha: Float by lazy(LazyThreadSafetyMode.NONE) { if(effect != null || interactionOnVideoCallback is PollView) 1F else 0.5F }
    /**
     * The show animation reads lastWindowInsets, so the first call waits for insets before
     * applying the margin; later calls apply it at once.
     */
    private val onKeyboardHeightCallback: (Int) -> Unit = { keyboardHeight ->
        if (!::lastWindowInsets.isInitialized) {
            requireView().setInsetsListener { insets ->
                lastWindowInsets = insets
                applyBottomInset(keyboardHeight)
            }
        } else {
            applyBottomInset(keyboardHeight)
        }
    }

    /**
     * Scoped to the activity, so the effect selection and the sticker added here are seen by the
     * editor screen that hosts this fragment.
     */
    private val editorViewModel: EditorViewModel by sharedViewModel()

    private val interestViewModel: InterestViewModel by viewModel()

    /**
     * Null when no uuid was passed, when no applied effect matches it, or when the match is not an
     * interaction effect; null means a new interaction.
     */
    private val effect: ObjectEffect.InteractionEffect? by lazy(LazyThreadSafetyMode.NONE) {
        val effectUuid = requireArguments().getParcelable<ParcelUuid>("EXTRA_EFFECT_UUID")
        effectUuid?.let {
            editorViewModel.findAppliedEffect(it) as? ObjectEffect.InteractionEffect
        }
    }

    override val layoutResId: Int
        get() = R.layout.fragment_interaction_on_video

    override val insetsView: Sequence<View> = emptySequence()

    override fun getOnKeyboardHeightChanged(): (Int) -> Unit = onKeyboardHeightCallback

    /**
     * Both lists sit above the keyboard by the same amount; for example, a 16px margin dimension
     * and a 600px keyboard give each a 616px bottom margin.
     */
    private fun applyBottomInset(@Px keyboardHeight: Int) {
        requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager).apply {
            setMargins(
                bottom = resources.getDimensionPixelSize(R.dimen.interaction_controls_bottom_margin) + keyboardHeight
            )
        }
        requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView).apply {
            setMargins(
                bottom = keyboardHeight + resources.getDimensionPixelSize(R.dimen.interaction_controls_bottom_margin)
            )
        }
        // Only the first keyboard callback starts the entrance animation; later height changes
        // just move the margins.
        if (firstLayout) {
            animateShowInteraction()
            firstLayout = false
        }
    }

    /**
     * The cast holds because the widget is the view inflated in inflateInteractionView, and its
     * drawn content becomes the sticker image.
     */
    private fun getBitmap(): Bitmap =
        (interactionOnVideoCallback as View).drawToBitmap(Bitmap.Config.ARGB_8888)

    private fun getInsetTop(): Float =
        lastWindowInsets.systemWindowInsetTop.toFloat()

    /**
     * Returns 0 before the entrance animation has played, then full alpha for a valid answer and
     * half alpha otherwise.
     */
    private fun setDone(isValidAnswer: Boolean) {
        requireView().findViewById<TextView>(R.id.editorInteractionDoneBtn).alpha = if(firstLayout) 0f else if(isValidAnswer) 1f else 0.5f
    }

    private fun setupButtons() {
        inflateInteractionView()?.let {
            requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer).addView(it)
            setupAdapters()
        }
        // connect takes a success callback and a failure callback. Success dismisses only once
        // because of isSubmitting. Failure shows the message in a toast offset by the done
        // button's height and shakes the widget.
        requireView().findViewById<View>(R.id.editorInteractionDoneBtn).bindClick {
            interactionOnVideoCallback.connect(
                {
                    if (!isSubmitting) {
                        isSubmitting = true
                        scheduleDismiss()
                    }
                },
                { message ->
                    context?.let { context ->
                        context.showToastText(message, requireView().findViewById<TextView>(R.id.editorInteractionDoneBtn).height)
                    }
                    animateRotateHint()
                }
            )
        }
        // Cancel skips connect and the sticker step and only plays the hide animation.
        requireView().findViewById<View>(R.id.editorInteractionCancelBtn).bindClick {
            if (!isSubmitting) {
                isSubmitting = true
                animateHideInteraction()
            }
        }
    }

    /**
     * Counts how many items fit across the screen; for example, a 1080px width, 16px side margins,
     * 8px item margins and 100px items give (1080 − 32) / (16 + 100) = 1048 / 116 = 9 by integer
     * division.
     */
    private fun spanCount(): Int =
        (resources.displayMetrics.widthPixels - resources.getDimensionPixelSize(R.dimen.appearance_list_side_margin) * 2) / (resources.getDimensionPixelSize(
            R.dimen.appearance_item_margin
        ) * 2 + resources.getDimensionPixelSize(R.dimen.appearance_item_size))

    /**
     * The lists and buttons are hidden first so that nothing flashes during the back press that
     * leaves this screen; the flag is reset afterwards for any later submit.
     */
    private fun closeInteraction() {
        if(isQuizOrQuestion) requireView().findViewById<View>(R.id.editorInteractionDrawableViewPager).isVisible = false
        if(isInterest) requireView().findViewById<View>(R.id.interactionInterestRecyclerView).isVisible = false
        actionButtons.forEach { it.isVisible = false }
        requireActivity().onBackPressed()
        isSubmitting = false
    }

    /**
     * Question and quiz widgets get the appearance pager with their current appearance
     * preselected. Interest widgets send their query text through this fragment to the search, and
     * results fill a horizontal list.
     */
    private fun setupAdapters() {
        if (interactionOnVideoCallback is QuestionView || interactionOnVideoCallback is QuizView) {
            requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager).adapter = pagerAdapter
            interactionOnVideoCallback.params.appearance?.let { pagerAdapter.select(it) }
        } else if (interactionOnVideoCallback is InterestView) {
            (interactionOnVideoCallback as InterestView).setQueryListener(this)
            observeInterestData()
            with(requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView)) {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                hasFixedSize()
                adapter = interestAdapter
            }
        }
    }

    /**
     * Observed with the view lifecycle owner, so updates stop when the view is destroyed;
     * successful results replace the list shown in the adapter.
     */
    private fun observeInterestData() {
            interestViewModel.interests.nonNull()
                .observe(viewLifecycleOwner) { interestData ->
                    when (interestData) {
                        is InterestsResult.Success -> {
                            interestAdapter.submitList(interestData.interests)
                        }
                        is InterestsResult.Failure -> {
                            interestData.exception
                        }
                    }
                }
    }

    /**
     * The widget reports whether its current input is valid, and that sets the done button's dim
     * state.
     */
    override fun onToggle(state: Boolean) {
        setDone(state)
    }

    /**
     * The received text is used as the interest search query.
     */
    override fun onError(exception: String) {
        interestViewModel.searchInterests(exception)
    }

    /**
     * The container scales up and fades in. The buttons slide by the top inset, while the pager or
     * list fades in and slides the opposite way. doOnStart makes every animated view visible
     * first, so the 250 ms overshoot animation is seen from its first frame.
     */
    private fun animateShowInteraction() {
        val container = requireView().findViewById<View>(R.id.editorInteractionViewContainer)
        val animators = arrayOf(
            container.createScaleAnimator(1F),
            container.createAlphaAnimator(0F, 1F)
        ) +
            requireView().findViewById<View>(R.id.editorInteractionCancelBtn).createAlphaAnimator(0F, 1F) +
            requireView().findViewById<View>(R.id.editorInteractionDoneBtn).createAlphaAnimator(0F, dimAlpha)
        // Captured once for the buttons; the pager and list read the same inset again and negate
        // it.
        val insetTop = getInsetTop()
        (animators + actionButtons.map { it.createTranslationAnimator(insetTop) }.toTypedArray())
            .plusIf(isQuizOrQuestion, arrayOf(
                requireView().findViewById<View>(R.id.editorInteractionDrawableViewPager).createAlphaAnimator(0F, 1F),
                requireView().findViewById<View>(R.id.editorInteractionDrawableViewPager).createTranslationAnimator(getInsetTop() * -1)
            ))
            .plusIf(isInterest, arrayOf(
                requireView().findViewById<View>(R.id.interactionInterestRecyclerView).createAlphaAnimator(0F, 1F),
                requireView().findViewById<View>(R.id.interactionInterestRecyclerView).createTranslationAnimator(-1 * getInsetTop())
            ))
            .playSimultaneouslyAtTheSameTime(
                250L,
                doOnStart = {
                    requireView().findViewById<View>(R.id.editorInteractionViewContainer).isVisible = true
                    if (isQuizOrQuestion) requireView().findViewById<View>(R.id.editorInteractionDrawableViewPager).isVisible = true
                    if (isInterest) requireView().findViewById<View>(R.id.interactionInterestRecyclerView).isVisible = true
                    actionButtons.forEach { view -> view.isVisible = true }
                },
                interpolator = OvershootInterpolator()
            )
    }

    /**
     * The reverse of the entrance movement: the buttons fade out and slide by the negated top
     * inset, and the pager or list fades out and slides by the positive inset. Cancel and done
     * both use these animators.
     */
    private fun getActionAnimators(): Array<ValueAnimator> {
        val fadeAnimators = actionButtons.createFadeAnimators(0f)
        val insetTop = -1 * getInsetTop()
        return (fadeAnimators + actionButtons.map { it.createTranslationAnimator(insetTop) }.toTypedArray())
            .plusIf(isQuizOrQuestion, arrayOf(
                requireView().findViewById<View>(R.id.editorInteractionDrawableViewPager).createAlphaAnimator(1f, 0f),
                requireView().findViewById<View>(R.id.editorInteractionDrawableViewPager).createTranslationAnimator(getInsetTop())
            ))
            .plusIf(isInterest, arrayOf(
                requireView().findViewById<View>(R.id.interactionInterestRecyclerView).createAlphaAnimator(1f, 0f),
                requireView().findViewById<View>(R.id.interactionInterestRecyclerView).createTranslationAnimator(getInsetTop())
            ))
    }

    /**
     * The container shrinks to zero and fades out; once the animation ends, it is hidden and the
     * screen closes.
     */
    private fun animateHideInteraction() {
        val container = requireView().findViewById<View>(R.id.editorInteractionViewContainer)
        (arrayOf(
            container.createScaleAnimator(0F),
            container.createAlphaAnimator(1F, 0F)
        ) + getActionAnimators()).playSimultaneouslyAtTheSameTime(
            250L,
            doOnEnd = {
                requireView().findViewById<View>(R.id.editorInteractionViewContainer).isVisible = false
                closeInteraction()
            }
        )
    }

    /**
     * The widget is disconnected before the fade starts. Posting to the root view defers the
     * animation until the current click handling has finished.
     */
    fun scheduleDismiss() {
        interactionOnVideoCallback.disconnect()
        requireView().findViewById<ConstraintLayout>(R.id.editorInteractionRoot).post {
            animateFadeOutAndDismiss()
        }
    }

    /**
     * The container only moves and is never faded, so the bitmap taken at the end still shows the
     * widget. When editing, the existing effect is taken off the video before the edited sticker is
     * added at the container's final x and y with the widget's params.
     */
    private fun animateFadeOutAndDismiss() {
        val fadeView = requireView().findViewById<View>(R.id.editorInteractionFadeView)
        (arrayOf(
            fadeView.createFadeAnimator(0f),
            requireView().findViewById<View>(R.id.editorInteractionViewContainer).createTranslationAnimator(getInsetTop())
        ) + getActionAnimators()).playSimultaneouslyAtTheSameTime(
            250L,
            doOnEnd = {
                effect?.let { effect ->
                    editorViewModel.removeObjectEffect(effect)
                }

                val x = requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer).x
                val y = requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer).y
                editorViewModel.addInteraction(
                    x,
                    y,
                    getBitmap(),
                    interactionOnVideoCallback.params
                )
                closeInteraction()
            }
        )
    }

    /**
     * The type comes from the edited effect's params, or else from the view model's latest
     * interaction event; any other value throws. The container is passed only for layout params
     * and the view is not attached, so the caller adds it.
     */
    private fun inflateInteractionView(): View? {
        val interactionType =
            effect
                ?.params
                ?.type
                ?: editorViewModel.interactionEvents.value?.content

        val interactionView =
            requireContext().getLayoutInflater().inflate(
                when (interactionType) {
                    InteractionType.QUESTION -> R.layout.view_question_interaction
                    InteractionType.QUIZ -> R.layout.view_quiz_interaction
                    InteractionType.POLL -> R.layout.view_poll_interaction
                    InteractionType.INTEREST -> R.layout.view_interest_interaction
                    else -> throw IllegalStateException("Invalid Interaction view type")
                },
                view?.findViewById<ViewGroup>(R.id.editorInteractionViewContainer),
                false
            )
        // Every listed layout must have a root view that implements the callback interface,
        // otherwise this cast throws.
        interactionOnVideoCallback = interactionView as InteractionOnVideoCallback
        interactionOnVideoCallback.userRole = UserRole.AUTHOR
        interactionOnVideoCallback.setOnInteractionReadyListener(this)

        // Params are set after the role and the listener, so the widget starts with either the
        // edited effect's data or defaults for its type.
        interactionOnVideoCallback.params = effect?.params ?: createDefaultParams()
        return interactionView
    }

    /**
     * Uses the same type resolution as inflation. Questions and quizzes default to the first
     * appearance, polls to empty params, and interests to an item with empty text.
     */
    private fun createDefaultParams(): StoryElement {
        val interactionType =
            effect
                ?.params
                ?.type
                ?: editorViewModel.interactionEvents.value?.content

        return when (interactionType) {
            InteractionType.QUESTION -> StoryElement.Question(appearance = interactionItems[0])
            InteractionType.QUIZ -> StoryElement.Quiz(appearance = interactionItems[0])
            InteractionType.POLL -> StoryElement.Poll()
            InteractionType.INTEREST -> StoryElement.Interest(InterestData(""))
            else -> throw IllegalStateException("Unknown interaction type")
        }
    }

    /**
     * Rotates the container 0 → −10 → 10 → 0 degrees over the duration from resources, as feedback
     * for a rejected submit.
     */
    private fun animateRotateHint() {
        ObjectAnimator.ofFloat(
            view?.findViewById<View>(R.id.editorInteractionViewContainer),
            View.ROTATION,
            0f, -10f, 10f, 0f
        )
            .apply {
                interpolator = DecelerateInterpolator()
                duration = resources.getInteger(R.integer.interaction_shake_duration)
                    .toLong()
            }
            .start()
    }

    /**
     * Requests the soft keyboard as soon as the screen starts, which triggers the keyboard height
     * callback that lays out and reveals the interaction.
     */
    override fun onStart() {
        super.onStart()
        Log.d("VEFragmentsFlow", "InteractionOnVideoFragment - onStart")
        context?.getInputMethodManager()?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    /**
     * Hides the keyboard using the view's window token; if the view is already gone the token is
     * null.
     */
    override fun onStop() {
        super.onStop()
        Log.d("VEFragmentsFlow", "InteractionOnVideoFragment - onStop")
        context?.getInputMethodManager()?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Captures insets early so that getInsetTop works even when the keyboard callback arrives
        // after insets are already available.
        requireView().setInsetsListener { insets -> lastWindowInsets = insets }
        Log.d("VEFragmentsFlow", "InteractionOnVideoFragment - onViewCreated")
        setupButtons()
        // start runs last because it uses the widget that setupButtons inflates and assigns.
        interactionOnVideoCallback.start()
    }
}
