/*
 * Lets the user browse test folders one level at a time and pick a test to import. Each selected
 * folder adds an ImportSelectionTestFragment to the back stack, using the folder id as the entry
 * name. A back stack listener keeps selectedFolderId equal to the name of the top entry. Picking a
 * test opens ImportTestTimelineActivity, and when that returns RESULT_OK this activity passes
 * RESULT_OK to its caller and finishes.
 */
package co.valmera.app.ui.common.freeresources.freetest.addtests

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import co.valmera.app.R
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.ui.base.BaseActivity
import databinding.ImportTestBinding

class ImportFreeTestActivity :
    BaseActivity(), ImportSelectionTestFragment.ImportSelectionListener {

    /**
     * Null at the root level, before any folder is opened.
     */
    private var selectedFolderId: String? = null
    private lateinit var testBinding: ImportTestBinding


    private fun setupToolbar() {
        testBinding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(testBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.tests))

        testBinding.toolbar.setNavigationOnClickListener {
            // Goes through the dispatcher, so an opened folder level is popped before the activity
            // itself closes.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onAddTest(testFolderData: TestFolderListItem) {
        val intent = Intent(this, ImportTestTimelineActivity::class.java)
        intent.putExtra("param_test_folder_list_item", testFolderData)
        // Null when the test was picked at the root level.
        intent.putExtra("param_test_parent_folder_id", selectedFolderId)
        importLauncher.launch(intent) // Launch for result
    }

    override fun onTestSelected(testFolderData: TestFolderListItem) {
        selectedFolderId = testFolderData.id

        val importSelectionTestFragment = ImportSelectionTestFragment.newInstance(testFolderData.id)
        // The fragment is added, not replaced, so earlier levels stay underneath. The entry name
        // is the folder id that the back stack listener reads back.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, importSelectionTestFragment)
            .setReorderingAllowed(true)
            .addToBackStack(testFolderData.id)
            .commit()
    }

    // Activity result launcher
    private val importLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Any other result code, such as a cancel, leaves the user in the folder list.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        testBinding = ImportTestBinding.inflate(layoutInflater)
        setContentView(testBinding.root)
        setupToolbar()
        // The selected folder follows the top back stack entry, so going back restores the parent
        // level.
        supportFragmentManager.addOnBackStackChangedListener {
            val count = supportFragmentManager.backStackEntryCount
            // Example: after opening folders A and then B, the count is 2 and the name is "B". One
            // back gives 1 and "A". Another back gives 0 and null.
            selectedFolderId =
                if (count > 0) supportFragmentManager.getBackStackEntryAt(count - 1).name else null
        }
        val initialFragment = ImportSelectionTestFragment.newInstance(null)
        // After recreation the fragment manager restores the existing fragments, so adding the
        // root again would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, initialFragment)
                .commit()
        }
    }
}
