/*
 * Text editor fragment that takes its start position from an injected TextOnMaskViewModel and
 * turns off appearance options. On dismissal it hands the typed text and the resolved color to
 * that view model; the lifecycle overrides only add debug logs.
 */
package unnamed

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import org.koin.android.ext.android.inject

/**
 * Text editor fragment for text on mask effects.
 */
internal class TextOnMaskFragment : BaseTextEditorFragment() {

    companion object {
        fun newInstance(): TextOnMaskFragment {
            return TextOnMaskFragment()
        }
    }

    /**
     * Koin's inject() is lazy, so the view model is resolved on first use.
     */
    private val viewModel: TextOnMaskViewModel by inject()

    override val initialPosition: Int
        get() = viewModel.getInitialPosition()

    override val supportsAppearance: Boolean = false

    override fun onPause() {
        super.onPause()
        Log.d("VEFragmentsFlow", "TextOnMaskFragment - onPause")
    }

    override fun onResume() {
        super.onResume()
        Log.d("VEFragmentsFlow", "TextOnMaskFragment - onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("VEFragmentsFlow", "TextOnMaskFragment - onViewCreated")
    }

    override fun onDismissed() {
        val inputText = inputText
        // Resolves the primaryColor resource to a color int; with no attached context the color
        // falls back to 0.
        val color = context?.let { ContextCompat.getColor(it, primaryColor) } ?: 0
        viewModel.applyText(inputText, color)
    }
}
