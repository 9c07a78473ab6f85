/*
 * Lets the user pick notification recipients from three groups (app downloads, batches and
 * courses) and returns the picks to the calling screen. onCreate injects the presenter and asks it
 * for recipients, which arrive in onRecipientsLoaded. That method first restores any earlier
 * selection from the launching intent, then builds one list per group. Batch and course picks live
 * in maps keyed by each recipient's value, split into selected and unselected; row clicks and
 * results from RecipientDetailsActivity update those maps. Done packs the maps, the all-selected
 * flags and the app-download choice into a RESULT_OK intent, while Clear empties all state and
 * fetches again.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity
import databinding.ActivityRecipientsBinding
import javax.inject.Inject
import recipients.RecipientsMvpPresenter
import recipients.RecipientsView

/**
 * Acts as the RecipientsView for the injected presenter, so the presenter hands loaded data back
 * through onRecipientsLoaded.
 */
class NotificationRecipientsActivity : BaseActivity(), RecipientsView {

    /**
     * Filled by injectDependencies, which must run before initViews because fetchRecipients is
     * called on it there.
     */
    @Inject
    lateinit var presenter: RecipientsMvpPresenter<RecipientsView>
    private lateinit var binding: ActivityRecipientsBinding
    /**
     * Built only when a server load returns a non-empty batch list; the detail-result paths check
     * isInitialized before touching either adapter.
     */
    lateinit var batchesAdapter: RecipientAdapter
    lateinit var coursesAdapter: RecipientAdapter

    /**
     * All four maps are keyed by RecipientModel.value, and a model whose value is null is never
     * stored. A row click moves a recipient from one map of its group to the other, so a click
     * keeps it out of the opposite map.
     */
    var selectedBatches: HashMap<Int, RecipientModel> = HashMap()
    var selectedCourses: HashMap<Int, RecipientModel> = HashMap()
    var unselectedBatches: HashMap<Int, RecipientModel> = HashMap()
    var unselectedCourses: HashMap<Int, RecipientModel> = HashMap()

    /**
     * Set only from a details result's PARAM_ALL_SELECTED extra; otherwise the default 0 is
     * returned unchanged.
     */
    private var allBatchesSelected = 0
    private var allCoursesSelected = 0

    /**
     * A blank RecipientModel means no app download is chosen; setupAppDownloads treats an empty
     * name as "nothing saved".
     */
    var selectedAppDownload: RecipientModel = RecipientModel()

    // Set after the selection is cleared so the intent extras are not restored again
    private var skipRestore: Boolean = false

