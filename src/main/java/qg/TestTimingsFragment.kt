/*
 * Shows and edits a test's timings and hands each value to the host activity through
 * TimingsListener. onCreateView decides from the test's type whether it is a platform test,
 * meaning online and of the CLP_CMS or TB_CMS kind. A platform test shows the open, close and
 * result window; any other test shows the date and time row. Picked dates and times go to the
 * listener at once, while attempts, result options and the SMS choice are read and sent only on
 * Save, followed by saveTest. Initial values come from the arguments newInstance writes, and the
 * listener is the host context, looked up in onAttach.
 */
package qg

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentTestTimingsBinding
import utils.AppConstants
import utils.DateUtils3
import java.util.Calendar

/**
 * A test's timings step. A test on paper (or a plain online one) has a date and a time; a test on
 * the test platform opens and closes (the close after the open), has attempts and may publish its
 * result on a date. Save hands the timings to the host.
 */
class TestTimingsFragment : BaseFragment() {

    /** What the test screens hear from the timings step. */
    interface TimingsListener {
        /**
         * Each set method forwards to its matching on method, so a host need override only the on
         * names; every on method defaults to doing nothing.
         */
        fun setStartDate(startDateCalendar: Calendar) = onDateSelected(startDateCalendar)

        /**
         * The end date forwards to onTimeSelected; on the paper path, the picked time of day
         * arrives here.
         */
        fun setEndDate(endDateCalendar: Calendar) = onTimeSelected(endDateCalendar)

        fun setResultDate(resultDateCalendar: Calendar) = onResultTimeSelected(resultDateCalendar)

        fun setStartTime(startTimeCalendar: Calendar) = onStartTimeSelected(startTimeCalendar)

        fun setEndTime(endTimeCalendar: Calendar) = onEndTimeSelected(endTimeCalendar)

        fun setNumberOfAttempts(count: Long) = onNumberOfAttemptsChanged(count)

        fun setResultCheck(count: Int) = onResultCheckSelected(count)

        fun setResultSms(send: Boolean) = onResultSmsChanged(send)

        fun setSendSms(sms: Boolean) = onSendSmsChanged(sms)

        fun saveTest() = onSaveTest()

        // The same answers under the names the create screen takes them by (the date and the time of
        // a test on paper, the platform test's window).
        fun onDateSelected(dateCalendar: Calendar) {}

        fun onTimeSelected(selectedTime: Calendar) {}

        fun onResultTimeSelected(resultTimeCalendar: Calendar) {}

        fun onStartTimeSelected(startTimeCalendar: Calendar) {}

        fun onEndTimeSelected(endTimeCalendar: Calendar) {}

        fun onNumberOfAttemptsChanged(attempts: Long) {}

        fun onResultCheckSelected(resultCheck: Int) {}

        fun onResultSmsChanged(sendResultSms: Boolean) {}

        fun onSendSmsChanged(sendSmsSelected: Boolean) {}

        fun onSaveTest() {}
    }

