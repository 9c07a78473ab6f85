/*
 * A sheet prefilled from the current attempts text: the unlimited box is ticked when that text
 * equals the unlimited string, otherwise the text goes into the number field. Done reports the
 * choice to the listener as text and closes the sheet.
 */
package ba

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.SheetFreeTestCountBinding

/** How many times a student may take a free test: a number of at least one, or unlimited. */
class FreeTestCountBottomSheet(
    private val listener: FreeTestListener,
    private val attemptsText: String?
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetFreeTestCountBinding.inflate(inflater, container, false)
        val unlimited = getString(R.string.unlimited)
        binding.cbUnlimited.isChecked = attemptsText == unlimited
        if (attemptsText != null && attemptsText != unlimited) binding.etAttempts.setText(attemptsText)
        binding.btnDone.setOnClickListener {
            val count = binding.etAttempts.text.toString().trim().toIntOrNull()
            // Unlimited wins even if a number is typed. Example: " 3 " reports "3", while "0",
            // "-2" or non-numbers show a toast and keep the sheet open.
            when {
                binding.cbUnlimited.isChecked -> done(unlimited)
                count != null && count >= 1 -> done(count.toString())
                else -> Toast.makeText(requireContext(), R.string.enter_valid_attempts, Toast.LENGTH_SHORT).show()
            }
        }
        return binding.root
    }

    private fun done(text: String) {
        listener.onAttemptsSet(text)
        dismiss()
    }
}
