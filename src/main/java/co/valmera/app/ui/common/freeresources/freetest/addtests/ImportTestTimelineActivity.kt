/*
 * Lets the user set a start time, an end time and an attempt count for the test or folder passed
 * in the intent, then saves it through TestTimelineViewModel. setupViews reads the item, the edit
 * flag and the parent folder id from the intent. In edit mode it replays the item's stored epochs
 * through the same callbacks the time bottom sheet uses, so the labels and the view model stay in
 * step. Each FreeTestListener callback both updates the screen and pushes its value into the view
 * model. Save calls updateTest or createTest; a successful result sets RESULT_OK and opens a save
 * sheet, and onDismiss finishes the activity.
 */
package co.valmera.app.ui.common.freeresources.freetest.addtests

import aa.TestTimelineViewModel
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import ba.FreeTestCountBottomSheet
import ba.FreeTestListener
import ba.FreeTestSaveBottomSheet
import ba.FreeTestTimeBottomSheet
import co.valmera.app.R
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.ui.base.BaseActivity
import common.Status
import utils.isNotNull
import utils.isTrue
import utils.isValidTime
import utils.toVisibility
import utils.AppConstants.OnlineTestType
import utils.DateUtils3
import databinding.ActivityImportTestTimelineBinding

class ImportTestTimelineActivity : BaseActivity(), FreeTestListener, FreeTestSaveBottomSheet.Listener {

    private lateinit var binding: ActivityImportTestTimelineBinding

    private lateinit var viewModel: TestTimelineViewModel

    private var testFolderItem: TestFolderListItem? = null

    /**
     * initViewModel must run before setupViews, because setupViews writes viewModel.editMode and
     * calls view model setters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportTestTimelineBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        setupViews()
        observeViewModel()
    }

    private fun initViewModel() {
        // Injection has to happen before vmFactory is read on the next line.
        getAppComponent().inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(TestTimelineViewModel::class.java)
    }

    private fun setupViews() {
        // May be null if the extra is missing; save then does nothing, since onItemActionClick
        // only acts on a non-null item.
        testFolderItem = intent.getParcelableExtra("param_test_folder_list_item")
        viewModel.editMode = intent.getBooleanExtra("param_test_edit_type", false)

        with(binding) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setTitle(getString(R.string.tests))

            toolbar.setNavigationOnClickListener { onBackClick(it) }

            testFolderItem?.let {
                // -1 is shown as the unlimited string, and any other count as its number, e.g. 3
                // shows "3"; a null count leaves the layout's default text.
                it.noOfAttempts?.let { attempts ->
                    binding.tvAttempts.text = when (attempts) {
                        -1 -> getString(R.string.unlimited)
                        else -> attempts.toString()
                    }
                }
            }

            // The section is visible unless the type equals TB_CMS, so a null item also leaves it
            // showing.
            llAttemptsSection.visibility =
                (testFolderItem?.typeOfTest != OnlineTestType.TB_CMS.value).toVisibility()
            // The row reuses the generic test item layout; stats, tags, select and options are
            // hidden so that only the name and icon remain.
            binding.layoutTestItem.statsView.visibility = View.GONE
            binding.layoutTestItem.tagsView.visibility = View.GONE
            binding.layoutTestItem.selectView.visibility = View.GONE
            binding.layoutTestItem.optionsView.visibility = View.GONE
            binding.layoutTestItem.tvName.text = testFolderItem?.name

            binding.layoutTestItem.ivIcon.setImageResource(
                when ((testFolderItem?.type?.equals("folder")).isTrue()) {
                    true -> R.drawable.ic_folder_new
                    else -> R.drawable.ic_test_new
                }
            )

            llTime.setOnClickListener { onTimeClick(it) }
            llAttempts.setOnClickListener { onAttemptsClick(it) }
            btnSave.setOnClickListener { onItemActionClick(it) }
        }

        // Passed as read, so it can be null when the caller sets no parent id.
        viewModel.setParentFolderId(intent.getStringExtra("param_test_parent_folder_id"))

        // The prefill only runs when formatEpoch returns non-null text; that text and the epoch go
        // through the same handlers a user pick would use.
        if (viewModel.editMode) {
            testFolderItem?.epochStartTime?.let { epochTime ->
                DateUtils3.formatEpoch(epochTime.toLong())?.apply { onStartTimeSet(this, epochTime.toLong()) }
            }

            testFolderItem?.epochEndTime?.let { epochTime ->
                DateUtils3.formatEpoch(epochTime.toLong())?.apply { onEndTimeSet(this, epochTime.toLong()) }
            }
        }
    }

    private fun onBackClick(v: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onTimeClick(view: View) {
        // A blank string opens the sheet with no preset when the view model has no time yet;
        // otherwise the sheet gets the label text shown now.
        val fromTime =
            if (viewModel.startTime.isNotNull()) binding.tvStartTime.text.toString() else ""
        val toTime =
            if (viewModel.endTime.isNotNull()) binding.tvEndTime.text.toString() else ""
        FreeTestTimeBottomSheet(this, fromTime, toTime).show(
            supportFragmentManager,
            "FreeTestTimeBottomSheet"
        )
    }

    private fun onAttemptsClick(view: View) {
        FreeTestCountBottomSheet(this, viewModel.attemptsText).show(
            supportFragmentManager,
            "FreeTestCountBottomSheet"
        )
    }

    private fun onItemActionClick(view: View) {
        testFolderItem?.let {
            // Edit mode picks update, otherwise create; with no item nothing is sent.
            if (viewModel.editMode) viewModel.updateTest(it) else viewModel.createTest(it)
        }
    }

    override fun onStartTimeSet(startTime: String, epochTime: Long) {
        binding.tvStartTime.text = startTime
        viewModel.setStartTimeEpoch(epochTime)
    }

    override fun onEndTimeSet(endTime: String, epochTime: Long) {
        // The end label and value share one visibility driven by isValidTime, while the epoch is
        // stored whatever the text.
        binding.tvEndTime.visibility = endTime.isValidTime().toVisibility()
        binding.tvEndTimeLabel.visibility = endTime.isValidTime().toVisibility()
        binding.tvEndTime.text = endTime
        viewModel.setEndTimeEpoch(epochTime)
    }

    override fun onAttemptsSet(attemptsText: String) {
        binding.tvAttempts.text = attemptsText
        viewModel.setAttempts(attemptsText)
    }

    override fun onDismiss() {
        finish()
    }

    private fun observeViewModel() {
        // createResult and updateResult are handled alike except for the flag given to the save
        // sheet: false after create, true after update. ERROR only hides the loading state.
        viewModel.createResult.observe(this) {
            when (it.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    // Set before the sheet shows, so the result is already in place when onDismiss
                    // finishes the activity.
                    setResult(RESULT_OK)
                    FreeTestSaveBottomSheet(this, false).show(
                        supportFragmentManager,
                        "FreeTestSaveBottomSheet"
                    )
                }
                Status.ERROR -> {
                    hideLoading()
                }
                else -> Unit
            }
        }

        viewModel.updateResult.observe(this) {
            when (it.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    setResult(RESULT_OK)
                    FreeTestSaveBottomSheet(this, true).show(
                        supportFragmentManager,
                        "FreeTestSaveBottomSheet"
                    )
                }
                Status.ERROR -> {
                    hideLoading()
                }
                else -> Unit
            }
        }
    }

    companion object
}
