/*
 * Shows a one-button notice that a free test was saved, choosing the "added" or "updated" text
 * from isUpdate. The OK button only dismisses the sheet, so the host learns of the close in
 * onDismiss, whether the sheet closed by OK or by being cancelled.
 */
package ba

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.SheetFreeTestSaveBinding

/** The free test was added ([isUpdate] false) or changed; closing the sheet tells the listener. */
class FreeTestSaveBottomSheet(
    private val listener: Listener,
    private val isUpdate: Boolean
) : BottomSheetDialogFragment() {

    interface Listener {
        fun onDismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetFreeTestSaveBinding.inflate(inflater, container, false)
        binding.tvMessage.setText(if (isUpdate) R.string.free_test_updated else R.string.free_test_added)
        binding.btnOk.setOnClickListener { dismiss() }
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The fragment's own dismissal handling runs before the listener is told, so the host acts
        // on a sheet that has already closed.
        super.onDismiss(dialog)
        listener.onDismiss()
    }
}
