package sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.BottomSheetCreateOptionsBinding

/**
 * Shown to a batch owner whose premium plan is not active when they try a premium action (editing
 * a batch, a test or an announcement, duplicating a batch, fees, enquiries): the action needs the
 * premium plan. The button closes it.
 */
class PremiumPlanSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BottomSheetCreateOptionsBinding.inflate(inflater, container, false)
        binding.btnOk.setOnClickListener { dismiss() }
        return binding.root
    }

    companion object {
        const val TAG = "PremiumPlanSheet"
    }
}
