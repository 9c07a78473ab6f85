package co.valmera.app.ui.tutor.grow.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.common.MarketingFilterTag
import co.valmera.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.valmera.app.ui.tutor.grow.posters.PostersAdapter
import common.ApiError
import co.valmera.app.ui.base.BaseFragment
import common.Status
import databinding.MarketingPostersBinding
import utils.ViewUtils

/**
 * A fragment that displays a list of posters for marketing.
 * The fragment handles loading, error, and success states for the posters data.
 */
class MarketingPostersFragment : BaseFragment() {

    private var _binding: MarketingPostersBinding? = null
    private lateinit var viewModel: MarketingPostersViewModel

    private val binding
        get() = _binding!!

    var adapter: PostersAdapter? = PostersAdapter()

    companion object {
        private const val PARAM_INITIAL_CATEGORY_ID = "PARAM_INITIAL_CATEGORY_ID"
        private const val SOURCE_FILTER_API = "SOURCE_FILTER_API"
        private const val SOURCE_POSTERS_API = "SOURCE_POSTERS_API"

        fun newInstance(bundle: Int): MarketingPostersFragment {
            val fragment = MarketingPostersFragment()

            val args = Bundle()
            args.putInt(PARAM_INITIAL_CATEGORY_ID, bundle)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = MarketingPostersBinding.inflate(
            layoutInflater,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadTags()
    }

    override fun setupViews(view: View) {
        initViewModel()
        observeViewModel()
        setupRecyclerView()
        setupRefresh()
    }

    /**
     * Sets up the pull-to-refresh functionality.
     * When the user pulls down to refresh, the posters of the selected tag are fetched again.
     */
    private fun setupRefresh() {
        // Pull-to-refresh turns the spinner on before this listener runs, so the refresh check
        // below sees a running refresh and goes ahead.
        binding.swipeRefresh.setOnRefreshListener {
            refreshSelectedTag()
        }
    }

    /**
     * Refreshes the data for the selected tag.
     * This is called when the user pulls down to refresh the content.
     * Does nothing if no refresh is running or the ViewModel is not initialized yet.
     */
    private fun refreshSelectedTag() {
        // Goes on only while the spinner is showing. A call with no refresh in progress does
        // nothing.
        if (isRefreshComplete()) return
        // The listener can fire before setupViews has assigned the ViewModel, and touching an
        // unassigned lateinit would throw.
        if (!::viewModel.isInitialized) return
        viewModel.getSelectedTag()?.let { tag ->
            viewModel.fetchPosters(tag.id, true)
        }
    }

    /**
     * Sets up the posters RecyclerView with a GridLayoutManager.
     * Also sets up a scroll listener for pagination.
     */
    private fun setupRecyclerView() {
        // The span count is set to 2 here, so the posters always show as two columns.
        val layoutManager = GridLayoutManager(requireContext(), 1).apply {
            spanCount = 2
        }
        binding.postersRecycler.apply {
            setLayoutManager(layoutManager)
            adapter = this@MarketingPostersFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (recyclerView.layoutManager != null) {
                        val layoutManager = recyclerView.layoutManager as GridLayoutManager
                        // Loads the next page only when the very last item becomes visible. With
                        // no adapter the right side is null and the check never matches.
                        if (layoutManager.findLastVisibleItemPosition() == recyclerView.adapter?.itemCount?.minus(
                                1
                            )
                        ) {
                            // The loading flag keeps repeated scroll callbacks from starting
                            // overlapping page requests. hasNextPage stops requests after the
                            // final page.
                            if (!viewModel.isPostersLoading() && viewModel.hasNextPage()) {
                                viewModel.getSelectedTag()?.let { tag ->
                                    viewModel.fetchPosters(tag.id, false)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Sets up the RecyclerView for category buttons.
     * When a button is clicked, the posters for that tag are fetched.
     * @param buttons List of marketing filter tags to display.
     */
    private fun setupTagsList(buttons: List<MarketingFilterTag>) {
        binding.tagsRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = TagsAdapter(
                tags = buttons as? ArrayList<MarketingFilterTag>,
                selectedTagColor = resources.getColor(R.color.colorPrimary),
                onTagSelected = object : TagsAdapter.OnTagSelectedListener {
                    override fun onTagSelected(tag: MarketingFilterTag, position: Int) {
                        // A tag tap restarts the list from the first page (true), while paging
                        // from the scroll listener appends (false).
                        viewModel.fetchPosters(tag.id, true)
                        viewModel.setSelectedTag(tag)
                        (binding.tagsRecycler.layoutManager as LinearLayoutManager)
                            .scrollToPositionWithOffset(position, 20)
                    }
                }
            )
            // The same RecyclerView is passed in so the listener can read its item count when
            // fading the item after the last fully visible one.
            addOnScrollListener(FadeScrollListener(this))
            // Stops parent views from taking over drags that start on the horizontal tag strip.
            addOnItemTouchListener(touchListener)
        }
    }

    /**
     * Initializes the ViewModel and injects dependencies.
     */
    private fun initViewModel() {
        fragmentComponent.inject(this)
        // Scoped to the activity, so this ViewModel and its LiveData are shared with other
        // fragments of the same activity and survive view recreation.
        viewModel = ViewModelProvider(requireActivity(), vmFactory)
            .get(MarketingPostersViewModel::class.java)
    }

    /**
     * Observes changes in the ViewModel's LiveData and updates the UI accordingly.
     * Handles loading, error, and success states for both tags and posters.
     */
    private fun observeViewModel() {
        // Observed with viewLifecycleOwner, so updates stop after onDestroyView clears the
        // binding.
        viewModel.getTagsLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    // The initial tag is chosen and its posters requested before the strip is
                    // built. The strip then shows it as selected through setSelected(true).
                    val (tag, position) = findInitialTag(it.data)
                    tag?.let { selectedTag ->
                        viewModel.setSelectedTag(selectedTag)
                        selectedTag.isSelected = true
                        viewModel.fetchPosters(selectedTag.id, true)
                    }
                    it.data?.let { data ->
                        data.marketingFilterTags?.let { tags -> setupTagsList(tags) }
                    }
                    // Scrolls the strip so the tag chosen from the arguments is on screen. When
                    // the fallback first tag is used, this stays at 0.
                    binding.tagsRecycler.layoutManager?.scrollToPosition(position)
                    updateVisibility(false, SOURCE_FILTER_API)
                }
                Status.ERROR -> {
                    hideLoading()
                    onError((it.error as? ApiError)?.retrofitException?.errorMessage)
                    updateVisibility(true, SOURCE_FILTER_API)
                }
                else -> {}
            }
        }
        viewModel.getPostersLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> showLoading()
                Status.ERROR -> {
                    hideLoading()
                    // The poster error layout is shown only when the adapter holds no items.
                    if (ViewUtils.isEqual(adapter?.itemCount, 0)) {
                        updateVisibility(true, SOURCE_POSTERS_API)
                    }
                    onError((it.error as? ApiError)?.retrofitException?.errorMessage)
                }
                Status.SUCCESS -> {
                    // The error layout is hidden before new data is applied. toClear decides
                    // whether the adapter replaces or appends.
                    updateVisibility(false, SOURCE_POSTERS_API)
                    hideLoading()
                    it.data?.let { data ->
                        adapter?.updateData(data.data, data.toClear)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Updates the visibility of UI elements based on the source of the error.
     * @param showError Whether to show the error layout.
     * @param source The source of the error, either SOURCE_FILTER_API or SOURCE_POSTERS_API.
     */
    private fun updateVisibility(showError: Boolean, source: String) {
        binding.errorLayout.root.visibility = ViewUtils.toVisibility(showError)
        binding.postersRecycler.visibility = ViewUtils.toVisibility(!showError)
        // A posters failure leaves the tag strip visible so another tag can still be picked. Only
        // a tags failure hides it.
        if (source == SOURCE_FILTER_API) {
            binding.tagsRecycler.visibility = ViewUtils.toVisibility(!showError)
        }
    }

    /**
     * Finds the initial tag to display based on the provided arguments.
     * @param data The response model containing the list of tags.
     * @return A pair containing the initial tag and its position.
     */
    private fun findInitialTag(data: PosterFilterTagsResponseModel?): Pair<MarketingFilterTag?, Int> {
        var selectedTag: MarketingFilterTag? = null
        var position = 0
        // getInt returns 0 for a missing key, so -1 applies only when the fragment has no
        // arguments bundle at all.
        val arguments = arguments?.getInt(PARAM_INITIAL_CATEGORY_ID) ?: -1
        if (arguments != -1) {
            data?.marketingFilterTags?.forEachIndexed { index, tag ->
                if (selectedTag == null && tag.id == arguments) {
                    selectedTag = tag
                    position = index
                    return@forEachIndexed
                }
            }
        }
        if (selectedTag == null) {
            // With no matching id, the first tag is used and position stays 0.
            selectedTag = data?.marketingFilterTags?.firstOrNull()
        }
        return selectedTag to position
    }

    override fun showLoading() {
        binding.swipeRefresh.isRefreshing = true
    }

    override fun hideLoading() {
        binding.swipeRefresh.isRefreshing = false
    }

    override fun isRefreshComplete(): Boolean {
        // True when no spinner is showing. refreshSelectedTag uses this to ignore refresh requests
        // outside a pull.
        return !binding.swipeRefresh.isRefreshing
    }

    val touchListener = object : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // Asks the parent not to intercept the gesture. Returning false still lets the tag
            // items handle their own clicks.
            rv.parent.requestDisallowInterceptTouchEvent(true)
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
