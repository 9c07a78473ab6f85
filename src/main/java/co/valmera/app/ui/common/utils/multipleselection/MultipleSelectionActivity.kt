/*
 * Lets the user pick several items from a list passed in by intent and returns the choice as an
 * activity result. onCreate reads the full list and any preselected items from extras, hands both
 * to a MultipleSelectionAdapter, and wires a count listener that toggles the count label, the
 * empty layout and the Done button. Typed search text is pushed into a PublishSubject, debounced,
 * and delivered to adapter.filter on the main thread. onDoneClick rebuilds selectedItems from the
 * adapter's selection map and returns both lists under the same extra keys they arrived on.
 */
package co.valmera.app.ui.common.utils.multipleselection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import databinding.ActivityMultipleSelectionBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class MultipleSelectionActivity : BaseActivity() {


    /**
     * Created in onCreate only after the TextWatcher is attached, so until then the watcher's safe
     * call drops any text change.
     */
    private var querySubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private lateinit var binding: ActivityMultipleSelectionBinding
    /**
     * Replaced by a copy of the intent extra when present; without that extra the list stays empty
     * and the adapter shows no rows.
     */
    var selectableItems : ArrayList<Selectable> = arrayListOf()
    var selectedItems : ArrayList<Selectable> = arrayListOf()
    var searchEditText: EditText? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMultipleSelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Retrieve the list from intent when this activity is created
        if(intent.hasExtra("extra_selectable_items")){
            selectableItems = ArrayList(intent.getParcelableArrayListExtra<Selectable>("extra_selectable_items"))
            // The label first shows the total item count; the count listener later replaces it
            // with the number of rows left after filtering.
            if(selectableItems.isNotEmpty()){
                binding.tvBatchesCount.visibility = View.VISIBLE
                binding.tvBatchesCount.text = String.format(getString(R.string.batches_size, selectableItems.size))
                binding.layoutNoItems.visibility = View.GONE
                binding.layoutItems.visibility = View.VISIBLE

                // for multi announcement
                if(intent.hasExtra("extra_type")){
                    // Only this exact extra_type value changes the button text and hides the
                    // options layout; any other value or a missing extra leaves both as inflated.
                    if(intent.getStringExtra("extra_type") == "TYPE_MULTI_ANNOUNCEMENT"){
                        binding.btnDone.text = getString(R.string.done)
                        binding.layoutOptions.visibility = View.GONE
                    }
                }
            }
            else{
                binding.tvBatchesCount.visibility = View.GONE
                binding.layoutNoItems.visibility = View.VISIBLE
                binding.layoutItems.visibility = View.GONE
            }
        }

        if (intent.hasExtra("extra_selected_items")) {
            selectedItems = ArrayList(intent.getParcelableArrayListExtra<Selectable>("extra_selected_items"))
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            title = getString(R.string.select_batches)
            setDisplayHomeAsUpEnabled(true)
        }

        //adapter
        val adapter = MultipleSelectionAdapter(selectableItems)

        // Seeding overwrites, by itemId, any entry the adapter's init took from items flagged
        // isSelected, so an id present in both keeps the object passed here.
        adapter.addSelectedItems(selectedItems)
        adapter.setCountListener(object : MultipleSelectionAdapter.OnSelectionCountListener {
            override fun onCountChanged(count: Int) {
                // count is the filtered row count, e.g. 6 items with a query matching 2 gives 2; a
                // query matching nothing gives 0, which shows the empty layout and hides Done. The
                // adapter's first fill runs before this listener is set, so the first call comes
                // from a search.
                if (count > 0) {
                    binding.tvBatchesCount.visibility = View.VISIBLE
                    binding.tvBatchesCount.text = String.format(getString(R.string.batches_size, count))
                    binding.layoutNoItems.visibility = View.GONE
                    binding.btnDone.visibility = View.VISIBLE
                } else {
                    binding.tvBatchesCount.visibility = View.GONE
                    binding.layoutNoItems.visibility = View.VISIBLE
                    binding.btnDone.visibility = View.GONE
                }
            }
        })
        binding.rvItems.adapter = adapter
        binding.rvItems.layoutManager = LinearLayoutManager(this)

        searchEditText = findViewById(R.id.et_search)
        //Setup text watcher for search EditText
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Empty text is emitted too, so clearing the field restores the full list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Trimming turns a query of only spaces into an empty one, which the adapter
                    // treats as show-all.
                    querySubject?.onNext(s.toString().trim())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        querySubject = PublishSubject.create()

        // debounce waits for 750 ms without new text and emits only the latest query, so quickly
        // typing three letters filters once; observeOn moves adapter.filter to the main thread,
        // where RecyclerView updates must run.
        searchDisposable = querySubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                adapter.filter(it)
            }, { error ->
                error.printStackTrace()
            })

        binding.btnDone.setOnClickListener{onDoneClick(adapter,it)}
        searchEditText?.setOnClickListener{onSearchFieldClick(it)}

    }


    companion object {
        const val MAX_SELECTABLE_COUNT = 8
    }


    private fun onDoneClick(adapter: MultipleSelectionAdapter,view: View){
        // Cleared and refilled from the map so deselections made in the list are reflected; the
        // resulting order follows HashMap iteration, not the order of selectableItems.
        selectedItems.clear()
        val selectedMap = adapter.getSelectedMap()
        // Iterate over the selected items map
        for ((_, value) in selectedMap) {
            selectedItems.add(value)
        }
        val resultIntent = Intent()
        // The full list is returned unchanged alongside the selection, under the keys onCreate
        // reads.
        resultIntent.putParcelableArrayListExtra("extra_selectable_items", selectableItems)
        resultIntent.putParcelableArrayListExtra("extra_selected_items", selectedItems)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }


    private fun onSearchFieldClick(view: View){
        // Only enables the field; nothing in this activity disables it.
        searchEditText?.isEnabled = true
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // After back navigation the call still falls through to the superclass handler
                // below.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
