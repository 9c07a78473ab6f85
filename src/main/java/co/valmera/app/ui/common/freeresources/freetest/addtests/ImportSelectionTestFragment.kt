/*
 * Fragment that shows a paged, searchable list of tests for the user to pick from and reports
 * choices to its host activity. Bundle arguments set by the factory methods are copied into the
 * view model before the first fetch. That fetch, and every later one, goes either to DIY tests or
 * to batch tests. Results from both view model streams are appended to one adapter. Typed queries
 * are debounced through a subject, stored on the view model and trigger a fresh first-page fetch.
 * Scrolling to the bottom loads the next page.
 */
package co.valmera.app.ui.common.freeresources.freetest.addtests

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import viewmodel.ImportSelectionViewModel
import io.reactivex.subjects.PublishSubject
import co.valmera.app.R
import co.valmera.app.data.model.freeresources.TestFolderListItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import co.valmera.app.ui.base.BaseFragment
import common.Status
import io.reactivex.schedulers.Schedulers
import utils.isBlankString
import utils.toVisibility
import databinding.SearchBarBinding
import databinding.TestSelectionBinding
import java.util.concurrent.TimeUnit

/**
 * The host activity must implement ImportSelectionListener, or onAttach throws.
 */
class ImportSelectionTestFragment : BaseFragment(), TestFolderAdapter.AdapterListener {

    private var listener: ImportSelectionListener? = null
    /**
     * Built on first access with this fragment as its listener, so item clicks and the selection
     * check come back here.
     */
    private val adapterLazy = lazy { TestFolderAdapter(arrayListOf(), this) }
    private val adapter: TestFolderAdapter get() = adapterLazy.value
    private lateinit var binding: TestSelectionBinding
    private lateinit var searchBinding: SearchBarBinding
    /**
     * Assigned in setupViewModel, which onCreateView calls before any other setup that reads it.
     */
    lateinit var viewModel: ImportSelectionViewModel
    /**
     * Created in setupSearchView and disposed in onDestroy, ending the debounced search
     * subscription.
     */
    private var disposables: CompositeDisposable? = null
    private var searchSubject: PublishSubject<String>? = null

    companion object {
        private const val PARAM_IS_DIY_BATCH = "PARAM_IS_DIY_BATCH"
        private val TAG_PAGE_ONE = "ImportSelectionTestFragmentPageOne"
        private val TAG_PAGE_TWO = "ImportSelectionTestFragmentPageTwo"

        fun getTagPageOneValue(): String = TAG_PAGE_ONE
        fun getTagPageTwoValue(): String = TAG_PAGE_TWO
        private const val PARAM_TEST_PARENT_FOLDER_ID = "param_test_parent_folder_id"
        private const val PARAM_BATCH_ID = "param_batch_id"

        fun newInstance(parentFolderId: String?): ImportSelectionTestFragment {
            val fragment = ImportSelectionTestFragment()
            val args = Bundle()
            args.putString(PARAM_TEST_PARENT_FOLDER_ID, parentFolderId)
            fragment.arguments = args
            return fragment
        }

        /**
         * A null batchId leaves the key out, so setupRecyclerView reads the default of -1 instead.
         */
        fun newInstanceWithBatch(parentFolderId: String?, batchId: Int?, isDiyBatch: Boolean): ImportSelectionTestFragment {
            val fragment = ImportSelectionTestFragment()
            val args = Bundle()
            args.putString(PARAM_TEST_PARENT_FOLDER_ID, parentFolderId)
            args.putBoolean(PARAM_IS_DIY_BATCH, isDiyBatch)
            batchId?.let { args.putInt(PARAM_BATCH_ID, it) }
            fragment.arguments = args
            return fragment
        }
    }

    interface ImportSelectionListener {
        fun onAddTest(item: TestFolderListItem)
        fun onTestSelected(item: TestFolderListItem)
    }

    override fun setupView(view: View) { }

