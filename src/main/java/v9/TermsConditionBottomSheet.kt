/*
 * A bottom sheet shows the bank-change terms fetched through ProfileUpdateViewModel. Its accept
 * button follows a checkbox, and accepting closes the sheet and asks the EditProfileView for the
 * OTP step.
 */
package v9

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import common.Status
import databinding.SheetTermsConditionBinding
import u9.EditProfileView

/** The terms of a bank account change (the org's, else the app's own): once agreed, the OTP comes next (onOtpRequested). */
class TermsConditionBottomSheet(
    private val factory: ViewModelProvider.Factory,
    private val view: EditProfileView
) : BottomSheetDialogFragment() {

    private var binding: SheetTermsConditionBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return SheetTermsConditionBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        val viewModel = ViewModelProvider(this, factory)[ProfileUpdateViewModel::class.java]
        // btnAccept starts as the layout sets it; from the first tick on, it is enabled exactly
        // while the box is checked.
        binding.cbAccept.setOnCheckedChangeListener { _, checked -> binding.btnAccept.isEnabled = checked }
        binding.btnAccept.setOnClickListener {
            dismiss()
            view.onOtpRequested()
        }
        viewModel.bankTerms.observe(viewLifecycleOwner) {
            val text = it.data?.data?.description
            // The text is replaced only on success with a non-empty description. On an error or
            // empty terms, the layout's own text stays.
            if (it.status == Status.SUCCESS && !text.isNullOrEmpty()) binding.tvTerms.text = text
        }
        viewModel.fetchBankTerms()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
