/*
 * Shows a searchable, paged list of batches or courses with checkboxes and returns the checked
 * items to the caller. The intent supplies the list type and the previously checked map. Each
 * presenter.showPrompt call delivers results to onFiltersLoaded, which fills the filters list
 * shared with the adapter. Check changes update selectedItems by id, and Done sends that map back
 * as the result. In onCreate, injection must run before any presenter call, and the adapter must
 * exist before results arrive, because onFiltersLoaded dereferences it with !!.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientPresenter
import databinding.ActivityShowAllFiltersBinding
import javax.inject.Inject
import recipients.ChatRecipientView

class ShowAllFiltersActivity : BaseActivity(),
    CheckableUserAdapter.CheckChangeListener, ChatRecipientView {

    private lateinit var binding: ActivityShowAllFiltersBinding
    /**
     * A value of 1 lists batches and any other value lists courses; it is passed to the presenter
     * as a string.
     */
    private var filterType: Int? = null
    private var adapter: CheckableUserAdapter? = null
    /**
     * This is the same list instance given to the adapter, so appending here and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private val filters = ArrayList<UserType>()
    /**
     * Keyed by UserType id, so re-checking an item overwrites its entry and the count stays
     * correct.
     */
    internal var selectedItems = HashMap<Int, UserType>()

    @Inject
    lateinit var presenter: SelectRecipientPresenter<ChatRecipientView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShowAllFiltersBinding.inflate(layoutInflater).apply {
            setContentView(this.root)
        }

        // A missing extra yields 0, which is treated as courses.
        filterType = intent.getIntExtra("EXTRA_TYPE", 0)
        // The caller must pass SELECTED_IDS as this map type; it seeds the checked rows and the
        // count shown below.
        selectedItems =
            intent.getSerializableExtra("SELECTED_IDS") as HashMap<Int, UserType>

        injectDependencies()
        setupToolbar()
        setupRecyclerView()
        // The initial load passes true, as the empty-search reload does, while scroll paging
        // passes false.
        presenter.showPrompt(true, filterType.toString(), null)
        setupSearch()
        setupClickListeners()
        binding.tvNoOfBatchSelected.text = getString(R.string.batches_selected, selectedItems.size)

    }

    private fun setupClickListeners() {
        binding.apply {
            btnDone.setOnClickListener {
                val intent = Intent()
                // This returns the whole map: items preselected by the caller, minus any unchecked
                // here, plus new checks.
                intent.putExtra("SELECTED_IDS", selectedItems)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun setupSearch() {
        binding.topBar.editTextSearch.hint = getString(R.string.label_search)
        binding.topBar.editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                // Empty text reloads the full list without search text, as the first load does.
                if (charSequence == null || charSequence.isEmpty()) {
                    presenter.showPrompt(true, filterType.toString(), null)
                    return
                }
                // Non-empty searches are sent only once the adapter exists, with surrounding
                // spaces trimmed.
                if (adapter != null) {
                    presenter.showPrompt(
                        true,
                        filterType.toString(),
                        charSequence.toString().trim()
                    )
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    private fun setupToolbar() {
        binding.apply {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            toolbar.title = getString(R.string.select_batches)
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The gate always returns true, so this screen puts no limit on how many items can be
        // checked.
        adapter = CheckableUserAdapter(this, filters, 0, true, this, object : CheckableUserAdapter.SelectionGate {
            override fun canSelect(): Boolean {
                return true
            }
        })
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                // load the next page once the last item is visible
                if (recyclerView.adapter != null) {
                    // For example, with 20 items, a last visible position of 19 gives 19 + 1 == 20
                    // and requests the next page with the current, untrimmed search text, but only
                    // when the presenter is not broadcast and is multi-select.
                    if (lastVisibleItem + 1 == recyclerView.adapter!!.itemCount && !presenter.isBroadcast() && presenter.isMultiSelect()) {
                        presenter.showPrompt(
                            false,
                            filterType.toString(),
                            binding.topBar.editTextSearch.text.toString()
                        )
                    }
                }

            }
        })
    }

    private fun injectDependencies() {
        getActivityComponent()?.inject(this)
        presenter.onAttach(this)

    }

    /**
     * User results are not shown on this screen; only filter results are used.
     */
    override fun onUsersLoaded(
        reset: Boolean,
        users: ArrayList<ChatUser>,
        start: Int,
        count: Int,
        isUsersListEmpty: Boolean
    ) {}

    override fun onFiltersLoaded(reset: Boolean, data: FiltersData) {

        // A reset replaces the list; otherwise the new page is appended.
        if (reset)
            filters.clear()

        // type 1 lists batches, any other type lists courses
        if (filterType == null || filterType!! != 1) {
            if ((data.data?.courseData?.coursesList) != null)
                filters.addAll(data.data?.courseData?.coursesList ?: ArrayList())
        } else {
            if ((data.data?.batchData?.batchesList) != null)
                filters.addAll(data.data?.batchData?.batchesList ?: ArrayList())
        }

        // Selection is re-applied after every load so that rows on a new page reflect ids already
        // checked.
        adapter!!.setSelectedUsers(selectedItems)
        adapter!!.notifyDataSetChanged()

    }

    /**
     * The index is a position in filters; checking stores the item under its id and unchecking
     * removes that id.
     */
    override fun onCheckChanged(index: Int, extra: Int, isChecked: Boolean) {
        if (isChecked)
            selectedItems[filters[index].id] = filters[index]
        else
            selectedItems.remove(filters[index].id)

        binding.tvNoOfBatchSelected.text = getString(R.string.batches_selected, selectedItems.size)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDataCleared() {}
}