    private fun observeViewModel() {
        // Both streams append on SUCCESS rather than replace; clearing for a new query happens in
        // fetchTests. An ERROR only hides the loader, leaving the current items shown.
        viewModel.getPageOneTests().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING   -> showLoading()
                Status.ERROR     -> hideLoading()
                Status.SUCCESS   -> {
                    hideLoading()
                    it.data?.let { items -> adapter.addItems(items) }
                }
            }
        }

        viewModel.getPageTwoTests().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING   -> showLoading()
                Status.ERROR     -> hideLoading()
                Status.SUCCESS   -> {
                    hideLoading()
                    it.data?.let { items -> adapter.addItems(items) }
                }
            }
        }
    }

    private fun setupViewModel() {
        // Injection fills vmFactory, which the provider call below needs.
        getComponent().inject(this)
        viewModel = ViewModelProvider(this@ImportSelectionTestFragment, vmFactory).get(ImportSelectionViewModel::class.java)
    }

    override fun isSelectionEnabled(): Boolean {
        // True only when the organization details exist and their buildType equals 6; null details
        // give false.
        return viewModel.getOrganizationDetails()?.buildType == 6
    }

    private fun setupSearchView() {

        // The double-bang throws if the SearchView layout has no view with this id.
        val searchPlate = searchBinding.searchView.findViewById<View>(R.id.search_plate)!!
        searchPlate.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))

        searchSubject = PublishSubject.create()
        disposables = CompositeDisposable()

        // Debounce typed queries before refetching the list
        searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // An empty query is stored as null, and the list is refetched from the first page,
                // so clearing the box reloads the list without a search filter.
                viewModel.setSearchText(if (it.isNullOrEmpty()) null else it)
                fetchTests(true)
            }, {
                // Errors are only printed; after an error the subject ends, so later typing
                // triggers no fetch.
                it.printStackTrace()
            })
            ?.let { disposables?.add(it) }

        searchBinding.searchView.setOnCloseListener { onSearchClose() }

        searchBinding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to the SearchView's default handling; searching is
                // already driven by text changes.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke is pushed, but debounce emits only after 750 ms without input,
                // so typing "abc" quickly yields one fetch for "abc".
                searchSubject?.onNext(newText)
                return true
            }
        })


        searchBinding.searchView.setOnSearchClickListener { onSearchClick(it) }

        searchBinding.searchView.setOnQueryTextFocusChangeListener { view, isFocused -> onSearchFocusChanged(view, isFocused) }


    }

    private fun onSearchFocusChanged(view: View?, isFocused: Boolean) {

        // Gaining focus changes nothing; only losing it is handled.
        if (isFocused)
            return

        // With a non-blank query the search view collapses on focus loss and the logo returns;
        // with a blank one nothing changes.
        if (!searchBinding.searchView.query.toString().isBlankString()) {

            searchBinding.searchView.onActionViewCollapsed()

            searchBinding.logo.visibility = View.VISIBLE
        }
    }

    private fun onSearchClose(): Boolean {
        searchBinding.logo.visibility = View.VISIBLE
        // Returning false lets the SearchView carry out its normal close.
        return false
    }

    private fun onSearchClick(view: View?) {
        searchBinding.logo.visibility = View.GONE

    }

    private fun onAddClick(view: View?) {
        // Nothing is reported when no item is selected.
        adapter.getSelectedItem()?.let {
            listener?.onAddTest(it)
        }
    }

    private fun setupRecyclerView() {
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter
        // The divider is shown only when selection is disabled.
        binding.divider.visibility = (!isSelectionEnabled()).toVisibility()

        binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load the next page once the list has settled at the bottom
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !viewModel.isLoading()) {
                    // The bottom-and-idle check above, plus the isLoading guard, keeps repeated
                    // scroll events from issuing duplicate page requests.
                    if (viewModel.hasNextPage()) {
                        fetchTests(false)
                    }
                }
            }
        })

        binding.addButton.setOnClickListener { onAddClick(it) }

        
        // These values must be in the view model before the fetch below; a missing batch id
        // becomes -1 and a missing DIY flag becomes false.
        arguments?.let { 
            viewModel.setParentFolderId(it.getString(PARAM_TEST_PARENT_FOLDER_ID))
            viewModel.setBatchId(it.getInt(PARAM_BATCH_ID, -1))
            viewModel.setDiyBatch(it.getBoolean(PARAM_IS_DIY_BATCH, false))
        }
        
        fetchTests(true)
    }
    
    private fun fetchTests(isInitialFetch: Boolean) {

        if (isInitialFetch)
            // A first-page fetch empties the list so new results replace old ones; later pages
            // append.
            adapter.clearItems()

        // The DIY flag set from the arguments picks which source every fetch, including paging and
        // search, goes to.
        if (viewModel.isDiyBatch()) {
            viewModel.fetchDiyTests(isInitialFetch)
        } else {
            viewModel.fetchBatchTests(isInitialFetch)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ImportSelectionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ImportSelectionTestFragment")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {  }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TestSelectionBinding.inflate(inflater, container, false)
        searchBinding = binding.llCommonSearchView
        val view = binding.root
        // The view model is set up first because the recycler setup and the observers read it.
        setupViewModel()
        setupRecyclerView()
        observeViewModel()
        setupSearchView()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs in onDestroy, so the search subscription can outlive a destroyed view until the
        // fragment itself is destroyed.
        if (disposables?.isDisposed == false) disposables?.dispose()
    }

    override fun onItemClick(item: TestFolderListItem) {
        // A tap reports the item directly, unlike the add button, which reports the adapter's
        // current selection.
        listener?.onTestSelected(item)
    }
}
