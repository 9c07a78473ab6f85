package co.valmera.app.ui.common.freeresources

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Resource
import common.Status
import databinding.FragmentFreeResourceListBinding
import viewmodel.FreeResourcesViewModel

/**
 * What the pages of the free resources hub share: the list with its empty text and add button, the
 * hub's view model (the tag filter is the hub's), and loading once when the page is first shown.
 */
abstract class FreeResourcesPage : BaseFragment() {

    protected lateinit var binding: FragmentFreeResourceListBinding
    protected lateinit var viewModel: FreeResourcesViewModel
    protected val adapter = FreeResourceRowAdapter { onRowClicked(it) }

    /** Starts this page's request. */
    protected abstract fun fetch()

    protected abstract fun onRowClicked(position: Int)

    /** What a host screen answers for these pages (one declaration, whichever pages it hosts). */
    interface PageListener {
        fun canSwipe(): Boolean = true
        fun onTabChanged(isVisible: Boolean) {}
        fun onRefresh() {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFreeResourceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun setupViews(view: View) {
        viewModel = ViewModelProvider(requireActivity(), vmFactory).get(FreeResourcesViewModel::class.java)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        if (!isDataLoaded) onFragmentVisible()
    }

    override fun onFragmentVisible() {
        isDataLoaded = true
        fetch()
    }

    /** The hub's tag filter changed: the pages read it from the view model. */
    fun updateTags(tags: ArrayList<NameId>) {
        viewModel.setSelectedTags(tags)
    }

    fun refreshData() = fetch()

    /** Shows a page's answer: its rows, or the empty text; a failure is shown as a message. */
    protected fun <T> show(result: Resource<T>, rows: (T) -> List<Pair<String?, String?>>) {
        when (result.status) {
            Status.LOADING -> showLoading()
            Status.SUCCESS -> {
                hideLoading()
                val items = result.data?.let(rows) ?: emptyList()
                adapter.setRows(items)
                binding.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
            Status.ERROR -> {
                hideLoading()
                showMessage(result.error?.message ?: getString(co.valmera.app.R.string.some_error))
            }
        }
    }
}
