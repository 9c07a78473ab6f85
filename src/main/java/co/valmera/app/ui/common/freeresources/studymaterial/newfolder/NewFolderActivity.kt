/*
 * Lets the user name a folder and pick its tags, then hands the work to NewFolderViewModel
 * according to an integer type passed in the launching intent, and finishes with a result for the
 * caller. onCreate copies intent extras into the view model, builds the views, then subscribes to
 * the view model's result streams. The tag button either reopens SelectTagsActivity with the tags
 * already held or first fetches the tag list, marks the folder's current tags, and then opens the
 * selector. The chosen tags come back through tagsLauncher into the view model and the tags label.
 * The toolbar title, menu label and the action run on save all depend on the same type value.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import common.Status
import utils.ViewUtils
import utils.DateUtils2
import utils.SpecialCharacterUtils
import databinding.ActivityNewFolderBinding

class NewFolderActivity : BaseActivity() {

    companion object {}

    lateinit var binding: ActivityNewFolderBinding

    lateinit var viewModel: NewFolderViewModel

    /**
     * Assigned in init because registerForActivityResult has to be called before the activity
     * reaches STARTED; registering from a click handler would throw.
     */
    private val tagsLauncher: ActivityResultLauncher<Intent>

    init {
        tagsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // A cancelled or failed selection leaves the view model untouched; a missing list
                // comes back as empty, which clears the tags the view model holds.
                val data = result.data
                val tags =
                    data?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS")
                        ?: arrayListOf()
                viewModel.updateSelectedTags(tags)
                // The label is rebuilt from the view model after the update, so it shows whatever
                // getTagsText produces from the new list, not the raw extra.
                binding.tvTags.setText(viewModel.getTagsText())
            }
        }
    }

    /**
     * Each stream shows the loading indicator while its work runs and clears it on success or
     * error; success always ends the activity with a result, while errors only hide the indicator
     * and keyboard, and for some streams also report the message through onError.
     */
    private fun observeViewModel() {
        viewModel.batchFolderResult.observe(this, Observer { result ->
            when (result.status) {
                Status.LOADING -> {
                    showLoading()
                }
                Status.SUCCESS -> {
                    hideLoading()
                    hideKeyboard()
                    finishWithBatchFolder()
                }
                Status.ERROR -> {
                    hideLoading()
                    hideKeyboard()
                }
                else -> {
                }
            }
        })

        viewModel.folderSavedResult.observe(this, Observer { result ->
            when (result.status) {
                Status.LOADING -> {
                    showLoading()
                }
                Status.SUCCESS -> {
                    hideLoading()
                    hideKeyboard()
                    finishAfterSave()
                }
                Status.ERROR -> {
                    hideLoading()
                    hideKeyboard()
                }
                else -> {
                }
            }
        })

        viewModel.folderDeletedResult.observe(this, Observer { result ->
            when (result.status) {
                Status.LOADING -> {
                    showLoading()
                }
                Status.SUCCESS -> {
                    hideLoading()
                    hideKeyboard()
                    finishWithOk()
                }
                Status.ERROR -> {
                    hideLoading()
                    hideKeyboard()
                    onError(result.error?.localizedMessage)
                }
                else -> {
                }
            }
        })

        viewModel.folderTagsResult.observe(this, Observer { result ->
            when (result.status) {
                Status.LOADING -> {
                    showLoading()
                }
                Status.SUCCESS -> {
                    hideLoading()
                    hideKeyboard()
                    finishWithTags()
                }
                Status.ERROR -> {
                    hideLoading()
                    hideKeyboard()
                    onError(result.error?.localizedMessage)
                }
                else -> {
                }
            }
        })

        // Success here does not finish the activity but passes the fetched list on to
        // applyTagSelection, which opens the tag selector.
        viewModel.tagListResult.observe(this, Observer { result ->
            when (result.status) {
                Status.LOADING -> {
                    showLoading()
                }
                Status.SUCCESS -> {
                    hideLoading()
                    applyTagSelection(result.data ?: arrayListOf())
                }
                Status.ERROR -> {
                    hideLoading()
                    onError(result.error?.localizedMessage)
                }
                else -> {
                }
            }
        })

        viewModel.folderMovedResult.observe(this, Observer { result ->
            when (result.status) {
                Status.LOADING -> {
                    hideLoading()
                }
                Status.SUCCESS -> {
                    hideLoading()
                    finishAfterUpdate()
                }
                Status.ERROR -> {
                    hideLoading()
                }
                else -> {
                }
            }
        })

    }

    /**
     * Lets the caller tell this outcome apart from the plain RESULT_OK sent by the other finish
     * paths.
     */
    private fun finishWithBatchFolder() {
        val resultIntent = Intent()
        resultIntent.putExtra("IS_BATCH_NEW_FOLDER", true)
        setResult(RESULT_OK, resultIntent)
        finish()

    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    override fun hideKeyboard() {
        val view = this.currentFocus
        view?.let { v ->
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    private fun finishWithOk() {
        setResult(RESULT_OK)
        finish()
    }

    private fun finishWithTags() {
        // Only tags flagged as selected are returned; the filtered list is copied into an
        // ArrayList because putParcelableArrayListExtra needs that type.
        val selectedTags = ArrayList(viewModel.selectedTags.filter { it.isSelected })
        val resultIntent = Intent()
            .putExtra(
                "PARAM_FOLDER_NAME",
                viewModel.folderName
            )
            .putParcelableArrayListExtra(
                "PARAM_FOLDER_TAGS",
                selectedTags
            )
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun finishAfterUpdate() {
        setResult(RESULT_OK)
        finish()
    }

    private fun finishAfterSave() {
        setResult(RESULT_OK)
        finish()
    }


    /**
     * Types 1 to 3 keep the fetched tags as they came. Any other type flags each fetched tag whose
     * id matches one of the folder's existing tags; for example, with existing ids 3 and 7 and
     * fetched ids 3, 5 and 7, tags 3 and 7 come out selected and 5 does not. Both paths store the
     * list and open the selector.
     */
    private fun applyTagSelection(fetchedTags: ArrayList<NameId>) {
        if (viewModel.getType() == 1 || viewModel.getType() == 2
            || viewModel.getType() == 3
        ) {
            viewModel.updateSelectedTags(fetchedTags)
            launchTagSelector()
        } else {
            // Pre-select the fetched tags that the folder already has
            fetchedTags.forEach { fetchedTag ->
                val exists =
                    viewModel.existingTags.any { existingTag -> existingTag.id == fetchedTag.id }
                // Matching is by id only, so a fetched tag with a different name but the same id
                // still counts as already assigned.
                if (exists) {
                    fetchedTag.setIsSelected(true)
                }
            }
            viewModel.updateSelectedTags(fetchedTags)
            launchTagSelector()
        }
    }

    /**
     * Sends the whole selectedTags list, with the isSelected flags on each entry, so the selector
     * can show the current choice and offer to add new tags.
     */
    private fun launchTagSelector() {
        val intent = Intent(
            this, SelectTagsActivity::class.java
        ).putExtra(
            "PARAM_SHOW_ADD_OPTION",
            true
        ).putParcelableArrayListExtra(
            "param_selectable_list",
            viewModel.selectedTags
        )
        tagsLauncher.launch(intent)
    }

    private fun inject() {
        getActivityComponent().inject(this)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        // Types 1, 2 and 3 get the new folder title and every other type gets the edit title; the
        // menu label in onCreateOptionsMenu uses a different split of the same values.
        if (viewModel.getType() == 1 || viewModel.getType() == 2
            || viewModel.getType() == 3
        ) {
            supportActionBar?.title = getString(R.string.new_folder)
        } else {
            supportActionBar?.title = getString(R.string.edit_folder)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViews() {
        setupToolbar()
        viewModel.folderName?.let {
            binding.etFolderName.setText(viewModel.folderName)
        }
        // Existing tags are flagged as selected up front so the label shows them as the current
        // choice before any tag list is fetched.
        viewModel.existingTags.forEach { it.setIsSelected(true) }
        binding.tvTags.setText(DateUtils2.joinNames(viewModel.existingTags))
        binding.btnTags.setOnClickListener {
            // A non-empty list means tags were fetched or chosen earlier, so the selector opens
            // without another fetch; otherwise the fetch result reaches applyTagSelection through
            // tagListResult.
            if (viewModel.selectedTags.size > 0) {
                launchTagSelector()
            } else {
                viewModel.fetchTagList()
            }
        }
        binding.btnTags.visibility = ViewUtils.getVisibility(viewModel.tagsVisible)
        binding.divider.visibility = ViewUtils.getVisibility(viewModel.tagsVisible)
    }


    /**
     * The view model has to be set before anything reads it, since the launcher callback,
     * setupViews and observeViewModel all use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewFolderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel =
            ViewModelProvider(this, vmFactory).get(NewFolderViewModel::class.java)
        inject()
        // Without a type there is no action to run on save, so the screen reports a loading error
        // and closes before any views are set up or observers are added.
        if (!intent.hasExtra("PARAM_TYPE")) {
            showMessage(R.string.error_loading)
            finish()
            return
        }
        viewModel.setTYPE(intent.getIntExtra("PARAM_TYPE", -1))
        if (intent.hasExtra("PARAM_NAME")) {
            viewModel.folderName = intent.getStringExtra("PARAM_NAME")
        }
        // The id is only written when the extra is present, so the view model keeps its own
        // default otherwise; parentFolderId and batchResourceId below fall back to -1, and
        // filterVisible to true.
        if (intent.hasExtra("PARAM_ID")) {
            viewModel.folderId = intent.getIntExtra("PARAM_ID", -1)
        }
        viewModel.setTags(intent.getParcelableArrayListExtra("PARAM_TAGS") ?: arrayListOf())
        if (intent.hasExtra("PARAM_TEST_FOLDER_ID")) {
            viewModel.testFolderId = intent.getStringExtra("PARAM_TEST_FOLDER_ID")
        }
        if (intent.hasExtra("PARAM_TEST_PARENT_FOLDER_ID")) {
            viewModel.testParentFolderId = intent.getStringExtra("PARAM_TEST_PARENT_FOLDER_ID")
        }
        viewModel.parentFolderId = intent.getIntExtra("PARAM_PARENT_FOLDER", -1)
        viewModel.batchResource = intent.getStringExtra("PARAM_BATCH_RESOURCE")
        viewModel.filterVisible = intent.getBooleanExtra("PARAM_FILTER_VISIBLE", true)
        viewModel.batchResourceId = intent.getIntExtra("PARAM_BATCH_RESOURCE_ID", -1)
        // Views are built only after every extra is copied, because setupViews reads the name, the
        // existing tags and tagsVisible from the view model.
        setupViews()
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val menuItemAction = menu?.findItem(R.id.option_1)
        // Types 4, 5, 6 and 8 label the action Save and every other type labels it Add.
        if (viewModel.getType() == 4 || viewModel.getType() == 5
            || viewModel.getType() == 6 || viewModel.getType() == 8
        ) {
            menuItemAction?.setTitle(R.string.save)
        } else {
            menuItemAction?.setTitle(R.string.add)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        if (item.itemId == R.id.option_1) {
            // Both checks return true so the tap is consumed and the screen stays open for the
            // user to correct the name.
            if (binding.etFolderName.text.isEmpty()) {
                showMessage(getString(R.string.enter_folder_name))
                return true
            }
            if (SpecialCharacterUtils.hasSpecialCharacters(binding.etFolderName.text.toString())) {
                showMessage(getString(R.string.folder_name_special_characters_warning))
                return true
            }
            // The edited name is stored before dispatch so that whichever view model call runs
            // below uses it.
            viewModel.folderName = binding.etFolderName.text.toString()
            // Each type maps to exactly one view model call; any type outside 1 to 6 and 8,
            // including 7, does nothing here but still consumes the tap.
            when (viewModel.getType()) {
                1 -> {
                    viewModel.createFolder()
                }
                2 -> {
                    viewModel.updateFolder()
                }
                3 -> {
                    viewModel.moveFolder()
                }
                4 -> {
                    // The flag only says whether the list has any entries at all, selected or not;
                    // a list that was fetched but had every tag cleared still passes true.
                    if (viewModel.selectedTags.size > 0) {
                        viewModel.saveFolderTags(true)
                    } else {
                        viewModel.saveFolderTags(false)
                    }
                }
                5 -> {
                    if (viewModel.selectedTags.size > 0) {
                        viewModel.updateFolderTags(true)
                    } else {
                        viewModel.updateFolderTags(false)
                    }
                }
                6 -> {
                    if (viewModel.selectedTags.size > 0) {
                        viewModel.moveFolderTags(true)
                    } else {
                        viewModel.moveFolderTags(false)
                    }
                }

                8 -> {
                    if (viewModel.selectedTags.size > 0) {
                        viewModel.addFolderTags(true)
                    } else {
                        viewModel.addFolderTags(false)
                    }
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
