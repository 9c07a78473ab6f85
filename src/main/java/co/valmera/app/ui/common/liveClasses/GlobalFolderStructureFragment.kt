/*
 * Shows one level of folders for a set of courses and lets the user pick one. It loads more
 * folders as the list is scrolled to its end, and a debounced search box filters the list. The
 * host activity must implement FolderSelectionCallback: opening a folder is passed up through
 * onFolderSelected, and the select button passes up the adapter's selected folder through
 * onFolderConfirmed. Requests go through GlobalFolderViewModel.fetchFolders, and the observed
 * LiveData results are appended to FolderStructureAdapter. A first-page request clears the adapter
 * first, so search and the initial load replace the list while paging extends it.
 */
package co.valmera.app.ui.common.liveClasses

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseFragment
import common.Status
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.FolderDetailsResult
import databinding.FragmentGlobalFolderBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import co.valmera.app.ui.common.liveClasses.GlobalFolderViewModel
import utils.ifMoreThan

class GlobalFolderStructureFragment : BaseFragment(), FolderStructureAdapter.FolderStructureAdapterListener {
    private lateinit var binding: FragmentGlobalFolderBinding
    private lateinit var folderAdapter: FolderStructureAdapter
    private lateinit var viewModel: GlobalFolderViewModel
    /**
     * Course ids the folders are listed for; while this is null, fetchFolders neither clears nor
     * requests anything.
     */
    private var courseIds: ArrayList<Int>? = null
    /**
     * Folder whose children are requested; newInstance stores 0 when no parent id is given.
     */
    private var parentFolderId: Int = 0
    /**
     * Folder id handed to the adapter as already selected; newInstance stores -1 when no id is
     * given.
     */
    private var selectedParentFolderId: Int? = -1
    /**
     * Shown in the title before the folder count from each successful response.
     */
    private var parentFolderName: String? = ""

    private var callback: FolderSelectionCallback? = null

    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null

    companion object {
        const val SPAN_COUNT = 8

        /**
         * Packs the arguments read back in onCreate. A null parentFolderId becomes 0, a null
         * selectedFolderId becomes -1 and a null name becomes the select_folder string, so
         * onCreate always finds values under these keys.
         */
        fun newInstance(context: Context, courseIds: ArrayList<Int>, selectedFolderId: Int?, parentFolderId: Int?, parentFolderName: String? = null) = GlobalFolderStructureFragment().apply {
            val args = Bundle()
            args.putIntegerArrayList("param_course_ids", courseIds)
            args.putInt("param_parent_folder_id", parentFolderId?:0)
            args.putInt("param_selected_parent_folder_id", selectedFolderId?:-1)
            args.putString("param_parent_folder_name", parentFolderName ?: context.getString(R.string.select_folder))
            arguments = args
        }
    }

