/*
 * Shows a page of study-material folders, each row being its name and its tags joined by commas,
 * and opens folder screens from it. The arguments decide the mode. The free-resources page loads
 * folders from the view model and shows tutors an add button, while a batch's page loads nothing.
 * Both launchers reload the list through refreshData when their screen returns RESULT_OK. The
 * folders field is replaced on each result and maps a tapped row back to its folder.
 */
package studymaterial

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.ui.common.freeresources.FreeResourcesPage
import co.valmera.app.ui.common.freeresources.studymaterial.folderdetail.FolderDetailActivity
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity

/**
 * The study-material page of the free resources hub: the org's free folders (name and tags), filtered
 * by the hub's selected tags. Tutors add folders (NewFolderActivity, type 1); the list reloads after.
 */
class StudyMaterialFragment : FreeResourcesPage() {

    /** What the host screen answers for its study-material page. */
    interface StudyMaterialFragmentListener : co.valmera.app.ui.common.freeresources.FreeResourcesPage.PageListener

    private var folders: List<FolderModel> = emptyList()

    /**
     * Registered as a property initializer so it runs while the fragment is constructed, before it
     * is created, as the Activity Result API requires.
     */
    private val newFolderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) refreshData()
    }

    override fun setupViews(view: View) {
        super.setupViews(view)
        // Only a tutor on the free-resources page gets the add button; a batch's page never shows
        // it.
        if (viewModel.isTutor() && isFreeResource()) {
            binding.fabAdd.visibility = View.VISIBLE
            binding.fabAdd.setOnClickListener {
                // PARAM_FILTER_VISIBLE falls back to true when the fragment has no arguments or no
                // filter flag.
                newFolderLauncher.launch(Intent(requireContext(), NewFolderActivity::class.java)
                    .putExtra("PARAM_TYPE", 1)
                    .putExtra("PARAM_FILTER_VISIBLE", arguments?.getBoolean(PARAM_FILTER_ENABLED) ?: true))
            }
        }
        // Bound to viewLifecycleOwner, so the observer goes away with the view rather than with
        // the fragment.
        viewModel.getFoldersLiveData().observe(viewLifecycleOwner) { result ->
            show(result) { response ->
                folders = response.multilevelFolder?.folders ?: emptyList()
                // Rows are built in the folders' order, so a row position is also the index into
                // folders. A folder without tags gets an empty second text.
                folders.map { it.name to (it.tags?.joinToString(", ") { tag -> tag.name } ?: "") }
            }
        }
    }

    /** The free resources hub's page (a batch's page has no free folders to show). */
    private fun isFreeResource() = arguments?.getBoolean(PARAM_IS_FREE_RESOURCE, true) != false

    /**
     * On a batch's page, where PARAM_IS_FREE_RESOURCE is false, nothing is loaded.
     */
    override fun fetch() {
        if (isFreeResource()) viewModel.loadFolders()
    }

    /** The batch screen passes on its co-owner's permissions. */
    fun updateCoownerSettings(settings: BatchCoownerSettings?) {
        // Stored in the arguments, which survive recreation of the fragment. When there are no
        // arguments, the settings are dropped.
        arguments?.putParcelable(PARAM_COOWNER_SETTINGS, settings)
    }

    private val folderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) refreshData()
    }

    /** A folder opens in FolderDetailActivity; the list reloads when it was changed or deleted there. */
    override fun onRowClicked(position: Int) {
        // A position past the current list, for example after a reload shrank it, is ignored.
        val folder = folders.getOrNull(position) ?: return
        folderLauncher.launch(Intent(requireContext(), FolderDetailActivity::class.java)
            .putExtra("PARAM_ID", folder.id)
            .putExtra("PARAM_FOLDER_NAME", folder.name)
            .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", folder.tags ?: ArrayList()))
    }

    companion object {
        const val PARAM_FILTER_ENABLED = "PARAM_FILTER_ENABLED"
        const val PARAM_BATCH = "PARAM_BATCH"
        const val PARAM_COOWNER_SETTINGS = "PARAM_COOWNER_SETTINGS"
        const val PARAM_IS_FREE_RESOURCE = "PARAM_IS_FREE_RESOURCE"
        const val PARAM_POSITION = "PARAM_POSITION"

        @JvmStatic
        fun newInstance(isFilterEnabled: Boolean) = StudyMaterialFragment().apply {
            // This mode sets only the filter flag, so isFreeResource reads its default of true and
            // folders load.
            arguments = Bundle().apply { putBoolean(PARAM_FILTER_ENABLED, isFilterEnabled) }
        }

        /** A batch's study-material page (the batch screens). */
        @JvmStatic
        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?, isFreeResource: Boolean, position: Int) =
            StudyMaterialFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM_BATCH, batch)
                    putParcelable(PARAM_COOWNER_SETTINGS, coownerSettings)
                    putBoolean(PARAM_IS_FREE_RESOURCE, isFreeResource)
                    putInt(PARAM_POSITION, position)
                    // A batch's page never shows the filter.
                    putBoolean(PARAM_FILTER_ENABLED, false)
                }
            }

        /**
         * Builds the same page as the four-argument newInstance.
         */
        @JvmStatic
        fun create(batch: BatchList?, coownerSettings: BatchCoownerSettings?, isFreeResource: Boolean, position: Int) =
            newInstance(batch, coownerSettings, isFreeResource, position)
    }
}
