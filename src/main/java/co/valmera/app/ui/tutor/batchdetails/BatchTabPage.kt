package co.valmera.app.ui.tutor.batchdetails

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.freeresources.FreeResourceRowAdapter
import data.DataManager
import databinding.FragmentBatchTabListBinding
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * What the list pages of a batch's tabs share (tutor's and student's batch screens): the list with
 * its empty text, loading once when the page is first shown (or when the host asks), and a request
 * through DataManager whose answer fills the rows.
 */
abstract class BatchTabPage : BaseFragment() {

    protected var binding: FragmentBatchTabListBinding? = null
    protected val adapter = FreeResourceRowAdapter { onRowClicked(it) }
    private val disposables = CompositeDisposable()

    protected val dataManager: DataManager get() = activityComponent.dataManager()

    /** Starts this page's request. */
    protected abstract fun fetch()

    protected abstract val emptyText: Int

    protected open fun onRowClicked(position: Int) {}

    /** The page is the one shown: it may show the host's add button. */
    protected open fun onPageShown() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentBatchTabListBinding.inflate(inflater, container, false)
        binding = b
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.recyclerView.adapter = adapter
        b.emptyText.setText(emptyText)
        return b.root
    }

    override fun onResume() {
        super.onResume()
        // Posted: the host hides its add button when the page changes, right after this page resumes.
        binding?.root?.post { if (isResumed) onPageShown() }
        if (!isDataLoaded) onFragmentVisible()
    }

    override fun onFragmentVisible() {
        if (binding == null) return
        isDataLoaded = true
        fetch()
    }

    override fun loadData() = onFragmentVisible()

    /** Reads the page again (after a change made elsewhere). */
    fun refresh() {
        if (binding != null) fetch() else isDataLoaded = false
    }

    protected fun <T : Any> request(call: Observable<T>, onAnswer: (T) -> Unit) {
        showLoading()
        disposables.add(call.subscribeOn(activityComponent.schedulerProvider().io())
            .observeOn(activityComponent.schedulerProvider().ui())
            .subscribe({
                hideLoading()
                if (binding != null) onAnswer(it)
            }, {
                hideLoading()
                val message = (it as? RetrofitException)?.message ?: it.message
                onError(message ?: getString(R.string.some_error))
            }))
    }

    protected fun openScreen(screen: Class<*>, extras: Intent.() -> Unit) =
        startActivity(Intent(requireContext(), screen).apply(extras))

    protected fun showRows(rows: List<Pair<String?, String?>>) {
        adapter.setRows(rows)
        binding?.emptyText?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
