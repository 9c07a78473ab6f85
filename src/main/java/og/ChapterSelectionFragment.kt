/*
 * Shows a one-choice list of chapters for a new test and reports the pick to the hosting activity.
 * The chapters come from the arguments when the host already has them, or else from the
 * activity-scoped CreateTestViewModel. A successful load is handed back through onChaptersChanged
 * so the host can pass the list in next time. A tap copies the chapter's id and name into the test
 * read from the arguments and passes that test to onChapterTestSelected.
 */
package og

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Selectable
import common.Status
import databinding.FragmentSelectableListBinding
import kg.CreateTestViewModel

/**
 * A new online test's chapter step: the chapters of the test's subject (loaded once, then kept by
 * the host). A tap names the test's chapter and hands the test on.
 */
class ChapterSelectionFragment : BaseFragment() {

    /** What the create screen hears from the chapter step. */
    interface AdapterListener {
        fun onChaptersChanged(chapters: ArrayList<NameId>?) {}

        fun onSelectedChapterChanged(selectedChapter: Selectable?) {}

        fun onChapterTestSelected(test: TestBaseModel) {}
    }

    /**
     * This is set only when the activity implements AdapterListener; otherwise every callback is
     * skipped.
     */
    private var listener: AdapterListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? AdapterListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSelectableListBinding.inflate(inflater, container, false)
        val args = requireArguments()
        // A missing test falls back to an empty TestBaseModel, so a chapter tap still has an
        // object to fill.
        val test = args.getParcelable(PARAM_TEST) ?: TestBaseModel()
        val adapter = NameListAdapter<NameId> { chapter ->
            listener?.onSelectedChapterChanged(chapter)
            test.chapterId = chapter.id
            test.chapterName = chapter.name
            listener?.onChapterTestSelected(test)
        }
        // Preselects the row whose itemId matches the chapter chosen earlier; null leaves every
        // row unchecked.
        adapter.selectedId = args.getString(PARAM_SELECTED_ID)
        binding.rvItems.layoutManager = LinearLayoutManager(requireContext())
        binding.rvItems.adapter = adapter
        val chapters = args.getParcelableArrayList<NameId>(PARAM_CHAPTERS)
        if (chapters != null) {
            adapter.setItems(chapters)
        } else {
            // Scoped to the activity, so every fragment of that activity asking for
            // CreateTestViewModel gets this same instance and its chapters data.
            val viewModel = ViewModelProvider(requireActivity(), vmFactory).get(CreateTestViewModel::class.java)
            viewModel.loadChapters(test.subjectId, test.batchId)
            viewModel.chapters.observe(viewLifecycleOwner) {
                when (it.status) {
                    Status.LOADING -> showProgress()
                    Status.SUCCESS -> {
                        hideProgress()
                        // A success with no data still clears the list and reports an empty list
                        // rather than null.
                        val list = it.data ?: ArrayList()
                        adapter.setItems(list)
                        listener?.onChaptersChanged(list)
                    }
                    Status.ERROR -> hideProgress()
                }
            }
        }
        return binding.root
    }

    companion object {
        const val TAG = "ChapterSelectionFragment"
        private const val PARAM_TEST = "PARAM_TEST"
        private const val PARAM_CHAPTERS = "PARAM_CHAPTERS"
        private const val PARAM_SELECTED_ID = "PARAM_SELECTED_ID"

        /** [chapters] null to load them. */
        @JvmStatic
        fun newInstance(test: TestBaseModel?, chapters: ArrayList<NameId>?, selectedChapter: Selectable?) =
            ChapterSelectionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM_TEST, test)
                    putParcelableArrayList(PARAM_CHAPTERS, chapters)
                    // Only the selected chapter's id is kept, because the adapter matches rows by
                    // itemId.
                    putString(PARAM_SELECTED_ID, selectedChapter?.itemId)
                }
            }
    }
}
