/*
 * Fills the form from its arguments, enables or disables its fields, and on save builds a new
 * Enquiry from the trimmed text. newInstance packs the arguments; onViewCreated reads them back
 * and wires the save button; save checks the name, copies status and assignee from the enquiry
 * being edited, and calls the host activity's listener.
 */
package enquiryform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import co.valmera.app.R
import co.valmera.app.data.model.enquiry.Enquiry
import databinding.FragmentEnquiryFormBinding

/**
 * The enquiry form (name, mobile, subject, source, notes) of the add and edit screens: adding
 * starts from the name and mobile given, editing from the enquiry. Saving hands the filled
 * enquiry to the host screen; a form without a name is refused.
 */
class EnquiryFormFragment : Fragment() {

    /** The host screen: onEnquiryAdded when adding, updateEnquiry when editing. */
    interface OnEnquiryAddedListener {
        /**
         * Both methods default to doing nothing, so a host overrides only the one its screen uses.
         */
        fun onEnquiryAdded(enquiry: Enquiry) {}

        fun updateEnquiry(enquiry: Enquiry) {}
    }

    companion object {
        const val TAG = "EnquiryFormFragment"

        @JvmStatic
        fun newInstance(enquiry: Enquiry?, isAdd: Boolean, name: String?, mobile: String?, isEditable: Boolean) =
            EnquiryFormFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("param_enquiry", enquiry)
                    putBoolean("param_is_add", isAdd)
                    putString("PARAM_NAME", name)
                    putString("PARAM_MOBILE", mobile)
                    putBoolean("PARAM_IS_EDITABLE", isEditable)
                }
            }
    }

    /**
     * Set in onCreateView; reading it before then throws.
     */
    private lateinit var binding: FragmentEnquiryFormBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEnquiryFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val enquiry = args.getParcelable<Enquiry>("param_enquiry")
        // When an enquiry is given, the name and mobile arguments are not read.
        if (enquiry != null) {
            binding.etName.setText(enquiry.name)
            binding.etMobile.setText(enquiry.mobile)
            binding.etSubject.setText(enquiry.subject)
            binding.etSource.setText(enquiry.source)
            binding.etNotes.setText(enquiry.notes)
        } else {
            binding.etName.setText(args.getString("PARAM_NAME"))
            binding.etMobile.setText(args.getString("PARAM_MOBILE"))
        }
        // When the key is absent the fields stay enabled.
        val editable = args.getBoolean("PARAM_IS_EDITABLE", true)
        listOf(binding.etName, binding.etMobile, binding.etSubject, binding.etSource, binding.etNotes).forEach { it.isEnabled = editable }
        // The enquiry and isAdd are read once here and captured, so every tap saves against the
        // same original.
        binding.bSave.setOnClickListener { save(enquiry, args.getBoolean("param_is_add")) }
    }

    private fun save(original: Enquiry?, isAdd: Boolean) {
        val name = binding.etName.text.toString().trim()
        // Trimming first means a name of only spaces is refused too.
        if (name.isEmpty()) {
            Toast.makeText(requireContext(), R.string.enquiry_name_required, Toast.LENGTH_SHORT).show()
            return
        }
        // Only the five form fields and the three copied below are set on this new object;
        // anything else the original held is left at Enquiry's defaults.
        val enquiry = Enquiry()
        enquiry.name = name
        enquiry.mobile = binding.etMobile.text.toString().trim()
        enquiry.subject = binding.etSubject.text.toString().trim()
        enquiry.source = binding.etSource.text.toString().trim()
        enquiry.notes = binding.etNotes.text.toString().trim()
        // An edit keeps what the form does not show (status, assignee).
        original?.let {
            enquiry.status = it.status
            enquiry.assignedLead = it.assignedLead
            enquiry.assignedLeadName = it.assignedLeadName
        }
        // If the host activity does not implement the listener, save ends quietly after building
        // the enquiry.
        val listener = activity as? OnEnquiryAddedListener ?: return
        if (isAdd) listener.onEnquiryAdded(enquiry) else listener.updateEnquiry(enquiry)
    }
}
