/*
 * Shows a paged, searchable list of a tutor's batches. Type 1 lists archived batches; any other
 * type lists all batches and adds a sort popup. onCreate attaches the presenter, then initView
 * reads the type, sets up the toolbar, search, sort menu and list, and asks for the first page.
 * Every reload goes through presenter.fetchBatches with a refresh flag, the current search text,
 * sortBy and batchType. The presenter answers through showBatches, showLoading and hideLoading.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import databinding.ActivityBatchesBinding
import databinding.LayoutBatchBinding
import events.BackPressedEvent
import utils.isGreaterThan
import utils.isValidCount
import utils.toVisibility
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AllBatchesActivity: BaseActivity(), BatchesView {

    @Inject
    lateinit var presenter: BatchesPresenter<BatchesView>

    private lateinit var binding: ActivityBatchesBinding
    private lateinit var layoutBatch: LayoutBatchBinding
    private var batchesAdapter: BatchesAdapter? = null
    // Type 1 lists the archived batches
    private var batchType: Int = 1

    private var sortMenu: PopupMenu? = null

    /**
     * Empty for archived lists, otherwise "createdAt" or "batchName". It is sent with every fetch,
     * so paging and search keep the chosen order.
     */
    private var sortBy = ""

    /**
     * Receives each change to the query text. The debounced subscription to it is kept in
     * searchDisposable.
     */
    private var searchSubject: io.reactivex.subjects.PublishSubject<String>? = null
    private var searchDisposable: io.reactivex.disposables.Disposable? = null

    companion object {
        /**
         * initView reads the type back under "PARAM_TYPE". If the extra is missing it falls back
         * to 1, the archived list.
         */
        fun createIntent(context: Context, type: Int): Intent {
            return Intent(context, AllBatchesActivity::class.java)
                .putExtra("PARAM_TYPE", type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        layoutBatch = binding.layoutBatch

        // Must run before initView, which calls the lateinit presenter. If the order were swapped,
        // the first fetch would throw.
        injectDependencies()
        initView()
    }

    override fun showLoading() {
        disableTouch()
        binding.swipeRefresh.isRefreshing = true
    }

    override fun hideLoading() {
        enableTouch()
        binding.swipeRefresh.isRefreshing = false
    }

    override fun isLoadingDialogShowing(): Boolean = !binding.swipeRefresh.isRefreshing

    override fun showBatches(totalBatches: BatchesListingModel.TotalBatchesNew, isFilterApplied: Boolean) {
        batchesAdapter?.updateBatches(totalBatches.batchList, isFilterApplied)
        // Archived lists show archivedBatchesCount, other lists totalBatchesCount. Both are
        // asserted non-null, so a response without the matching count throws here.
        val archiveCount: Int = if (batchType == 1) totalBatches.archivedBatchesCount!!
        else totalBatches.totalBatchesCount!!
        updateArchivedCount(archiveCount)
        layoutBatch.content.visibility = (!batchesAdapter?.itemCount.isGreaterThan(0)).toVisibility()
        // itemCount is non-null whenever the adapter exists, even at zero items, so the bottom
        // progress bar is hidden after every response.
        batchesAdapter?.itemCount?.let {
            layoutBatch.progressBar.visibility = View.GONE
        }
    }

    fun initView(){
        batchType = intent.getIntExtra("PARAM_TYPE", 1)
        setupToolbar()
        setupSearch()

        val isArchive = batchType == 1
        layoutBatch.sortLayout.visibility = (!isArchive).toVisibility()
        if (isArchive){
            sortBy = ""
        } else {
            // Non-archived lists start sorted by creation time and get the sort popup. The label
            // then reads "recently added".
            sortBy = "createdAt"
            setupSortMenu()
            if (sortBy == "batchName"){
                layoutBatch.sortLabel.setText(R.string.sort_by_batch_name)
            } else {
                layoutBatch.sortLabel.setText(R.string.sort_by_recently_added)
            }
        }

        layoutBatch.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter starts empty and is filled by showBatches. A tap opens batch details for
        // that batch code with request 1011, which onActivityResult matches.
        batchesAdapter = BatchesAdapter(ArrayList(), object: BatchesAdapter.OnBatchClickListener{
            override fun onBatchClicked(batch: BatchesListingModel.BatchNew) {
                val intent = Intent(this@AllBatchesActivity, BatchDetailsActivity::class.java)
                    .putExtra("PARAM_BATCH_CODE", batch.batchCode)
                startActivityForResult(intent, 1011)
            }
        })
        layoutBatch.recyclerView.adapter = batchesAdapter
        // First page: a refresh with an empty query.
        presenter.fetchBatches(true, "", sortBy, batchType)

        layoutBatch.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val totalItemCount = layoutManager!!.findLastVisibleItemPosition() + 1
                if (totalItemCount == recyclerView.adapter!!.itemCount){
                    // Skips the request while one is in flight or when the presenter reports no
                    // further pages, so repeated scroll events don't send duplicate fetches.
                    if (!presenter.isLoading() && presenter.hasMore()){
                        // The next page keeps the current query and sort.
                        presenter.fetchBatches(false, layoutBatch.searchView.query.toString(), sortBy, batchType)
                    }
                }
            }
        })

        binding.swipeRefresh.setOnRefreshListener { onRefresh() }

        layoutBatch.sortLayout.setOnClickListener { onSortClick(it) }
        layoutBatch.searchButton.setOnClickListener { onSearchButtonClick(it) }
        // The archived list gets its own empty message, and the empty layout starts hidden.
        if (batchType == 1) {
            layoutBatch.emptyMessage.text = getString(R.string.no_archived_batches)
            layoutBatch.emptyLayout.visibility = View.GONE
        }
    }

    private fun onSortClick(view: View){
        sortMenu?.show()
    }

    private fun onSearchButtonClick(view: View){
        expandSearch()
    }

    override fun onBackPressed() {
        (application as ValmeraApplication).primaryEvents.send(BackPressedEvent())
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun setupToolbar(){
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        binding.toolbar.title = getString(if (batchType == 1) R.string.archived_batches else R.string.all_batches)
        setSupportActionBar(binding.toolbar)
        // supportActionBar is only non-null after setSupportActionBar, so this must follow that
        // call.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun setupSearch(){
        val searchEditText = layoutBatch.searchView
            .findViewById<View>(androidx.appcompat.R.id.search_plate)
        searchEditText?.setBackgroundColor( resources.getColor(R.color.white))

        searchSubject = io.reactivex.subjects.PublishSubject.create()
        // Only the latest text after 750 ms without typing triggers a refresh fetch. For example,
        // typing "abc" quickly sends one request for "abc". Results are delivered on the main
        // thread because the presenter updates views. An error is printed and ends the
        // subscription.
        searchDisposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe({ query ->
                presenter.fetchBatches(true, query, sortBy, batchType)
            }) { it.printStackTrace() }

        layoutBatch.searchView.setOnSearchClickListener { onSearchOpenClick(it) }
        layoutBatch.searchView.setOnCloseListener{ onSearchCloseClick() }
        layoutBatch.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to SearchView's default handling. The text change has
            // already queued the fetch.
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                // Every change is emitted, including clearing to an empty string, which reloads
                // the unfiltered list.
                searchSubject?.onNext(s)
                return true
            }

        })

        // initView sets the searchButton listener again after this call, replacing this one. Both
        // expand the search the same way.
        layoutBatch.searchButton.setOnClickListener {
            onSearchIconClick(it)
        }
    }

    /**
     * Acts only when the search view is collapsed: it hides the overlay, then expands the view.
     */
    fun expandSearch(){
        if (layoutBatch.searchView.isIconified) {
            layoutBatch.searchOverlay.visibility = View.GONE
            layoutBatch.searchView.isIconified = false
        }
    }

    private fun onSearchOpenClick(view: View) {
        layoutBatch.searchOverlay.visibility = View.GONE
    }

    /**
     * Returning false lets SearchView run its own close and collapse behaviour after the overlay
     * is restored.
     */
    private fun onSearchCloseClick(): Boolean {
        layoutBatch.searchOverlay.visibility = View.VISIBLE
        return false
    }

    private fun onSearchIconClick(view: View) {
        if (layoutBatch.searchView.isIconified) {
            layoutBatch.searchOverlay.visibility = View.GONE
            layoutBatch.searchView.isIconified = false
        }
    }

    fun injectDependencies(){
        appComponent.inject(this)
        // Attaches this view after injection, so presenter callbacks can reach the bindings
        // already inflated in onCreate.
        presenter.onAttach(this)
    }

    fun setupSortMenu() {
        val sortLayout = layoutBatch.sortLayout
        sortMenu = PopupMenu(this, sortLayout)
        val inflater = sortMenu?.menuInflater
        // Items from menu_batches_sort are handled in onSortMenuItemClick.
        inflater?.inflate(R.menu.menu_batches_sort, sortMenu?.menu)
        sortMenu?.setOnMenuItemClickListener { onSortMenuItemClick(it) }
    }

    private fun onSortMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sort_option_recently_added -> {
                layoutBatch.sortLabel.setText(R.string.sort_by_recently_added)
                // The label always updates, but the list is refetched only when the sort actually
                // changes.
                if (sortBy != "createdAt"){
                    sortBy = "createdAt"
                    presenter.fetchBatches(true, layoutBatch.searchView.query.toString(), sortBy, batchType)
                }
                return true
            }

            R.id.sort_option_batch_name -> {
                layoutBatch.sortLabel.setText(R.string.sort_by_batch_name)
                if (sortBy != "batchName"){
                    sortBy = "batchName"
                    presenter.fetchBatches(true, layoutBatch.searchView.query.toString(), sortBy, batchType)
                }
                return true
            }

            else -> return false
        }
    }

    private fun onRefresh(){
        if (!isLoadingDialogShowing()) {
            // A swipe refresh resets a non-archived list to the recently-added order.
            if (batchType != 1) {
                layoutBatch.sortLabel.setText(R.string.sort_by_recently_added)
                sortBy = "createdAt"
            }
            // If a query is set while the search view is collapsed, the view is expanded so the
            // filter in use is visible.
            if (!TextUtils.isEmpty(layoutBatch.searchView.query) && layoutBatch.searchView.isIconified) {
                layoutBatch.searchOverlay.visibility = View.GONE
                layoutBatch.searchView.isIconified = false
            }
            presenter.fetchBatches(
                true,
                layoutBatch.searchView.query.toString(),
                sortBy,
                batchType
            )
        }
    }

    fun updateArchivedCount(count: Int) {
        // Visibility follows isValidCount. The text is set unless the count is -1, using the
        // plural form for the count, so 1 gives the singular string.
        layoutBatch.archivedCount.visibility = count.isValidCount().toVisibility()
        if (count != -1) {
            layoutBatch.archivedCount.text =
                resources.getQuantityString(R.plurals.x_archived_batch, count, count)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the details screen started with request 1011 returns result 12322,
        // keeping the current query and sort. Any other result leaves the list as it was.
        if (requestCode == 1011 && resultCode == 12322){
            presenter.fetchBatches(
                true,
                layoutBatch.searchView.query.toString(),
                sortBy,
                batchType
            )
        }
    }
}
