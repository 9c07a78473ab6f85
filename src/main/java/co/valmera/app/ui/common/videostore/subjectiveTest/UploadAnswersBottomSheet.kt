/*
 * Offers three sources for answer sheets and hands the choice back through a listener that the
 * caller sets. The maximum file count reaches the sheet through the fragment arguments written by
 * newInstance.
 */
package co.valmera.app.ui.common.videostore.subjectiveTest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.SheetUploadAnswersBinding

/**
 * Where the answer sheets come from: the gallery ([Listener.onView]), the camera
 * ([Listener.onSubmit]) or documents ([Listener.onSkip]); each choice closes the sheet.
 */
class UploadAnswersBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun onView()

        fun onSubmit()

        fun onSkip()
    }

    /**
     * Kept only in memory, so a sheet the system recreates has no listener until setListener runs
     * again; until then its buttons only dismiss.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetUploadAnswersBinding.inflate(inflater, container, false)
        // Without arguments, for example when it is not built through newInstance, the text shows
        // 0.
        binding.tvMaxFiles.text = getString(R.string.max_x_files_can_be_added, arguments?.getInt(PARAM_MAX_FILES) ?: 0)
        // dismiss runs before the callback, so the listener acts while the sheet is already
        // closing.
        binding.tvGallery.setOnClickListener { dismiss(); listener?.onView() }
        binding.tvCamera.setOnClickListener { dismiss(); listener?.onSubmit() }
        binding.tvDocuments.setOnClickListener { dismiss(); listener?.onSkip() }
        return binding.root
    }

    companion object {
        private const val PARAM_MAX_FILES = "PARAM_MAX_FILES"

        fun newInstance(maxFiles: Int) = UploadAnswersBottomSheet().apply {
            arguments = Bundle().apply { putInt(PARAM_MAX_FILES, maxFiles) }
        }
    }
}