    /**
     * Attaching to a host that does not implement FolderSelectionCallback throws, so callback is
     * set whenever the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FolderSelectionCallback) {
            callback = context
        } else {
            throw RuntimeException(context.toString() + " must implement GlobalFolderStructureFragmentCallback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            courseIds = it.getIntegerArrayList("param_course_ids")
            parentFolderId = it.getInt("param_parent_folder_id")
            selectedParentFolderId = it.getInt("param_selected_parent_folder_id")
            parentFolderName = it.getString("param_parent_folder_name")
        }
    }

    /**
     * The view model must exist before observeFolders and initViews run. initViews creates the
     * adapter that fetchFolders(true) clears and that the observer fills, so both must run before
     * the first request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGlobalFolderBinding.inflate(inflater, container, false)
        injectDependencies(binding.root)
        viewModel = ViewModelProvider(this, vmFactory)[GlobalFolderViewModel::class.java]
        observeFolders()
        initViews(binding.root)
        fetchFolders(true)
        return binding.root
    }

    private fun injectDependencies(view: View) {
        activityComponent.inject(this)
    }

    private fun observeFolders() {
        // Bound to viewLifecycleOwner, so updates stop reaching the binding once the view is
        // destroyed.
        viewModel.data.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    showProgress()
                }
                Status.ERROR -> {
                    hideProgress()
                    showEmptyState()
                }
                Status.SUCCESS -> {
                    hideProgress()
                    // Each successful page is appended to what is already shown; the list is
                    // cleared only in fetchFolders for first-page requests.
                    it.data?.folderDetailsResult?.let { folders ->
                        if(folders.size ifMoreThan 0)
                            folderAdapter.addFolders(folders)
                    }
                    // The empty state depends on the adapter's total count, so an empty later page
                    // keeps the earlier pages visible.
                    if (!(folderAdapter.itemCount ifMoreThan 0))
                        showEmptyState()
                    else {
                        binding.layoutNoData.llNoData.visibility = View.INVISIBLE
                        binding.llFolderList.visibility = View.VISIBLE
                    }

                    // For example, the name Maths with a folderCount of 12 gives the title Maths
                    // (12).
                    binding.tvTitle.text = "$parentFolderName (${it.data?.folderCount})"
                }
                else -> {}
            }
        }
    }

    /**
     * Each text change is trimmed and pushed into searchSubject. After 750 ms without new text,
     * the last value becomes the view model's query and a first-page fetch replaces the list.
     */
    private fun setupSearch() {
        with(binding.layoutSearch) {
            ivSearchAction.visibility = View.GONE
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    searchSubject?.onNext(s.toString().trim())
                }

                override fun afterTextChanged(s: Editable?) {
                    return
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    return
                }
            })
        }

        searchSubject = PublishSubject.create()

        // Results are observed on the main thread because the subscriber changes the view model
        // query and clears the adapter.
        searchDisposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS) // Will wait for this much of a pause in between key events
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // Empty text is stored as null, so showEmptyState and the request treat it as no
                // search.
                viewModel.searchQuery = if (it?.isEmpty() == true) null else it
                fetchFolders(true)
            }, {
                it.printStackTrace()
            })
    }

    override fun initViews(view: View) {

        // The adapter starts empty and receives the folder id that was passed in as already
        // selected.
        folderAdapter = FolderStructureAdapter(arrayListOf(), this, selectedParentFolderId)
        binding.rvFolders.layoutManager = LinearLayoutManager(requireContext())
        binding.rvFolders.adapter = folderAdapter

        binding.ivBack.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.btnSelect.setOnClickListener {
            // A position of -1 means nothing is selected in the adapter, so the tap is ignored.
            if(folderAdapter.getSelectedPosition() != -1)
                callback?.onFolderConfirmed(folderAdapter.getSelectedFolder())
        }

        binding.rvFolders.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) returns false at the bottom of the list. A next page is
                // requested only when scrolling stops there, no request is running and the view
                // model reports more pages.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !viewModel.isLoading && viewModel.hasMore) {
                        fetchFolders(false)
                    }
                }
            }
        })

        binding.btnSelect

        setupSearch()
    }

    /**
     * Enables the select button and restores full opacity on the first selection. The chosen
     * folder is read back from the adapter when the button is tapped.
     */
    override fun onFolderSelected(folderDetailsResult: FolderDetailsResult) {
        if (binding.btnSelect.isEnabled.not()) {
            binding.btnSelect.isEnabled = true
            binding.btnSelect.alpha = 1F
        }
    }

    /**
     * Opening a folder is not handled here; it is handed to the host through onFolderSelected.
     */
    override fun onFolderOpened(folderDetailsResult: FolderDetailsResult) {
        callback?.onFolderSelected(folderDetailsResult)
    }

    /**
     * Clearing the adapter before a first-page request makes its results replace the list, while
     * later pages append.
     */
    private fun fetchFolders(isFirstPageRequest: Boolean) {
        courseIds?.let {
            if (isFirstPageRequest)
                folderAdapter.clearFolders()

            viewModel.fetchFolders(isFirstPageRequest, it, parentFolderId, viewModel.searchQuery)
        }
    }

    /**
     * With no active search, the search bar and header are hidden as well. During a search they
     * stay visible, and the message is set to the no_folder_found string.
     */
    private fun showEmptyState() {
        binding.run {
            layoutNoData.llNoData.visibility = View.VISIBLE
            llFolderList.visibility = View.GONE

            if (viewModel.searchQuery.isNullOrEmpty()) {
                layoutSearch.llSearchBar.visibility = View.GONE
                headerView.visibility = View.GONE
            } else {
                layoutNoData.tvNoData.text = requireContext().getString(R.string.no_folder_found)

            }
        }
    }

    /**
     * Implemented by the host activity. onFolderSelected fires when a folder is opened, and
     * onFolderConfirmed fires when the select button is tapped while a folder is selected.
     */
    interface FolderSelectionCallback {
        fun onFolderSelected(folderDetailsResult: FolderDetailsResult)
        fun onFolderConfirmed(folderDetailsResult: FolderDetailsResult)
    }
}
