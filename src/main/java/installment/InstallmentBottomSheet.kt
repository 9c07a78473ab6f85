package installment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.LayoutBottomSheetInstallmentBinding

/**
 * The alert about a course's instalments (an instalment is due): its heading and text and a button
 * that pays the amount the alert names (InstallmentListener.onInstallmentPaid).
 */
class InstallmentBottomSheet : BottomSheetDialogFragment() {

    interface InstallmentListener {
        fun onInstallmentPaid(amount: Long)
    }

    private var model: GetOverviewModel.InstallmentAlert? = null
    private var listener: InstallmentListener? = null

    companion object {
        fun newInstance(model: GetOverviewModel.InstallmentAlert, listener: InstallmentListener) =
            InstallmentBottomSheet().apply {
                this.model = model
                this.listener = listener
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutBottomSheetInstallmentBinding.inflate(inflater, container, false)
        // Rebuilt by the system (no alert kept): nothing to show.
        val alert = model ?: run { dismissAllowingStateLoss(); return binding.root }
        binding.tvHeading.text = alert.heading
        binding.tvText.text = alert.text
        binding.btnPay.text = alert.buttonModel?.text ?: alert.purchaseText
        binding.btnPay.setOnClickListener {
            dismiss()
            listener?.onInstallmentPaid(alert.purchaseAmount ?: 0L)
        }
        return binding.root
    }
}
