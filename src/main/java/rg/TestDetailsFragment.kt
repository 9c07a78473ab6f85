/*
 * Shows a test's batch, name and student count from its arguments and, for a new test, a radio
 * group of test kinds. On creation it reports the known count and the batch to the host, and each
 * kind picked is written onto the test and reported. Next requires a name and, for a new test, one
 * of the three kinds, then stores the trimmed name. The test then goes to a TestUpdateView host
 * when editing, or otherwise to the details listener. The listener is the host activity, and only
 * when that activity implements DetailsListener.
 */
package rg

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentTestDetailsBinding
import qi.TestUpdateView
import utils.AppConstants

/**
 * A test's details step: its batch, name and students. Next hands the named test on (an edited test
 * to its screen's timings, a new one to its host); a test needs a name.
 */
class TestDetailsFragment : BaseFragment() {

    /** What the test screens hear from the details step. */
    interface DetailsListener {
        /**
         * By default, selecting a batch just forwards to onSelectedBatchChanged, so a host can
         * override either method.
         */
        fun onBatchSelected(selectedBatch: BatchBaseModel) = onSelectedBatchChanged(selectedBatch)

        fun onSelectedBatchChanged(selectedBatch: BatchBaseModel) {}

        /** A new test's kind (AppConstants.TestType value) was picked. */
        fun onTestTypeSelected(testType: Int) {}

        fun onBatchesLoaded(batches: ArrayList<BatchBaseModel>) {}

        fun onCountChanged(count: Int) {}

        fun onTestDetailsSelected(test: TestBaseModel) {}
    }

    private var listener: DetailsListener? = null
    private lateinit var binding: FragmentTestDetailsBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves listener null, and every call to it
        // is skipped.
        listener = context as? DetailsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTestDetailsBinding.inflate(inflater, container, false)
        val args = requireArguments()
        // Without a test argument a fresh model is filled in, so Next always has a test to hand
        // on.
        val test = args.getParcelable(PARAM_TEST) ?: TestBaseModel()
        val batch = args.getParcelable<BatchBaseModel>(PARAM_BATCH)
        binding.tvBatchName.text = batch?.name
        binding.etTestName.setText(test.testName)
        val students = args.getInt(PARAM_STUDENTS, -1)
        // -1 (not known) hides the line and skips the count callback below, though the text is
        // still set.
        binding.tvStudents.visibility = if (students >= 0) View.VISIBLE else View.GONE
        binding.tvStudents.text = getString(R.string.students_in_test, students)
        if (students >= 0) listener?.onCountChanged(students)
        batch?.let { listener?.onBatchSelected(it) }
        // A new test picks its kind here (an edited test keeps its own).
        val types = mapOf(R.id.rb_online to AppConstants.TestType.Online.value, R.id.rb_offline to AppConstants.TestType.Offline.value,
            R.id.rb_practice to AppConstants.TestType.Practice.value)
        binding.rgTestType.visibility = if (args.getBoolean(PARAM_IS_EDIT)) View.GONE else View.VISIBLE
        // Preselects the button whose kind equals the test's kind; a kind that none of the three
        // buttons carries leaves the group unchecked.
        types.entries.firstOrNull { it.value == test.testType }?.let { binding.rgTestType.check(it.key) }
        binding.rgTestType.setOnCheckedChangeListener { _, id ->
            types[id]?.let { test.testType = it; listener?.onTestTypeSelected(it) }
        }
        binding.btnNext.setOnClickListener {
            val name = binding.etTestName.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(requireContext(), R.string.enter_test_name, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A new test whose testType matches none of the three buttons is stopped here until a
            // kind is picked; an edited test skips this check.
            if (!args.getBoolean(PARAM_IS_EDIT) && test.testType !in types.values) {
                Toast.makeText(requireContext(), R.string.select_test_type, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            test.testName = name
            val host = activity
            // When editing with a host that is not a TestUpdateView, the test goes to the listener
            // instead.
            if (args.getBoolean(PARAM_IS_EDIT) && host is TestUpdateView) host.onTestFetched(test)
            else listener?.onTestDetailsSelected(test)
        }
        return binding.root
    }

    companion object {
        const val TAG = "TestDetailsFragment"
        private const val PARAM_TEST = "PARAM_TEST"
        private const val PARAM_BATCHES = "PARAM_BATCHES"
        private const val PARAM_BATCH = "PARAM_BATCH"
        private const val PARAM_IS_EDIT = "PARAM_IS_EDIT"
        private const val PARAM_STUDENTS = "PARAM_STUDENTS"

        /** [studentsInTest] -1 when not known. */
        @JvmStatic
        fun newInstance(test: TestBaseModel?, batches: ArrayList<BatchBaseModel>?, batch: BatchBaseModel?, isEdit: Boolean,
                        studentsInTest: Int) = TestDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_TEST, test)
                putParcelableArrayList(PARAM_BATCHES, batches)
                putParcelable(PARAM_BATCH, batch)
                putBoolean(PARAM_IS_EDIT, isEdit)
                putInt(PARAM_STUDENTS, studentsInTest)
            }
        }
    }
}