    companion object {
        /**
         * Lets onActivityResult recognise results coming back from RecipientDetailsActivity.
         */
        private const val REQUEST_DETAILS = 143
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipientsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The presenter must be injected and attached before initViews asks it to fetch.
        injectDependencies()
        initViews()
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun initViews() {
        presenter.fetchRecipients()
        setupToolbar()
        binding.btnDone.setOnClickListener { finishWithResult() }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        binding.toolbar.title = getString(R.string.select_recipients)
        setSupportActionBar(binding.toolbar)
        // setSupportActionBar on the line above installs the toolbar, so supportActionBar is
        // non-null when this runs.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Sends the current selection for one group so the details screen can open with it
     * pre-checked. Its answer returns to onActivityResult under REQUEST_DETAILS. A type other than
     * "batch" or "course" returns before anything is started.
     */
    private fun openDetails(recipientType: String) {
        val intent = Intent(this, RecipientDetailsActivity::class.java)

        when (recipientType) {
            "batch" -> {
                intent.putExtra("PARAM_SELECTED_ARRAY", toRecipientList(selectedBatches))
            }
            "course" -> {
                intent.putExtra("PARAM_SELECTED_ARRAY", toRecipientList(selectedCourses))
            }
            else -> return
        }
        intent.putExtra("PARAM_RECIPIENT_TYPE", recipientType)
        startActivityForResult(intent, REQUEST_DETAILS)
    }

    /**
     * Each map is flattened to a list, so the order in the result follows HashMap iteration rather
     * than click order. The extra keys match the ones onRecipientsLoaded reads from the launching
     * intent.
     */
    private fun finishWithResult() {
        val resultIntent = Intent()
        resultIntent.putExtra("PARAM_ALL_BATCHES_SELECTED", allBatchesSelected)
        resultIntent.putExtra("PARAM_ALL_COURSES_SELECTED", allCoursesSelected)
        resultIntent.putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", toRecipientList(selectedBatches))
        resultIntent.putParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY", toRecipientList(selectedCourses))
        resultIntent.putParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY", toRecipientList(unselectedBatches))
        resultIntent.putParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY", toRecipientList(unselectedCourses))
        resultIntent.putExtra("PARAM_APP_DOWNLOADS_OBJECT", selectedAppDownload)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * For example, {5 -> A, 9 -> B} gives a list holding A and B in hash order; an empty map gives
     * an empty list.
     */
    private fun toRecipientList(map: HashMap<Int, RecipientModel>): ArrayList<RecipientModel> {
        val list = ArrayList<RecipientModel>()
        for ((_, model) in map) {
            list.add(model)
        }
        return list
    }

    /**
     * Rebuilds a keyed map from a list. A null list gives an empty map, and models with a null
     * value are dropped. When two models share a value the later one wins, so [A(5), B(null),
     * C(5)] becomes {5 -> C}.
     */
    private fun toRecipientMap(list: ArrayList<RecipientModel>?): HashMap<Int, RecipientModel> {
        val map = HashMap<Int, RecipientModel>()
        list?.forEach { model ->
            model.value?.let { id -> map[id] = model }
        }
        return map
    }

    /**
     * Fresh map instances replace the old ones, and the app-download choice goes back to blank.
     * skipRestore stops the refetched load from reapplying the launching intent's selection, so
     * every list is rebuilt from the server data with nothing restored.
     */
    private fun resetSelections() {
        selectedBatches = HashMap()
        selectedCourses = HashMap()
        unselectedBatches = HashMap()
        unselectedCourses = HashMap()
        selectedAppDownload = RecipientModel()
        allBatchesSelected = 0
        allCoursesSelected = 0
        skipRestore = true
        presenter.fetchRecipients()
    }

    /**
     * A null list hides the section. An empty list leaves visibility untouched and builds no
     * adapter.
     */
    private fun setupAppDownloads(list: ArrayList<RecipientModel>?) {
        if (list == null) {
            binding.llAppDownloads.visibility = View.GONE
            binding.rvAppDownloads.visibility = View.GONE
            return
        }

        if (list.isNotEmpty()) {
            binding.rvAppDownloads.visibility = View.VISIBLE
            // The name check decides whether a saved choice exists; for a blank model from a
            // reset, or when nothing was restored, no row is marked.
            selectedAppDownload?.let { selected ->
                if (!TextUtils.isEmpty(selected.name)) {
                    var i = 0
                    for (item in list) {
                        if (item.value == selectedAppDownload?.value) {
                            list[i].isSelected = true
                        }
                        i++
                    }
                }
            }

            // Reads recipient.isSelected, not isChecked, to decide. For example, checking A and
            // then B keeps B; unchecking A while B is kept leaves B; unchecking B resets the
            // choice to blank.
            val adapter = RecipientAdapter(this, list, object : RecipientAdapter.RecipientClickListener {
                override fun onRecipientClicked(recipient: RecipientModel, isChecked: Boolean) {
                    try {
                        val payload = HashMap<String, Any>()
                        payload["recipientName"] = recipient.name.toString()
                        payload["value"] = isChecked
                    } catch (_: Exception) {}
                    // Only the last checked app-download entry is kept; unchecking the kept entry
                    // clears it.
                    selectedAppDownload = if (recipient.isSelected) recipient
                        else if (selectedAppDownload.value == recipient.value) RecipientModel() else selectedAppDownload
                }
            })

            binding.rvAppDownloads.layoutManager = LinearLayoutManager(this)
            binding.rvAppDownloads.adapter = adapter
            binding.llAppDownloads.visibility = View.VISIBLE
            binding.rvAppDownloads.visibility = View.VISIBLE
        }
    }

    /**
     * Works in two modes. A details result with a non-null list only updates the existing adapter
     * and the counts. A server load builds the list, marks restored picks and wires the rows.
     */
    private fun setupBatches(isDetailResult: Boolean, batches: ArrayList<RecipientModel>?, detailResult: ArrayList<RecipientModel>?) {
        // A details result only pushes the returned selection into the existing adapter, when
        // batchesAdapter has been built by an earlier server load.
        if (isDetailResult && detailResult != null) {
            if (::batchesAdapter.isInitialized) batchesAdapter.setSelectedRecipients(detailResult)
            updateSelectedCounts()
            return
        }

        if (batches == null) {
            binding.llBatches.visibility = View.GONE
            binding.rvBatches.visibility = View.GONE
            return
        }

        if (batches.isNotEmpty()) {
            // Marks every batch whose value matches a selected entry, so rows restored from the
            // intent or from details appear checked. This compares each selected entry against
            // each batch.
            if (selectedBatches.isNotEmpty()) {
                for ((_, model) in selectedBatches) {
                    var i = 0
                    for (batch in batches) {
                        if (model.value == batch.value) {
                            batches[i].isSelected = true
                        }
                        i++
                    }
                }
            }

            // On a click with a null value, remove(null) changes nothing and nothing is added, so
            // only the counts are refreshed.
            batchesAdapter = RecipientAdapter(this, batches, object : RecipientAdapter.RecipientClickListener {
                override fun onRecipientClicked(recipient: RecipientModel, isChecked: Boolean) {
                    try {
                        val payload = HashMap<String, Any>()
                        payload["recipientName"] = recipient.name.toString()
                        payload["value"] = isChecked
                    } catch (_: Exception) {}

                    if (recipient.isSelected) {
                        unselectedBatches.remove(recipient.value)
                        recipient.value?.let { selectedBatches[it] = recipient }
                        updateSelectedCounts()
                    } else {
                        selectedBatches.remove(recipient.value)
                        recipient.value?.let { unselectedBatches[it] = recipient }
                        updateSelectedCounts()
                    }
                }
            })

            binding.rvBatches.layoutManager = LinearLayoutManager(this)
            binding.rvBatches.adapter = batchesAdapter
            binding.llBatches.visibility = View.VISIBLE
            binding.rvBatches.visibility = View.VISIBLE
        }

        // Attached even when the list is empty, so the details screen can still be opened for
        // batches.
        binding.tvViewBatches.setOnClickListener { openDetails("batch") }
        updateSelectedCounts()
    }

    /**
     * Follows the same two modes and marking rules as setupBatches, using the course maps and
     * coursesAdapter.
     */
    private fun setupCourses(isDetailResult: Boolean, courses: ArrayList<RecipientModel>?, detailResult: ArrayList<RecipientModel>?) {
        // Same rule as batches: a details result reaches coursesAdapter when a server load has
        // built it.
        if (isDetailResult && detailResult != null) {
            if (::coursesAdapter.isInitialized) coursesAdapter.setSelectedRecipients(detailResult)
            updateSelectedCounts()
            return
        }

        if (courses == null) {
            binding.llCourses.visibility = View.GONE
            binding.rvCourses.visibility = View.GONE
            return
        }

        if (courses.isNotEmpty()) {
            binding.rvCourses.visibility = View.VISIBLE
            if (selectedCourses.isNotEmpty()) {
                for ((_, model) in selectedCourses) {
                    var i = 0
                    for (course in courses) {
                        if (model.value == course.value) {
                            courses[i].isSelected = true
                        }
                        i++
                    }
                }
            }

            coursesAdapter = RecipientAdapter(this, courses, object : RecipientAdapter.RecipientClickListener {
                override fun onRecipientClicked(recipient: RecipientModel, isChecked: Boolean) {
                    try {
                        val payload = HashMap<String, Any>()
                        payload["recipientName"] = recipient.name.toString()
                        payload["value"] = isChecked
                    } catch (_: Exception) {}

                    if (recipient.isSelected) {
                        unselectedCourses.remove(recipient.value)
                        recipient.value?.let { selectedCourses[it] = recipient }
                        updateSelectedCounts()
                    } else {
                        selectedCourses.remove(recipient.value)
                        recipient.value?.let { unselectedCourses[it] = recipient }
                        updateSelectedCounts()
                    }
                }
            })

            binding.rvCourses.layoutManager = LinearLayoutManager(this)
            binding.rvCourses.adapter = coursesAdapter
            binding.llCourses.visibility = View.VISIBLE
            binding.rvCourses.visibility = View.VISIBLE
        }

        binding.tvViewCourses.setOnClickListener { openDetails("course") }
        updateSelectedCounts()
    }

    /**
     * Only the selected maps are counted; unselected entries do not affect the displayed numbers.
     */
    private fun updateSelectedCounts() {
        binding.tvBatchesSelected.text = String.format(getString(R.string.size_selected), selectedBatches.size)
        binding.tvCoursesSelected.text = String.format(getString(R.string.size_selected), selectedCourses.size)
    }

    /**
     * Routes a details result into the matching setup method in detail mode; other types are
     * ignored. If data is null, setupBatches or setupCourses finds both lists null and hides that
     * section.
     */
    private fun applyDetailResult(type: String, data: ArrayList<RecipientModel>?) {
        when (type) {
            "batch" -> setupBatches(true, null, data)
            "course" -> setupCourses(true, null, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = getString(R.string.clear)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Leaves without calling setResult, so the caller gets Activity's default canceled
                // result and no selection.
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                // Clear discards every pick and reloads the lists; nothing is returned until Done
                // is pressed.
                resetSelections()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reads the extras whatever the resultCode is, and ignores only a null data intent. Each extra
     * replaces its piece of state only when present, so a result carrying only
     * PARAM_SELECTED_ARRAY leaves the unselected map and the all-selected flag as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return

        if (requestCode == REQUEST_DETAILS && data.hasExtra("PARAM_RECIPIENT_TYPE")) {
            when (data.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                "batch" -> {
                    if (data.hasExtra("PARAM_SELECTED_ARRAY")) {
                        // The map is rebuilt from the extra first, so the counts that
                        // applyDetailResult refreshes already reflect the returned selection.
                        selectedBatches = toRecipientMap(data.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY"))
                        applyDetailResult("batch", data.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY"))
                    }
                    if (data.hasExtra("PARAM_UNSELECTED_ARRAY")) {
                        unselectedBatches = toRecipientMap(data.getParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY"))
                    }
                    if (data.hasExtra("PARAM_ALL_SELECTED")) {
                        allBatchesSelected = data.getIntExtra("PARAM_ALL_SELECTED", 0)
                    }
                }
                "course" -> {
                    if (data.hasExtra("PARAM_SELECTED_ARRAY")) {
                        selectedCourses = toRecipientMap(data.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY"))
                        applyDetailResult("course", data.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY"))
                    }
                    if (data.hasExtra("PARAM_UNSELECTED_ARRAY")) {
                        unselectedCourses = toRecipientMap(data.getParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY"))
                    }
                    if (data.hasExtra("PARAM_ALL_SELECTED")) {
                        allCoursesSelected = data.getIntExtra("PARAM_ALL_SELECTED", 0)
                    }
                }
            }
        }
    }

    override fun onRecipientsLoaded(notificationRecipientsModel: NotificationRecipientsModel) {
        // Runs on every load. It restores state from the launching intent using the keys
        // finishWithResult writes, so an intent carrying an earlier result reopens with those
        // picks. After a Clear, skipRestore blocks every one of these restores.
        if (intent.hasExtra("PARAM_SELECTED_BATCHES_ARRAY") && !skipRestore) {
            selectedBatches = toRecipientMap(intent.getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY"))
        }

        if (intent.hasExtra("PARAM_APP_DOWNLOADS_OBJECT") && !skipRestore) {
            (intent.getParcelableExtra<Parcelable>("PARAM_APP_DOWNLOADS_OBJECT") as? RecipientModel)?.let {
                selectedAppDownload = it
            }
        }

        if (intent.hasExtra("PARAM_SELECTED_COURSES_ARRAY") && !skipRestore) {
            selectedCourses = toRecipientMap(intent.getParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY"))
        }

        if (intent.hasExtra("PARAM_UNSELECTED_BATCHES_ARRAY") && !skipRestore) {
            unselectedBatches = toRecipientMap(intent.getParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY"))
        }

        if (intent.hasExtra("PARAM_UNSELECTED_COURSES_ARRAY") && !skipRestore) {
            unselectedCourses = toRecipientMap(intent.getParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY"))
        }

        // State is restored above before any list is built, because the setup methods mark rows
        // from it. A null data or responseData passes null to all three methods, which hides every
        // section.
        setupAppDownloads(notificationRecipientsModel.data?.responseData?.appDownloads)
        setupBatches(false, notificationRecipientsModel.data?.responseData?.batchData, null)
        setupCourses(false, notificationRecipientsModel.data?.responseData?.courseData, null)
    }
}
