package dialogs

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import databinding.DialogInputBinding
import listeners.InputDialogListener

/**
 * Asks for the name of a new option (a course, a subject…) of a picker: a title, a field and a
 * negative and a positive button, both reported to the listener with the text typed.
 */
class AddOptionDialog : DialogFragment() {

    private var listener: InputDialogListener? = null
    private var binding: DialogInputBinding? = null
    private var text: String? = null

    fun setListener(listener: InputDialogListener?) {
        this.listener = listener
    }

    /** Sets what the field holds (kept for the next time the dialog is shown). */
    fun setInputText(text: String?) {
        this.text = text
        binding?.etInput?.setText(text)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val binding = DialogInputBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.tvTitle.text = args.getString(ARG_TITLE)
        binding.etInput.hint = args.getString(ARG_HINT)
        if (args.getBoolean(ARG_MULTILINE)) binding.etInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        binding.etInput.setText(text)
        binding.btnNegative.text = args.getString(ARG_NEGATIVE)
        binding.btnPositive.text = args.getString(ARG_POSITIVE)
        binding.btnNegative.setOnClickListener { listener?.onNegativeClicked(binding.etInput.text.toString()) }
        binding.btnPositive.setOnClickListener { listener?.onPositiveClicked(binding.etInput.text.toString()) }
        return binding.root
    }

    override fun onDestroyView() {
        binding?.let { text = it.etInput.text.toString() }
        binding = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "AddOptionDialog"

        private const val ARG_TITLE = "title"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_HINT = "hint"
        private const val ARG_MULTILINE = "multiline"

        @JvmStatic
        fun newInstance(title: String?, negativeText: String?, positiveText: String?, hint: String?, multiline: Boolean, text: String?) =
            AddOptionDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_NEGATIVE, negativeText)
                    putString(ARG_POSITIVE, positiveText)
                    putString(ARG_HINT, hint)
                    putBoolean(ARG_MULTILINE, multiline)
                }
                this.text = text
            }
    }
}
