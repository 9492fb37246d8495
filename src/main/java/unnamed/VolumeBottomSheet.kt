/*
 * The bottom sheet of the video's own sound volume in the music editor: a 0 to 100 percent slider
 * that starts at the given percent. Each change goes to the host's EditVolumeCallback, and
 * closing the sheet takes the host back to music editing.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class VolumeBottomSheet : BottomSheetDialogFragment() {

    interface EditVolumeCallback {
        fun onEditMusic()
        fun onVolumeChanged(volume: Int)
    }

    private val callback: EditVolumeCallback?
        get() = parentFragment as? EditVolumeCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_video_volume, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SeekBar>(R.id.videoVolumeSeekBar).apply {
            max = 100
            progress = requireArguments().getInt(EXTRA_VOLUME)
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) callback?.onVolumeChanged(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        view.findViewById<View>(R.id.videoVolumeDoneButton).setOnDebouncedClicked { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onEditMusic()
    }

    companion object {
        private const val EXTRA_VOLUME = "EXTRA_VOLUME"

        fun create(volumePercent: Int): VolumeBottomSheet = VolumeBottomSheet().apply {
            arguments = bundleOf(EXTRA_VOLUME to volumePercent)
        }
    }
}