    /**
     * Null when the host does not implement TimingsListener; every listener call then does
     * nothing.
     */
    private var listener: TimingsListener? = null
    private lateinit var binding: FragmentTestTimingsBinding
    /**
     * start and end hold the platform test's open and close as last picked, for the check on Save.
     */
    private var start: Calendar? = null
    private var end: Calendar? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? TimingsListener
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTestTimingsBinding.inflate(inflater, container, false)
        val args = requireArguments()
        val test = args.getParcelable<TestBaseModel>(PARAM_TEST)
        // A missing test, or any other type, counts as not on the platform and gets the date and
        // time row.
        val onPlatform = test?.testType == AppConstants.TestType.Online.value &&
            (test.onlineTestType == AppConstants.OnlineTestType.CLP_CMS.value || test.onlineTestType == AppConstants.OnlineTestType.TB_CMS.value)
        binding.llDateTime.visibility = if (onPlatform) View.GONE else View.VISIBLE
        binding.llWindow.visibility = if (onPlatform) View.VISIBLE else View.GONE
        if (onPlatform) {
            start = args.getSerializable(PARAM_START_TIME) as? Calendar
            end = args.getSerializable(PARAM_END_TIME) as? Calendar
            show(binding.tvStartTime, start)
            show(binding.tvEndTime, end)
            show(binding.tvResultTime, args.getSerializable(PARAM_RESULT_DATE) as? Calendar)
            // Zero, negative or missing attempts show an empty box, so Save then asks for a valid
            // number.
            binding.etAttempts.setText(test?.numberOfAttempts?.takeIf { it > 0 }?.toString() ?: "")
            binding.cbResultCheck.isChecked = test?.resultCheck == AppConstants.YesNo.YES.value
            binding.cbResultSms.isChecked = test?.resultSMS == AppConstants.YesNo.YES.value
            // Each pick updates the field used for validation, then the label, then the host.
            binding.tvStartTime.setOnClickListener { pickDateTime { start = it; show(binding.tvStartTime, it); listener?.setStartTime(it) } }
            binding.tvEndTime.setOnClickListener { pickDateTime { end = it; show(binding.tvEndTime, it); listener?.setEndTime(it) } }
            binding.tvResultTime.setOnClickListener { pickDateTime { show(binding.tvResultTime, it); listener?.setResultDate(it) } }
        } else {
            val date = args.getSerializable(PARAM_START_DATE) as? Calendar
            show(binding.tvDate, date, DateUtils3.DISPLAY_DATE_FORMAT)
            show(binding.tvTime, args.getSerializable(PARAM_END_DATE) as? Calendar, DateUtils3.FORMAT_TIME)
            binding.tvDate.setOnClickListener {
                // The picker opens on the date passed in the arguments, or on today if none was
                // passed.
                val now = date ?: Calendar.getInstance()
                DatePickerDialog(requireContext(), { _, y, m, d ->
                    val picked = Calendar.getInstance().apply { clear(); set(y, m, d) }
                    show(binding.tvDate, picked, DateUtils3.DISPLAY_DATE_FORMAT)
                    listener?.setStartDate(picked)
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
            }
            binding.tvTime.setOnClickListener {
                // The picker starts at the current time, not at the time already shown.
                val now = Calendar.getInstance()
                TimePickerDialog(requireContext(), { _, h, min ->
                    val picked = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, min) }
                    show(binding.tvTime, picked, DateUtils3.FORMAT_TIME)
                    // A paper test's time goes to the host through setEndDate.
                    listener?.setEndDate(picked)
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
            }
        }
        // sendSMS must be exactly true; null or false leaves the box clear.
        binding.cbSendSms.isChecked = test?.sendSMS == true
        binding.btnSave.setOnClickListener {
            if (onPlatform) {
                val s = start
                val e = end
                // Checked only when both are set; an end equal to the start is rejected too,
                // because after is strict.
                if (s != null && e != null && !e.after(s)) {
                    Toast.makeText(requireContext(), R.string.end_time_after_start_time, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The text is trimmed first: " 3 " gives 3, while "", "abc" or "0" fail the check
                // below.
                val attempts = binding.etAttempts.text.toString().trim().toLongOrNull()
                if (attempts == null || attempts < 1) {
                    Toast.makeText(requireContext(), R.string.enter_valid_attempts, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Values go in this order, with saveTest last, so the host holds every value
                // before it saves.
                listener?.setNumberOfAttempts(attempts)
                listener?.setResultCheck(if (binding.cbResultCheck.isChecked) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value)
                listener?.setResultSms(binding.cbResultSms.isChecked)
            }
            listener?.setSendSms(binding.cbSendSms.isChecked)
            // Reached for both kinds of test; a paper test sends only the SMS choice here, because
            // its date and time went out when picked.
            listener?.saveTest()
        }
        return binding.root
    }

    /**
     * The time dialog opens only after a date is chosen, and cancelling either dialog never calls
     * picked. Both dialogs start at now. clear() zeroes the seconds, so picking 5 March at 14:30
     * gives exactly that minute.
     */
    private fun pickDateTime(picked: (Calendar) -> Unit) {
        val now = Calendar.getInstance()
        DatePickerDialog(requireContext(), { _, y, m, d ->
            TimePickerDialog(requireContext(), { _, h, min ->
                picked(Calendar.getInstance().apply { clear(); set(y, m, d, h, min) })
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * A null calendar clears the label; the default pattern joins the date and time formats with a
     * comma.
     */
    private fun show(view: TextView, calendar: Calendar?, pattern: String = "${DateUtils3.DISPLAY_DATE_FORMAT}, ${DateUtils3.FORMAT_TIME}") {
        view.text = calendar?.let { DateUtils3.formatDate(it.time, pattern) } ?: ""
    }

    companion object {
        const val TAG = "TestTimingsFragment"
        private const val PARAM_BATCH = "PARAM_BATCH"
        private const val PARAM_TEST = "PARAM_TEST"
        private const val PARAM_START_DATE = "PARAM_START_DATE"
        private const val PARAM_END_DATE = "PARAM_END_DATE"
        private const val PARAM_START_TIME = "PARAM_START_TIME"
        private const val PARAM_END_TIME = "PARAM_END_TIME"
        private const val PARAM_RESULT_DATE = "PARAM_RESULT_DATE"
        private const val PARAM_IS_EDIT = "PARAM_IS_EDIT"

        /**
         * Calendars travel as Serializable and onCreateView reads them back by the same keys; a
         * null value is stored and read back as null.
         */
        @JvmStatic
        fun newInstance(batch: BatchBaseModel?, test: TestBaseModel?, startDate: Calendar?, endDate: Calendar?, startTime: Calendar?,
                        endTime: Calendar?, resultDate: Calendar?, isEdit: Boolean) = TestTimingsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_BATCH, batch)
                putParcelable(PARAM_TEST, test)
                putSerializable(PARAM_START_DATE, startDate)
                putSerializable(PARAM_END_DATE, endDate)
                putSerializable(PARAM_START_TIME, startTime)
                putSerializable(PARAM_END_TIME, endTime)
                putSerializable(PARAM_RESULT_DATE, resultDate)
                putBoolean(PARAM_IS_EDIT, isEdit)
            }
        }
    }
}
