/*
 * Lets the user choose course or batch recipients from a list and returns the choice to the
 * calling screen with result code 143. In picker mode one item can be chosen and its id and name
 * are returned. Otherwise the selected and unselected recipients and a select-all flag go back.
 * onCreate injects the presenter, sets up the views and asks the presenter for recipients of the
 * type given in the intent. showRecipients restores any earlier selection from the intent, builds
 * the adapter, and its click listener keeps the two maps and the select-all state in step.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.RecipientAdapter
import javax.inject.Inject
import recipients.RecipientDetailsMvpPresenter
import mvp.MvpView
import utils.AppConstants
import databinding.ActivityRecipientDetailsBinding

class RecipientDetailsActivity : BaseActivity(), MvpView {

    private lateinit var binding: ActivityRecipientDetailsBinding
    lateinit var adapter: RecipientAdapter
    /**
     * Set only in onCreate, from the IS_USED_AS_PICKER extra; it switches the title, button text,
     * select-all control and what submitSelection returns.
     */
    private var isUsedAsPicker = false
    private var selectedName: String? = null
    /**
     * Holds the INVALID sentinel until a picker click selects an item; submitSelection in picker
     * mode returns nothing while it is still INVALID.
     */
    private var selectedId = AppConstants.YesNo.INVALID.value
    /**
     * Keyed by recipient.value; the click listener moves a recipient between this map and
     * unselectedRecipients, so a click leaves it in only one of them.
     */
    var selectedRecipients: HashMap<Int, RecipientModel> = HashMap()
    var unselectedRecipients: HashMap<Int, RecipientModel> = HashMap()
    /**
     * Kept as an int flag, 1 for all selected and 0 otherwise, because it is sent back as an int
     * extra.
     */
    var allSelected = 0
    private var searchLayout: LinearLayout? = null

    @Inject
    lateinit var presenter: RecipientDetailsMvpPresenter<MvpView>

    /**
     * Both paths finish with result code 143. In multi-select mode the result is set even when
     * nothing is selected.
     */
    fun submitSelection(type: String) {
        // In picker mode the chosen course or batch goes back with its id and name; with none
        // chosen the screen warns and stays open.
        if (isUsedAsPicker) {
            // The template id is read from the intent and passed back unchanged.
            val templateId = intent.getStringExtra("PARAM_TEMPLATE_ID")
            when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                "course" -> {
                    if (selectedRecipients.size == 0 || selectedId == AppConstants.YesNo.INVALID.value)
                        showMessage(R.string.request_choose_course)
                }
                "batch" -> {
                    if (selectedRecipients.size == 0 || selectedId == AppConstants.YesNo.INVALID.value)
                        showMessage(R.string.request_choose_batch)
                }
            }
            // This is checked separately from the warnings, so any recipient type with a selection
            // and a valid id returns a result, not just course or batch.
            if (selectedRecipients.size > 0 && selectedId != AppConstants.YesNo.INVALID.value) {
                setResult(143, Intent().putExtra("PARAM_SELECTED_ID", selectedId).putExtra("PARAM_SELECTED_NAME", selectedName)
                    .putExtra("PARAM_TEMPLATE_ID", templateId).putExtra("PARAM_RECIPIENT_TYPE", type))
                finish()
            }
        }
        else {
            val intent = Intent()
            intent.putExtra("PARAM_ALL_SELECTED", allSelected)
            // The list order follows HashMap iteration, not the order in which items were clicked.
            intent.putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", mapToList(selectedRecipients))
            intent.putParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY", mapToList(unselectedRecipients))
            intent.putExtra("PARAM_RECIPIENT_TYPE", type)

            setResult(143, intent)
            finish()
        }
    }

    /**
     * Copies only the values; the keys are not needed because each value carries its own value
     * field.
     */
    private fun mapToList(map: HashMap<Int, RecipientModel>): ArrayList<RecipientModel> {
        val list = ArrayList<RecipientModel>()
        for (entry in map.entries) {
            val key = entry.key
            list.add(entry.value)
        }
        return list
    }

    /**
     * A null list gives an empty map. Items with the same value collapse to the last one, e.g. two
     * items with value 7 leave one entry for key 7.
     */
    private fun listToMap(list: ArrayList<RecipientModel>?): HashMap<Int, RecipientModel> {
        val map = HashMap<Int, RecipientModel>()
        if (list == null) {
            return map
        }
        for (item in list) {
            val key = item.value
            map[key] = item
        }

        return map
    }

    /**
     * Acts only while binding.f.d is iconified, so repeated clicks on the layout do nothing once
     * it has expanded.
     */
    private fun expandSearchView() {
        if (binding.f.d.isIconified) {
            binding.f.e.visibility = View.GONE
            binding.f.d.isIconified = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipientDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without the extra, isUsedAsPicker stays false, which means multi-select mode.
        if (intent.hasExtra("IS_USED_AS_PICKER"))
            isUsedAsPicker = intent != null && intent.getBooleanExtra("IS_USED_AS_PICKER", false)
        val type = intent.getStringExtra("PARAM_RECIPIENT_TYPE")
        // Injection and view setup happen only when a type is given; with no type the activity
        // finishes and the presenter is never attached.
        if (type != null) {
            injectDependencies()
            initViews(type)
        }
        if (type == null)
            finish()

    }

    /**
     * Injection must come first because presenter is lateinit; onAttach before inject would throw
     * UninitializedPropertyAccessException.
     */
    private fun injectDependencies() {
        appComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupSearchView() {
        // The !! throws if the child with id search_plate is not found.
        binding.f.d.findViewById<View>(R.id.search_plate)!!.setBackgroundColor(resources.getColor(R.color.white))
        binding.f.d.setOnSearchClickListener {
            binding.f.e.visibility = View.GONE
        }

        // Returning false lets the default close handling run after binding.f.e is shown again.
        binding.f.d.setOnCloseListener {
            binding.f.e.visibility = View.VISIBLE
            false
        }

        binding.f.d.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the default handling, because filtering already
            // happens on every text change.
            override fun onQueryTextSubmit(q: String): Boolean {
                return false
            }

            // An empty query passes null to filter, e.g. clearing "ma" to "" hands null to the
            // adapter. Returning true marks the change as handled.
            override fun onQueryTextChange(q: String): Boolean {
                // The adapter exists only after showRecipients gets a non-empty list, so typing
                // before that changes nothing.
                if (this@RecipientDetailsActivity::adapter.isInitialized) {
                    if (TextUtils.isEmpty(q))
                        adapter.filter(null)
                    else
                        adapter.filter(q)

                    // This reads adapter.recipientList, so it waits for the adapter too.
                    updateRecipientCount()
                }
                return true
            }
        })
    }

    private fun setupToolbar() {
        binding.g.setNavigationIcon(R.drawable.ic_arrow_back)
        // In picker mode with a type other than course or batch, no title is set here.
        if (isUsedAsPicker) {
            when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                "course" -> {
                    binding.g.title = resources.getString(R.string.choose_course)
                }
                "batch" -> {
                    binding.g.title = resources.getString(R.string.choose_batch)
                }
            }
        }
        else {
            binding.g.title = resources.getString(R.string.select_recipients)
        }
        this.setSupportActionBar(binding.g)
        val actionBar = this.supportActionBar
        // The !! relies on setSupportActionBar having just installed binding.g as the action bar.
        actionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    private fun initViews(type: String) {
        setupToolbar()
        setupSearchView()
        searchLayout = findViewById(R.id.layout_search)
        searchLayout?.setOnClickListener {
            expandSearchView()
        }

        // The views are wired before the fetch. The adapter and count are set later, in
        // showRecipients.
        presenter.fetchRecipients(type)
        if (isUsedAsPicker) {
            when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                "course" -> {
                    binding.b.text = getString(R.string.add_course)
                }
                "batch" -> {
                    binding.b.text = getString(R.string.add_batch)
                }
            }
        }
        // The listener keeps the type passed to initViews, so the result reports that type, not
        // one re-read from the intent.
        binding.b.setOnClickListener {
            submitSelection(type)
        }

        if (isUsedAsPicker) {
            // The select-all control is hidden in picker mode, where only one item can be chosen.
            binding.i.visibility = View.GONE
        }
        else {
            // Toggles between select all (1) and deselect all (0)
            binding.i.setOnClickListener {
                if (allSelected == 1) {
                    allSelected = 0
                }
                else {
                    allSelected = 1
                }

                updateSelectAllText(allSelected == 1)

                // With no adapter yet, the flag and label still change, but no items are marked.
                if (this::adapter.isInitialized)
                    adapter.selectAllAndNotify(allSelected)
            }
        }
    }

    private fun updateSelectAllText(areAllSelected: Boolean) {
        // In picker mode the select-all label is never updated, matching its hidden control.
        if (isUsedAsPicker)
            return
        else {
            if (areAllSelected) {
                binding.i.text = getString(R.string.deselect_all)
            }
            else {
                binding.i.text = getString(R.string.select_all)
            }
        }
    }

    /**
     * Reads the adapter directly, so callers must make sure it is initialized. Other types leave
     * binding.h unchanged.
     */
    private fun updateRecipientCount() {
        when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
            "course" -> binding.h.text = getString(R.string.courses_recipientList, adapter.getRecipientList().size)
            "batch" -> binding.h.text = getString(R.string.batches_recipientList, adapter.getRecipientList().size)
        }
    }

    override fun showRecipients(recipients: NotificationRecipientsModel, type: String) {
        // Each extra, when present, replaces the field, so reopening the screen with an earlier
        // result restores that selection.
        if (intent.hasExtra("PARAM_SELECTED_ARRAY"))
            selectedRecipients = listToMap(intent.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY"))

        if (intent.hasExtra("PARAM_UNSELECTED_ARRAY"))
            unselectedRecipients = listToMap(intent.getParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY"))

        if (intent.hasExtra("PARAM_ALL_SELECTED"))
            allSelected = intent.getIntExtra("PARAM_ALL_SELECTED", 0)

        val recipientList: ArrayList<RecipientModel>
        when (type) {
            "batch" -> {
                recipientList = recipients.data?.responseData?.batchData!!
            }

            "course" -> {
                recipientList = recipients.data?.responseData?.courseData!!
            }

            else -> {
                return
            }
        }

        // In picker mode only one item can be chosen, shown as radio buttons
        if (isUsedAsPicker) {
            // Selections restored from the intent are dropped, so picker mode always starts with
            // nothing selected.
            selectedRecipients.clear()
            for (recipient in recipientList)
                recipient.type = "radio"
        }

        // Marks list items whose value matches a stored selection, e.g. a stored recipient with
        // value 7 sets isSelected on the list item with value 7. Every stored entry is compared
        // with every list item.
        if (selectedRecipients.size > 0) {
            for (entry in selectedRecipients.entries) {
                val key = entry.key
                val value = entry.value
                for ((index, recipientModel) in recipientList.withIndex()) {
                    if (value.value == recipientModel.value)
                        recipientList[index].isSelected = true
                }
            }
        }

        // An empty list builds no adapter, so the count and select-all label are not updated.
        if (recipientList.size > 0)  {
            adapter = RecipientAdapter(this, recipientList, object : RecipientAdapter.RecipientClickListener {
                override fun onRecipientClicked(recipient: RecipientModel, areAllSelected: Boolean) {
                    // Branches on the clicked recipient's isSelected, then moves it into the
                    // matching map.
                    if (recipient.isSelected) {
                        if (isUsedAsPicker) {
                            selectedId = recipient.value
                            selectedName = recipient.name
                        }
                        unselectedRecipients.remove(recipient.value)
                        selectedRecipients[recipient.value] = recipient
                        // allSelected becomes 1 only when the adapter reports every item selected
                        // and the areAllSelected argument is false.
                        if (adapter.areAllSelected() && !areAllSelected) {
                            allSelected = 1
                            updateSelectAllText(true)
                        }
                    }
                    else {
                        // Clears the picker choice only when the unselected item is the one
                        // currently held in selectedId.
                        if (!recipient.isSelected && selectedId == recipient.value) {
                            selectedId = AppConstants.YesNo.INVALID.value
                            selectedName = null
                        }
                        selectedRecipients.remove(recipient.value)
                        unselectedRecipients[recipient.value] = recipient
                        if (!areAllSelected) {
                            updateSelectAllText(false)

                        }
                    }
                }
            })
            adapter.setLimited(false)
            binding.e.layoutManager = LinearLayoutManager(this)
            binding.e.adapter = adapter
            // The label matches the restored selection, whether or not every item came back
            // selected.
            if (adapter.areAllSelected()) {
                updateSelectAllText(true)
            }
            else {
                updateSelectAllText(false)
            }
            updateRecipientCount()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow goes through onBackPressed, and this path calls no setResult.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
