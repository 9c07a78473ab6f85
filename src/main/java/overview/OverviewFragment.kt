/*
 * Shows one batch's summary fields and refreshes them from the network on demand. The batch and
 * optional timings come in as arguments, and the days arrive later through setDays. Every change
 * (setDays, updateBatch or a refresh result) goes through show, which redraws from the fields
 * while a view exists. The host's timing screen is reached through whichever
 * OverviewFragmentListener method the host activity overrides.
 */
package overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentBatchOverviewBinding
import io.reactivex.disposables.CompositeDisposable

/**
 * The overview tab of a batch (tutor's and student's batch screens): its code, course, subject,
 * students, class days and timings; the timings button opens the batch's timetable through the
 * host. A refresh reads the batch again.
 */
class OverviewFragment : BaseFragment() {

    /** What the host screen answers for its overview page. */
    interface OverviewFragmentListener {
        /** The tutor's batch screen opens the batch's timings. */
        fun openTimings() {}

        /** The student's batch screen opens the batch's timings. */
        fun openBatchTiming() {}
    }

    /**
     * This is null outside the view's lifetime, and show returns early then. Updates made without
     * a view are kept in the fields and drawn when the view is next created.
     */
    private var binding: FragmentBatchOverviewBinding? = null
    private var batch: BatchList? = null
    private var coownerSettings: BatchCoownerSettings? = null
    private var days: String? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        batch = arguments?.getParcelable(PARAM_BATCH)
        coownerSettings = arguments?.getParcelable(PARAM_COOWNER_SETTINGS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentBatchOverviewBinding.inflate(inflater, container, false)
        binding = b
        // Both callbacks are called, and each has an empty default, so only the one the host
        // overrides does anything.
        b.btnTimings.setOnClickListener {
            (activity as? OverviewFragmentListener)?.let { host ->
                host.openTimings()
                host.openBatchTiming()
            }
        }
        show()
        isDataLoaded = true
        return b.root
    }

    private fun show() {
        val b = binding ?: return
        val batch = batch
        b.tvBatchCode.text = getString(R.string.batch_code_x, batch?.batchCode ?: "")
        b.tvCourse.text = batch?.courseName
        b.tvSubject.text = batch?.subjectName
        // A missing batch shows an empty code and a count of 0 rather than null text.
        b.tvStudentsCount.text = getString(R.string.students_count_x, batch?.currentStudentsCount ?: 0)
        b.tvDays.text = days
        // The batch's own timings win, and the PARAM_TIMINGS argument is used only when they are
        // null; with neither, an empty list is used. Each timing becomes one line of its non-null
        // subject, start and end joined by spaces. For example, subject null, start 10:00 and end
        // 11:00 give "10:00 11:00".
        val timings: List<Timing> = batch?.timings ?: arguments?.getParcelableArrayList<Timing>(PARAM_TIMINGS) ?: emptyList()
        b.tvTimings.text = timings.joinToString("\n") { listOfNotNull(it.subjectName, it.start, it.end).joinToString(" ") }
    }

    /** Reads the batch again and shows it. */
    fun refresh() {
        // Without a batch code or an attached context there is nothing to request, so the refresh
        // is skipped.
        val code = batch?.batchCode ?: return
        val context = context ?: return
        // The response's data replaces the batch through updateBatch, and null data leaves the
        // current batch shown. An error without a message falls back to the some_error string.
        disposables.add(activityComponent.dataManager().getBatchDetails(code, batch?.batchId?.toString())
            .subscribeOn(activityComponent.schedulerProvider().io())
            .observeOn(activityComponent.schedulerProvider().ui())
            .subscribe({ response -> response.data?.let { updateBatch(it) } },
                { onError(it.message ?: context.getString(R.string.some_error)) }))
    }

    fun reload() = show()

    override fun loadData() = refresh()

    fun setDays(days: String?) {
        this.days = days
        show()
    }

    fun updateBatch(batch: BatchList?) {
        this.batch = batch
        show()
    }

    fun updateCoownerSettings(settings: BatchCoownerSettings?) {
        coownerSettings = settings
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // This is cleared in onDestroy rather than onDestroyView, so a refresh still running when
        // the view goes keeps going and updates the batch field for the next view.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val TAG = "OverviewFragment"
        private const val PARAM_BATCH = "param_batch_details"
        private const val PARAM_COOWNER_SETTINGS = "param_coowner_settings"
        private const val PARAM_TIMINGS = "param_batch_timings"

        @JvmStatic
        fun tag() = TAG

        @JvmStatic
        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?) = OverviewFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_BATCH, batch)
                putParcelable(PARAM_COOWNER_SETTINGS, coownerSettings)
            }
        }

        @JvmStatic
        fun newInstance(batch: BatchList?, timings: ArrayList<Timing>?) = OverviewFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_BATCH, batch)
                putParcelableArrayList(PARAM_TIMINGS, timings)
            }
        }
    }
}
