/*
 * Lets the user pick a free test's opening and closing moments, each as a date dialog followed by
 * a time dialog. Each pick writes the formatted time into its text view and stores the epoch
 * seconds in startEpoch or endEpoch. On Done, the sheet checks the picks and passes only the times
 * picked in this session to the listener.
 */
package ba

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.SheetFreeTestTimeBinding
import utils.DateUtils3
import java.util.Calendar

/**
 * When a free test opens (required) and closes (optional, after it opens): each picked as a date then
 * a time; Done hands both to the listener.
 */
class FreeTestTimeBottomSheet(
    private val listener: FreeTestListener,
    private val fromTime: String,
    private val toTime: String
) : BottomSheetDialogFragment() {

    private lateinit var binding: SheetFreeTestTimeBinding
    /**
     * These stay null until the user picks a time in this sheet; fromTime and toTime are only the
     * texts shown at first.
     */
    private var startEpoch: Long? = null
    private var endEpoch: Long? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetFreeTestTimeBinding.inflate(inflater, container, false)
        binding.tvStartTime.text = fromTime
        binding.tvEndTime.text = toTime
        binding.tvStartTime.setOnClickListener { pick(binding.tvStartTime) { startEpoch = it } }
        binding.tvEndTime.setOnClickListener { pick(binding.tvEndTime) { endEpoch = it } }
        binding.btnDone.setOnClickListener { onDone() }
        return binding.root
    }

    /**
     * Starts both dialogs at the current date and time. The time dialog opens only after a date is
     * chosen, so a cancelled date dialog leaves both the text and the epoch unchanged.
     */
    private fun pick(target: TextView, picked: (Long) -> Unit) {
        val now = Calendar.getInstance()
        DatePickerDialog(requireContext(), { _, year, month, day ->
            TimePickerDialog(requireContext(), { _, hour, minute ->
                val at = Calendar.getInstance().apply { set(year, month, day, hour, minute, 0) }
                // Calendar.set leaves the milliseconds as they were, and this integer division
                // drops them; for example, 10:30:00.450 becomes a whole number of seconds ending
                // on the minute.
                val epoch = at.timeInMillis / 1000
                target.text = DateUtils3.formatEpoch(epoch)
                picked(epoch)
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun onDone() {
        val start = startEpoch
        val end = endEpoch
        // A start time is required only when none was shown at first; when editing, with fromTime
        // already set, the user may leave it untouched.
        if (start == null && fromTime.isEmpty()) {
            Toast.makeText(requireContext(), R.string.select_start_time, Toast.LENGTH_SHORT).show()
            return
        }
        // The order check runs only when both times were picked here; equal times are rejected as
        // well as an earlier end.
        if (start != null && end != null && end <= start) {
            Toast.makeText(requireContext(), R.string.end_time_after_start_time, Toast.LENGTH_SHORT).show()
            return
        }
        // The listener receives the text as formatted by pick along with its epoch; a time that
        // was not picked here is not reported at all.
        start?.let { listener.onStartTimeSet(binding.tvStartTime.text.toString(), it) }
        end?.let { listener.onEndTimeSet(binding.tvEndTime.text.toString(), it) }
        dismiss()
    }
}
