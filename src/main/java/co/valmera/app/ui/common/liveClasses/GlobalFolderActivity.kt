/*
 * Lets the user pick a folder for the selected courses and returns its id and name to the caller.
 * It shows a GlobalFolderStructureFragment for the top level. Selecting a folder pushes another
 * fragment for that folder onto the back stack, so back returns to the level above. Confirming
 * sets the result under the keys that AgoraLiveClassesActivity's folder launcher reads, then
 * finishes.
 */
package co.valmera.app.ui.common.liveClasses

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.FolderDetailsResult
import co.valmera.app.ui.base.BaseActivity
import databinding.GlobalFolderBinding

class GlobalFolderActivity : BaseActivity(), GlobalFolderStructureFragment.FolderSelectionCallback {

    private lateinit var globalFolderBinding: GlobalFolderBinding
    private var courseIds: ArrayList<Int>? = null
    /**
     * The folder the caller had chosen earlier; it is read as -1 when the extra is missing.
     */
    private var selectedParentFolderId: Int? = -1

    companion object {}

    override fun onFolderSelected(folderDetailsResult: FolderDetailsResult) {
        courseIds?.let {
            // Each level gets a fresh fragment for the chosen folder id, carrying the same course
            // ids and preselected folder.
            val fragment = GlobalFolderStructureFragment.newInstance(this, it, selectedParentFolderId, folderDetailsResult.folderId)
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).setReorderingAllowed(true).addToBackStack(GlobalFolderActivity::class.java.name).commit()
        }
    }

    override fun onFolderConfirmed(folderDetailsResult: FolderDetailsResult) {
        // These extra names must match the ones the caller's result handler reads.
        val intent = Intent().putExtra("param_parent_folder_id", folderDetailsResult.folderId).putExtra("param_parent_folder_name", folderDetailsResult.folderName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        globalFolderBinding = GlobalFolderBinding.inflate(layoutInflater)
        setContentView(globalFolderBinding.root)

        // Injection runs before the intent is read and any fragment is created.
        setupInjection()

        courseIds = intent.getIntegerArrayListExtra("param_course_ids")
        selectedParentFolderId = intent.getIntExtra("param_selected_parent_folder_id", -1)

        // Without course ids the screen shows a toast and closes before any fragment is added.
        if (courseIds.isNullOrEmpty()) {
            showToast(getString(R.string.no_course_found))
            finish()
            return
        }

        courseIds?.let {
            val fragment = GlobalFolderStructureFragment.newInstance(this, it, selectedParentFolderId, null)

            // The top-level fragment is added only on first creation; after recreation the
            // fragment manager restores it.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fragment_container,
                        fragment
                    ).commit()
            }

        }

    }

    fun setupInjection() {
        getAppComponent().inject(this)
    }
}
