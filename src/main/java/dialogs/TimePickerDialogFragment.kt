package dialogs

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A time picker: opens on [setTime] (now by default) and hands the picked hour (0-23) and minute
 * to the listener.
 */
class TimePickerDialogFragment : DialogFragment() {

    /** The picked time, hour of day from 0 to 23. */
    fun interface OnTimeSetListener {
        fun onTimeSet(hourOfDay: Int, minute: Int)
    }

    private var hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    private var minute = Calendar.getInstance().get(Calendar.MINUTE)
    private var is24HourView = false
    private var listener: OnTimeSetListener? = null

    @JvmOverloads
    fun setTime(hourOfDay: Int, minute: Int, is24HourView: Boolean = false) {
        this.hour = hourOfDay
        this.minute = minute
        this.is24HourView = is24HourView
    }

    fun setOnTimeSetListener(listener: OnTimeSetListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        TimePickerDialog(requireContext(), { _, h, m -> listener?.onTimeSet(h, m) }, hour, minute, is24HourView)

    companion object {
        const val TAG = "TimePickerDialogFragment"
    }
}
