/*
 * Shows a searchable, paged list of options for one filter type and returns the user's picks to
 * the caller, either one pick (radio) or several (check). Launch extras supply the type id, title,
 * mode, earlier picks and a position. The injected presenter loads pages into the adapter through
 * showFilters and drives the swipe-refresh spinner through showLoading and hideLoading. Typed text
 * reaches the presenter through a debounced subject, scrolling to the end asks for the next page,
 * and submit returns the selection map and the position with RESULT_OK.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import adapters.FilterAdapter
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import databinding.AllFiltersBinding
import filters.FilterPresenter
import filters.FilterView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import utils.AppConstants
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AllFiltersActivity:BaseActivity(), FilterView {

    @Inject
    lateinit var presenter: FilterPresenter<FilterView>

    private var searchEditText: EditText? = null
    private var searchSubject: PublishSubject<String>? = null
    private var disposable: Disposable? = null
    var adapter: FilterAdapter? = null

    private lateinit var binding: AllFiltersBinding
    private var screenTitle: String? = null
    var type: String? = null
    var typeId: Int = -1
    /**
     * Maps item id to item. It is handed to the adapter at setup and returned whole on submit.
     */
    var selectedItems = HashMap<Int, NameId>()
    private var position: Int? = null


    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AllFiltersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        intent?.let {
            typeId = it.getIntExtra("EXTRA_TYPE_ID", -1)
            screenTitle = it.getStringExtra("EXTRA_TITLE")
            type = it.getStringExtra("EXTRA_TYPE")
            val serializableExtra = it.getSerializableExtra("SELECTED_IDS")
            // Only a HashMap extra is copied, entry by entry. A missing extra or any other type
            // leaves an empty map.
            if (serializableExtra is HashMap<*, *>) {
                for ((key, value) in serializableExtra as HashMap<Int, NameId>) {
                    selectedItems[key] = value
                }
            } else {
                selectedItems = hashMapOf()
            }
            position = it.getIntExtra("POSITION",-1)
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = screenTitle ?: ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        searchEditText = findViewById(R.id.et_search)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The subject is created later in onCreate, so text changes before that are
                // dropped by the safe call.
                searchSubject?.onNext(s?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Injection must come before onAttach and every other presenter call, because the lateinit
        // presenter is unset until then.
        getAppComponent().inject(this)
        presenter.onAttach(this)

        binding.swipeRefresh.setOnRefreshListener {
            presenter.fetchItems(true, null, typeId)
            // Clearing the box also emits an empty query, which reaches the presenter after the
            // debounce delay.
            searchEditText?.setText("")
        }

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val totalItemCount: Int? = binding.recyclerView.getAdapter()?.itemCount
                // Load the next page once the last item is visible
                if (lastVisibleItem + 1 == totalItemCount) {
                    if (!presenter.isLoading() && presenter.hasNextPage()) {
                        // The current search text is passed so that the next page continues the
                        // same query.
                        presenter.fetchItems(false, searchEditText?.text.toString(), typeId)
                    }
                }
            }
        })

        // Only the exact string radio selects RADIO rows. Any other value, null included, shows
        // checkboxes.
        val filterType = if (type == "radio") {
            AppConstants.FilterType.RADIO
        } else AppConstants.FilterType.CHECK
        adapter = FilterAdapter(-1, false, filterType, arrayListOf(), object : FilterAdapter.FilterItemListener{
            override fun onItemSelected(id: Int, item: NameId, isChecked: Boolean) {
                // Radio mode keeps at most one entry: it clears the map, stores the tapped item,
                // then redraws every row so the old choice unchecks. Check mode adds or removes by
                // id. Any other type leaves the map unchanged.
                if (type.equals("radio", ignoreCase = true)) {
                    selectedItems.clear()
                    selectedItems[item.id] = item
                    adapter?.notifyDataSetChanged()

                } else if (type.equals("check", ignoreCase = true)) {
                    if (isChecked) {
                        selectedItems[item.id] = item
                    } else {
                        selectedItems.remove(item.id)
                    }
                }
            }

            override fun onRangeChanged(min: Int, max: Int, step: Int, price_initialMin: Int, price_initialMax: Int) {}
        })
        adapter!!.setSelectedItems(selectedItems)
        val layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        presenter.fetchItems(isRefresh = false, query = null, typeId = typeId)

        // Search input is debounced before querying
        searchSubject = PublishSubject.create()
        // Fetches only after 750 ms without new text, so typing abc quickly gives one request for
        // abc. Results are delivered on the main thread.
        disposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { query -> presenter.fetchItems(false, query, typeId) },
                { throwable -> throwable.printStackTrace() }
            )

        binding.submitButton.setOnClickListener {
            val resultIntent = Intent().apply {
                putExtra("SELECTED_IDS", selectedItems)
                // Echoes the launch POSITION. This is -1 when the extra was absent and null when
                // there was no intent.
                putExtra("POSITION", position)
            }
            setResult(RESULT_OK, resultIntent)
            finish()
        }

    }

    override fun onDestroy() {
        // The subject is completed and the subscription disposed before detaching, so a pending
        // debounced query cannot reach a detached presenter.
        searchSubject?.onComplete()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // The up arrow acts like back. No result is set, so the caller receives
            // RESULT_CANCELED.
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun showFilters(isRefresh: Boolean, list: ArrayList<NameId>) {
        adapter?.updateItems(isRefresh, list)
    }

    override fun showLoading() {
        // The checks only change the spinner when its state differs, so repeated calls have no
        // effect.
        if (!binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = true
        }
    }

    override fun hideLoading() {
        if (binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

}
