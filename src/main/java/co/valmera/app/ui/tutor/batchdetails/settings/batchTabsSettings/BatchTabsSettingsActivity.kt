/*
 * Lets a tutor reorder the tabs of one batch, turn them on or off, and save the result through the
 * presenter. onCreate needs a batch code extra and finishes without it. It then injects and
 * attaches the presenter and requests the current tab settings. When onTabsSettingsFetched
 * delivers them, the fetched copy is kept as the baseline and its tabs fill a drag-enabled list.
 * Saving compares the adapter's current tabs with that baseline by index and sends the chosen
 * entries with a 1-based order. The screen closes once the presenter reports success.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import batchtabs.BatchTabsAdapter
import batchtabs.BatchTabsPresenter
import batchtabs.BatchTabsSettingsView
import co.valmera.app.R
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import databinding.ActivityBatchTabsSettingsBinding
import itemtouch.BatchTabsTouchCallback
import javax.inject.Inject

class BatchTabsSettingsActivity : BaseActivity(), BatchTabsSettingsView {

    @Inject
    lateinit var presenter: BatchTabsPresenter<BatchTabsSettingsView>

    private lateinit var binding: ActivityBatchTabsSettingsBinding
    lateinit var batchCode: String
    /**
     * Default used when the intent has no batch type extra; it is passed to the adapter in
     * setupList.
     */
    private var batchType: String = "ONLINE"
    lateinit var batchTabsSettings: BatchTabsOrderSettings
    private val tabs = arrayListOf<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel>()
    lateinit var adapter: BatchTabsAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchTabsSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without a batch code nothing can be fetched or saved, so the activity closes at once.
        if (intent.hasExtra("PARAM_BATCH_CODE")) {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")!!
            if (intent.hasExtra("PARAM_BATCH_TYPE")) {
                batchType = intent.getStringExtra("PARAM_BATCH_TYPE")!!
            }

            // Injection must come before the fetch, because presenter is lateinit and would throw
            // if used before it is set.
            setupDependencies()
            setupToolbar()

            presenter.fetchBatchTabsSettings(batchCode)
        } else {
            finish()
        }
    }

    private fun setupDependencies() {
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.batch_tab_settings)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupList() {
        // tabs is its own ArrayList. Reordering it does not reorder batchTabsSettings.data.tabs,
        // which buildTabsPayload uses as the index-based baseline.
        tabs.addAll(batchTabsSettings.data.tabs)

        adapter = BatchTabsAdapter(this, tabs)
        adapter.setBatchType(batchType)
        binding.rvTabs.setHasFixedSize(true)
        binding.rvTabs.adapter = adapter
        binding.rvTabs.layoutManager = LinearLayoutManager(this)

        // ItemTouchHelper routes touch gestures on the list to BatchTabsTouchCallback, which is
        // built around the adapter.
        val callback: ItemTouchHelper.Callback = BatchTabsTouchCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.rvTabs)
    }

    // Builds the request body for the tabs to update; null when there is nothing to send
    private fun buildTabsPayload(): JsonObject? {
        // Until the fetch returns, setupList has not run and the adapter is unset, so a save then
        // sends nothing.
        if (!this::adapter.isInitialized) return null
        val jsonBaseObject = JsonObject().apply {}
        val jsonArray = JsonArray().apply {}

        // The counter starts at 1 and rises for every tab, whether it is sent or not, so order
        // follows list position. For example, the third tab is sent with order 3 even if the first
        // two are skipped.
        var i = 1
        // Each current tab is compared with the baseline tab at the same index, using its tabId
        // and isActive.
        adapter.getTabs().forEachIndexed { index, s ->
            if (s.tabId != batchTabsSettings.data.tabs[index].tabId || s.isActive == batchTabsSettings.data.tabs[index].isActive) {
                JsonObject().apply {
                    addProperty("id", s.id)
                    addProperty("order", i)
                    addProperty("isActive", s.isActive)
                }.run {
                    jsonArray.add(this)
                }
            }
            i++
        }

        // An empty array yields null, and saveTabSettings then makes no presenter call.
        if (jsonArray.size() > 0) {
            jsonBaseObject.add("tabsColl", jsonArray)
            return jsonBaseObject
        }

        return null
    }

    private fun saveTabSettings() {
        val baseObject = buildTabsPayload()
        if (baseObject != null) {
            presenter.saveBatchTabsSettings(baseObject, batchCode)
        }
    }

    /**
     * The baseline must be stored before setupList runs, because setupList and later saves read
     * it.
     */
    override fun onTabsSettingsFetched(batchTabsSettings: BatchTabsOrderSettings) {
        this.batchTabsSettings = batchTabsSettings
        setupList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = getString(R.string.save)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The Save item from menu_single_option. When there is nothing to send, it does
            // nothing and the screen stays open.
            item.itemId == R.id.option_1 -> {
                saveTabSettings()
                return true
            }
            item.itemId == android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The screen closes only after the presenter reports a successful save.
     */
    override fun onSaveSuccess() {
        Toast.makeText(this, getString(R.string.saved_successfully), Toast.LENGTH_LONG).show()
        finish()
    }

    companion object
}
