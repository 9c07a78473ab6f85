/*
 * Builds one check box per non-null reason in the report model, with the reason's id kept in the
 * box's tag. On submit it walks the boxes in order, collects the ids of the checked ones, passes
 * them with the trimmed comment to the listener, and closes. The model and the listener come in
 * through the constructor.
 */
package reportchat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import co.valmera.app.data.model.chatV2.ReportChatModel
import databinding.DialogReportChatBinding

/** Asks why a conversation is reported: the server's reasons (pick any) and a comment. */
class ReportChatDialog(private val model: ReportChatModel, private val listener: OnReportListener) : DialogFragment() {

    interface OnReportListener {
        fun onReportSubmitted(reasonIds: ArrayList<Int>, comment: String)
    }

    private lateinit var binding: DialogReportChatBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogReportChatBinding.inflate(inflater, container, false)
        binding.tvReportTitle.text = model.headerText
        binding.tvReportDescription.text = model.headerDescription
        // Null options are skipped; the tag set here is read back as an Int on submit.
        model.options?.filterNotNull()?.forEach { option ->
            binding.llReasons.addView(CheckBox(requireContext()).apply {
                text = option.text
                tag = option.id
            })
        }
        binding.btnReportSubmit.setOnClickListener {
            val ids = ArrayList<Int>()
            for (i in 0 until binding.llReasons.childCount) {
                val box = binding.llReasons.getChildAt(i) as CheckBox
                if (box.isChecked) ids.add(box.tag as Int)
            }
            // The id list is empty when nothing is checked, and the dialog still submits and
            // closes.
            listener.onReportSubmitted(ids, binding.etReportComment.text.toString().trim())
            dismiss()
        }
        return binding.root
    }
}
