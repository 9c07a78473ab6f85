/*
 * Shows a batch test's stats on a page of the host activity. The stats come from the fragment
 * arguments, or from the activity's BatchStatsProvider when none were passed. onCreateView fills
 * the appeared count and the average once. When results are shown, it lists students with marks
 * from highest to lowest through the private adapter. The host activity, if it implements
 * StatsFragmentListener, handles marks editing and refreshing. Every listener call is null-safe,
 * so without such a host the marks button stays hidden and swipe-to-refresh only stops the
 * spinner.
 */
package stats

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.tests.TestSections
import co.valmera.app.data.model.tests.stats.BatchStats
import co.valmera.app.data.model.tests.stats.StudentMarks
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentTestStatsBinding
import databinding.ItemStudentResultBinding
import marks.MarksFragment
import utils.AppConstants
import java.util.Locale

/**
 * A batch test's stats on TestPerformanceActivity: how many appeared, the average, and with
 * [showResult] each student's marks and rank. The stats are the host's (its BatchStatsProvider);
 * tutors who may edit enter or change the marks of a test on paper from here.
 */
class StatsFragment : BaseFragment() {

    /** What the host does for the stats page. */
    interface StatsFragmentListener {
        fun showMarks()

        /**
         * Read once, while the view is being created; the marks button does not update if the
         * permission changes afterwards.
         */
        fun hasEditPermission(): Boolean

        fun refreshData()

        fun onRefreshRequested()

        fun onSectionsSubmitted(testId: Int, sections: ArrayList<TestSections>, requestCode: Int)
    }

    /**
     * Null when the host activity does not implement StatsFragmentListener.
     */
    private var listener: StatsFragmentListener? = null
    private lateinit var binding: FragmentTestStatsBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? StatsFragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTestStatsBinding.inflate(inflater, container, false)
        // Throws if the fragment was created without arguments, so it has to be built through
        // newInstance.
        val args = requireArguments()
        val test = args.getParcelable<TestBaseModel>(PARAM_TEST)
        // Passed stats win over the host's. If neither exists, the page shows "0 of 0" appeared,
        // "-" as the average and an empty list.
        val stats = args.getParcelable(PARAM_STATS) ?: (activity as? MarksFragment.BatchStatsProvider)?.getBatchStats()
        val showResult = args.getBoolean(PARAM_SHOW_RESULT)
        binding.tvAppeared.text = getString(R.string.x_of_y_appeared, stats?.appearedStudents ?: 0, stats?.totalStudents ?: 0)
        // Shown only when at least one student appeared. For example, an average of 45.5 out of a
        // maximum of 100 reads "45.50 / 100.00".
        binding.tvAverage.text = if (stats != null && stats.appearedStudents > 0)
            String.format(Locale.getDefault(), "%.2f / %.2f", stats.avgMarks, stats.maxMarks) else "-"
        // Students without marks are dropped, and the rest are sorted highest first; the sort is
        // stable, so equal marks keep the server's order. With showResult false the list is empty.
        val students = if (showResult) stats?.students.orEmpty().filter { it.marks != null }.sortedByDescending { it.marks } else emptyList()
        binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
        binding.rvResults.adapter = ResultsAdapter(students)
        val onPaper = test?.testType == AppConstants.TestType.Offline.value
        // Visible only for an offline (paper) test whose host reports edit permission; a missing
        // listener counts as no permission.
        binding.btnMarks.visibility = if (onPaper && listener?.hasEditPermission() == true) View.VISIBLE else View.GONE
        binding.btnMarks.setOnClickListener { listener?.showMarks() }
        binding.swipeRefresh.setOnRefreshListener {
            // The spinner stops at once; any reload is left to the host through
            // onRefreshRequested.
            binding.swipeRefresh.isRefreshing = false
            listener?.onRefreshRequested()
        }
        return binding.root
    }

    /**
     * The rows are fixed when the adapter is built, so new stats show up only when the view is
     * created again.
     */
    private class ResultsAdapter(private val rows: List<StudentMarks>) : RecyclerView.Adapter<ResultHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ResultHolder(ItemStudentResultBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ResultHolder, position: Int) {
            val row = rows[position]
            holder.binding.tvName.text = row.name
            holder.binding.tvMarks.text = String.format(Locale.getDefault(), "%.2f", row.marks)
            // A rank of zero or below is shown as "-".
            holder.binding.tvRank.text = if (row.rank > 0) row.rank.toString() else "-"
        }
    }

    private class ResultHolder(val binding: ItemStudentResultBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        const val TAG = "StatsFragment"
        private const val PARAM_STATS = "PARAM_STATS"
        private const val PARAM_TEST = "PARAM_TEST"
        private const val PARAM_SHOW_RESULT = "PARAM_SHOW_RESULT"

        /** With no [batchStats] the host's are shown. */
        @JvmStatic
        fun newInstance(batchStats: BatchStats?, test: TestBaseModel, showResult: Boolean) = StatsFragment().apply {
            // batchStats may be null here; onCreateView then falls back to the host's stats.
            arguments = Bundle().apply {
                putParcelable(PARAM_STATS, batchStats)
                putParcelable(PARAM_TEST, test)
                putBoolean(PARAM_SHOW_RESULT, showResult)
            }
        }
    }
}
