package batches

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.BatchesAdapter
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.BatchesPresenter
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.BatchesView
import databinding.LayoutBatchBinding
import utils.isGreaterThan
import utils.toVisibility
import javax.inject.Inject

/**
 * A home's batches tab (student and parent homes, and DynamicScreenActivity for them): the user's
 * batches, a page at a time, each opening the batch. Opened with a batch code (a notification),
 * it opens that batch once, on the batch tab named by tabName.
 */
open class BatchesFragment : BaseFragment(), BatchesView {

    /** The screen that shows this tab. */
    interface BatchesFragmentListener

    @Inject
    lateinit var presenter: BatchesPresenter<BatchesView>

    protected var binding: LayoutBatchBinding? = null
    private var adapter: BatchesAdapter? = null

    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_TAB_NAME = "PARAM_TAB_NAME"
        const val PARAM_PERFORM_API_WORK = "PARAM_PERFORM_API_WORK"

        fun arguments(batchCode: String?, tabName: String?, performApiWork: Boolean) = Bundle().apply {
            putString(PARAM_BATCH_CODE, batchCode)
            putString(PARAM_TAB_NAME, tabName)
            putBoolean(PARAM_PERFORM_API_WORK, performApiWork)
        }

        /** performApiWork: the page loads as soon as it is shown (alone on a screen), not when its tab is first selected. */
        @JvmOverloads
        fun newInstance(batchCode: String?, tabName: String?, performApiWork: Boolean = false): BatchesFragment {
            val fragment = BatchesFragment()
            fragment.arguments = arguments(batchCode, tabName, performApiWork)
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        getFragmentComponent().inject(this)
        presenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutBatchBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun setupViews(view: View) {
        val binding = binding ?: return
        binding.sortLayout.visibility = View.GONE
        binding.searchOverlay.visibility = View.GONE
        binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = BatchesAdapter(ArrayList(), object : BatchesAdapter.OnBatchClickListener {
            override fun onBatchClicked(batch: BatchesListingModel.BatchNew) {
                openBatch(batch.batchCode, null)
            }
        })
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (layoutManager.findLastVisibleItemPosition() + 1 == recyclerView.adapter?.itemCount
                    && !presenter.isLoading() && presenter.hasMore()) {
                    presenter.fetchBatches(false, binding.searchView.query.toString(), null, 0)
                }
            }
        })
        binding.searchView.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                presenter.fetchBatches(true, query, null, 0)
                return true
            }

            override fun onQueryTextChange(newText: String?) = false
        })
        if (arguments?.getBoolean(PARAM_PERFORM_API_WORK) == true) loadData()

        // A batch named by the home (from a notification) opens once, on the tab it names.
        arguments?.getString(PARAM_BATCH_CODE)?.takeIf { it.isNotEmpty() }?.let {
            arguments?.remove(PARAM_BATCH_CODE)
            openBatch(it, arguments?.getString(PARAM_TAB_NAME))
        }
    }

    /** Fetches the first page; the homes call it when the tab is first selected. */
    override fun loadData() {
        setDataLoaded(true)
        presenter.fetchBatches(true, binding?.searchView?.query?.toString(), null, 0)
    }

    fun refreshBatches() = loadData()

    /** The home's add button on this tab: the list is read again (a batch joined by code shows up). */
    fun onFabClick() = refreshBatches()

    /** The screen of one batch: the tutor's or the student's. */
    protected open fun batchDetailsClass(): Class<*> = co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity::class.java

    fun openBatch(batchCode: String?, tabName: String?) {
        val intent = Intent(requireContext(), batchDetailsClass())
            .putExtra("PARAM_BATCH_CODE", batchCode)
        if (tabName != null) intent.putExtra("param_open_tab", tabName)
        startActivity(intent)
    }

    override fun showLoading() {
        binding?.progressBar?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        binding?.progressBar?.visibility = View.GONE
    }

    // BaseFragment's messages serve BatchesView too.
    override fun showToast(message: String?) = super<BaseFragment>.showToast(message)

    override fun showMessage(resId: Int) = super<BaseFragment>.showMessage(resId)

    override fun onError(message: String?) = super<BaseFragment>.onError(message)

    override fun isNetworkAvailable() = super<BaseFragment>.isNetworkAvailable()

    override fun isLoadingDialogShowing(): Boolean = binding?.progressBar?.visibility == View.VISIBLE

    override fun showBatches(totalBatches: BatchesListingModel.TotalBatchesNew, isFilterApplied: Boolean) {
        adapter?.updateBatches(totalBatches.batchList, isFilterApplied)
        binding?.content?.visibility = (!adapter?.itemCount.isGreaterThan(0)).toVisibility()
    }
}
