/*
 * Shows the StudentErrorModel from the arguments as a heading, a description, a list of the
 * refused contacts and two buttons, and reports taps to a listener the caller sets. Each button
 * first dismisses the dialog and then calls the pair of listener methods for its action.
 */
package errorlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.student.StudentErrorModel
import contacterror.ContactErrorAdapter
import databinding.DialogErrorListBinding

/**
 * The server's answer when some contacts could not be added: its heading and text, the refused
 * contacts with their reasons, and its two actions: cta1 ("UPDATE" sends the list again, else
 * opens the full error list), cta2 (help and support).
 */
class ErrorListDialogFragment : DialogFragment() {

    /** The add-contacts screen showing the dialog (each names the actions its own way). */
    interface Listener {
        fun onHelpClick() {}
        fun openHelpDeeplink() {}
        fun onErrorListReady(errorList: ArrayList<co.valmera.app.data.model.student.ContactErrorModel>) {}
        fun onErrorsSubmitted(errorList: ArrayList<co.valmera.app.data.model.student.ContactErrorModel>) {}
        fun onViewErrorsClick() {}
        fun openErrorListScreen() {}
    }

    /**
     * Set through setListener, not the arguments, so a dialog the system re-creates has no
     * listener, and its buttons then only dismiss.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogErrorListBinding.inflate(inflater, container, false)
        val model: StudentErrorModel? = arguments?.getParcelable(PARAM_ERROR_MODEL)
        binding.tvHeading.text = model?.heading
        binding.tvDescription.text = model?.description
        // A missing model gives an empty list, so the adapter and the callbacks never get null.
        val errors = model?.errorList ?: arrayListOf()
        binding.rvErrors.layoutManager = LinearLayoutManager(requireContext())
        binding.rvErrors.adapter = ContactErrorAdapter(errors)
        binding.btnCta1.text = model?.cta1?.text
        binding.btnCta1.setOnClickListener {
            dismiss()
            // Any other cta1 type, or none, takes the view-errors branch.
            if (model?.cta1?.type == "UPDATE") {
                listener?.onErrorListReady(errors)
                // Both names are called in turn; the Listener's methods do nothing by default, so
                // a host acts only through the one it overrides.
                listener?.onErrorsSubmitted(errors)
            } else {
                listener?.onViewErrorsClick()
                listener?.openErrorListScreen()
            }
        }
        binding.btnCta2.text = model?.cta2?.text
        // cta1 stays visible whatever its text; cta2 is hidden when its text is null or empty.
        binding.btnCta2.visibility = if (model?.cta2?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.btnCta2.setOnClickListener {
            dismiss()
            listener?.onHelpClick()
            listener?.openHelpDeeplink()
        }
        return binding.root
    }

    companion object {
        private const val PARAM_ERROR_MODEL = "PARAM_ERROR_MODEL"
        private const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"

        @JvmStatic
        fun newInstance(errorModel: StudentErrorModel, batchCode: String?) = ErrorListDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_ERROR_MODEL, errorModel)
                putString(PARAM_BATCH_CODE, batchCode)
            }
        }

        /**
         * Builds the same dialog as newInstance.
         */
        @JvmStatic
        fun create(errorModel: StudentErrorModel, batchCode: String?) = newInstance(errorModel, batchCode)
    }
}
