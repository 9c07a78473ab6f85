/*
 * Lets the tutor enter each student's marks for a paper test and hands them to the host. The stats
 * come from the arguments, or else from the host's BatchStatsProvider. rows holds the students,
 * and entered holds the text typed per student id; the list's text watchers keep entered up to
 * date and submit reads it back. submit checks every present row, sets absent rows' marks to null,
 * and passes all rows, the share check box and the set of their ids to onMarksSubmitted.
 */
package marks

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.tests.stats.BatchStats
import co.valmera.app.data.model.tests.stats.StudentMarks
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentMarksBinding
import databinding.ItemStudentMarksBinding
import utils.AppConstants
import java.util.Locale

/**
 * Entering the marks of a test on paper (TestPerformanceActivity): each student's marks, or absent.
 * Marks must lie between 0 and the test's maximum and every present student needs them; the marks
 * go to the host, with whether they are shared with the students.
 */
class MarksFragment : BaseFragment() {

    /** The host's stats and where the marks go. */
    interface BatchStatsProvider {
        fun getBatchStats(): BatchStats?

        fun onMarksSubmitted(testId: Int, requestCode: Int, data: ArrayList<StudentMarks>, marksShared: Boolean,
                             selectedStudents: HashSet<Int>)
    }

    private var provider: BatchStatsProvider? = null
    private lateinit var binding: FragmentMarksBinding
    private val rows = ArrayList<StudentMarks>()
    /**
     * Typed text keyed by student id, so input survives row recycling and is parsed only on
     * submit.
     */
    private val entered = HashMap<Int, String>()
    /**
     * Stays 0.0 when no stats are found, so then only a mark of 0 passes.
     */
    private var maxMarks = 0.0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host doesn't implement BatchStatsProvider; the stats then come only from
        // the arguments and submit sends nothing.
        provider = context as? BatchStatsProvider
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMarksBinding.inflate(inflater, container, false)
        val stats = requireArguments().getParcelable(PARAM_STATS) ?: provider?.getBatchStats()
        maxMarks = stats?.maxMarks ?: 0.0
        rows.clear()
        rows.addAll(stats?.students.orEmpty())
        // Seeds the text with saved marks, e.g. 12.0 shows as 12.
        rows.forEach { row -> row.marks?.let { entered[row.studentId] = format(it.toDouble()) } }
        binding.tvMaxMarks.text = getString(R.string.max_marks_x, format(maxMarks))
        binding.rvMarks.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMarks.adapter = MarksAdapter()
        binding.btnSubmit.setOnClickListener { submit() }
        return binding.root
    }

    private fun submit() {
        val test = requireArguments().getParcelable<TestBaseModel>(PARAM_TEST) ?: return
        val marked = ArrayList<StudentMarks>()
        for (row in rows) {
            // Absent students are sent too, with their marks cleared.
            if (row.isPresent != AppConstants.YesNo.YES.value) {
                row.marks = null
                marked.add(row)
                continue
            }
            // Blank, non-numeric or missing text gives null; surrounding spaces are ignored, so "
            // 7.5 " reads as 7.5.
            val value = entered[row.studentId]?.trim()?.toFloatOrNull()
            // Stops at the first present student without marks, and nothing is sent.
            if (value == null) {
                Toast.makeText(requireContext(), getString(R.string.enter_marks_of_x, row.name), Toast.LENGTH_SHORT).show()
                return
            }
            // Bounds are inclusive: with a maximum of 20, both 0 and 20 pass.
            if (value < 0 || value > maxMarks) {
                Toast.makeText(requireContext(), getString(R.string.marks_between_zero_and_x, format(maxMarks)), Toast.LENGTH_SHORT).show()
                return
            }
            row.marks = value
            marked.add(row)
        }
        // The selected set holds the id of every row, present or absent.
        provider?.onMarksSubmitted(test.batchTestId, REQUEST_UPLOAD_MARKS, marked, binding.cbShareMarks.isChecked,
            HashSet(marked.map { it.studentId }))
    }

    /**
     * Whole numbers lose their decimals (20.0 gives 20); others get two places with a dot in any
     * locale (7.5 gives 7.50).
     */
    private fun format(value: Double) = if (value % 1.0 == 0.0) value.toLong().toString() else String.format(Locale.US, "%.2f", value)

    private inner class MarksAdapter : RecyclerView.Adapter<MarksHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MarksHolder(ItemStudentMarksBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: MarksHolder, position: Int) {
            val row = rows[position]
            // The holder's watcher still belongs to the row it last showed; removing it first
            // keeps setText from writing this row's text into that row's entry.
            holder.watcher?.let { holder.binding.etMarks.removeTextChangedListener(it) }
            holder.binding.tvName.text = row.name
            holder.binding.etMarks.setText(entered[row.studentId] ?: "")
            val present = row.isPresent == AppConstants.YesNo.YES.value
            // Cleared before the checked state is set, so binding doesn't fire the previous row's
            // listener.
            holder.binding.cbAbsent.setOnCheckedChangeListener(null)
            holder.binding.cbAbsent.isChecked = !present
            holder.binding.etMarks.isEnabled = present
            // Toggling absent changes the row's isPresent in place, which submit reads later; the
            // typed text stays in entered.
            holder.binding.cbAbsent.setOnCheckedChangeListener { _, absent ->
                row.isPresent = if (absent) AppConstants.YesNo.NO.value else AppConstants.YesNo.YES.value
                holder.binding.etMarks.isEnabled = !absent
            }
            holder.watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    entered[row.studentId] = s?.toString() ?: ""
                }
            }.also { holder.binding.etMarks.addTextChangedListener(it) }
        }
    }

    private class MarksHolder(val binding: ItemStudentMarksBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The watcher added on the last bind, so the next bind can remove it.
         */
        var watcher: TextWatcher? = null
    }

    companion object {
        const val TAG = "MarksFragment"
        private const val PARAM_TEST = "PARAM_TEST"
        private const val PARAM_STATS = "PARAM_STATS"
        private const val REQUEST_UPLOAD_MARKS = 1

        @JvmStatic
        fun newInstance(test: TestBaseModel, batchStats: BatchStats?) = MarksFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_TEST, test)
                putParcelable(PARAM_STATS, batchStats)
            }
        }
    }
}
