/*
 * Shows a one-choice list of a chapter's topics for a new test and reports the pick to the hosting
 * activity. The topics come from the arguments when the host already has them, or else from the
 * activity-scoped CreateTestViewModel, loaded by the test's chapter and batch. On success the
 * tutor's topics are listed first, then the others, and the merged list goes back through
 * onTopicsChanged. A tap reports the topic and its preview URL, writes the topic's id and online
 * test type into the test, then passes that test on.
 */
package pg

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Selectable
import common.Status
import databinding.FragmentSelectableListBinding
import kg.CreateTestViewModel
import og.NameListAdapter

/**
 * A new online test's topic step: the chapter's topics (the tutor's own, then the library's), each
 * a ready test. A tap makes it the test's paper and hands the test on to its timings.
 */
class TopicSelectionFragment : BaseFragment() {

    /** What the create screen hears from the topic step. */
    interface TopicSelectionListener {
        fun onTopicsChanged(chapterTopics: ArrayList<Topic>?) {}

        fun onTopicsSelected(topics: ArrayList<Topic>?) {}

        fun onSectionSelected(selectedSection: Selectable?) {}

        fun onFileUrlChanged(fileUrl: String?) {}

        fun onOnlineTestSelected(test: TestBaseModel) {}
    }

    /**
     * This is null unless the activity implements TopicSelectionListener; in that case every call
     * is skipped.
     */
    private var listener: TopicSelectionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? TopicSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSelectableListBinding.inflate(inflater, container, false)
        val args = requireArguments()
        // A missing test becomes an empty TestBaseModel, whose chapterId and batchId then drive
        // the load below.
        val test = args.getParcelable(PARAM_TEST) ?: TestBaseModel()
        val adapter = NameListAdapter<Topic> { topic ->
            listener?.onTopicsSelected(arrayListOf(topic))
            listener?.onFileUrlChanged(topic.previewUrl)
            test.cmsTestId = topic.itemId
            test.onlineTestType = topic.onlineTestType
            listener?.onOnlineTestSelected(test)
        }
        // Only the first of the earlier picked topics is checked, since the adapter keeps a single
        // selected id.
        adapter.selectedId = args.getParcelableArrayList<Topic>(PARAM_SELECTED)?.firstOrNull()?.itemId
        binding.rvItems.layoutManager = LinearLayoutManager(requireContext())
        binding.rvItems.adapter = adapter
        val chapterTopics = args.getParcelableArrayList<Topic>(PARAM_CHAPTER_TOPICS)
        if (chapterTopics != null) {
            adapter.setItems(chapterTopics)
        } else {
            val viewModel = ViewModelProvider(requireActivity(), vmFactory).get(CreateTestViewModel::class.java)
            viewModel.loadTopics(test.chapterId, test.batchId)
            viewModel.topics.observe(viewLifecycleOwner) {
                when (it.status) {
                    Status.LOADING -> showProgress()
                    Status.SUCCESS -> {
                        hideProgress()
                        // Either part may be null and is then skipped. If both are null, the
                        // result is an empty list, which is still shown and reported.
                        val list = ArrayList<Topic>()
                        it.data?.tutorTopics?.let { own -> list.addAll(own) }
                        it.data?.otherTopics?.let { library -> list.addAll(library) }
                        adapter.setItems(list)
                        listener?.onTopicsChanged(list)
                    }
                    Status.ERROR -> hideProgress()
                }
            }
        }
        return binding.root
    }

    companion object {
        const val TAG = "TopicSelectionFragment"
        private const val PARAM_TEST = "PARAM_TEST"
        private const val PARAM_SELECTED = "PARAM_SELECTED"
        private const val PARAM_CHAPTER_TOPICS = "PARAM_CHAPTER_TOPICS"

        /** [chapterTopics] null to load them; the section and file picked before are the host's to keep. */
        @JvmStatic
        fun newInstance(test: TestBaseModel?, topics: ArrayList<Topic>?, chapterTopics: ArrayList<Topic>?, selectedSection: Selectable?,
                        selectedFileUrl: String?) = TopicSelectionFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_TEST, test)
                putParcelableArrayList(PARAM_SELECTED, topics)
                putParcelableArrayList(PARAM_CHAPTER_TOPICS, chapterTopics)
            }
        }
    }
}
