/*
 * Keeps the start date, the bounds, the title and the listener in plain fields that are set before
 * showing. They are read only when onCreateDialog builds the platform DatePickerDialog. None of
 * them is saved, so a re-created fragment opens on today with no bounds, no title and no listener.
 */
package dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import listeners.OnDateSetListener
import java.util.Calendar

/**
 * A date picker: opens on [setDate] (today by default), keeps to [setMinDate]/[setMaxDate] when
 * set, and hands the picked date to the listener.
 */
class DatePickerFragment @javax.inject.Inject constructor() : DialogFragment() {

    /**
     * Created with the fragment, so by default the picker starts on the day the fragment was
     * constructed.
     */
    private val calendar: Calendar = Calendar.getInstance()
    private var minDate: Long? = null
    private var maxDate: Long? = null
    private var title: String? = null
    private var listener: OnDateSetListener? = null

    /**
     * The month is zero-based, as in Calendar: March is 2. Only year, month and day change.
     */
    fun setDate(year: Int, month: Int, day: Int) {
        calendar.set(year, month, day)
    }

    fun setMinDate(millis: Long) {
        minDate = millis
    }

    fun setMaxDate(millis: Long) {
        maxDate = millis
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setOnDateSetListener(listener: OnDateSetListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The month handed to the listener is zero-based as well and is passed on as given.
        val dialog = DatePickerDialog(
            requireContext(),
            { _, year, month, day -> listener?.onDateSet(year, month, day) },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )
        // The bounds are epoch milliseconds, and null leaves that side unbounded.
        minDate?.let { dialog.datePicker.minDate = it }
        maxDate?.let { dialog.datePicker.maxDate = it }
        title?.let { dialog.setTitle(it) }
        return dialog
    }

    companion object {
        const val TAG = "DatePickerFragment"
    }
}
