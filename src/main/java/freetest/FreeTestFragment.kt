/*
 * Shows the free-tests page inside the shared FreeResourcesPage, feeding it rows from the
 * viewModel's tests LiveData. Tutors also get an add button that opens ImportFreeTestActivity and
 * reloads the page when that screen returns RESULT_OK. fetch asks the viewModel to load tests.
 * Each result becomes name and type pairs for the base page to show, and the folder list is kept
 * for row taps. newInstance packs the batch and the filter flag into the arguments.
 */
package freetest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.ui.common.freeresources.FreeResourcesPage
import co.valmera.app.ui.common.freeresources.freetest.addtests.ImportFreeTestActivity

/** The free-tests page of the free resources hub: the org's free test folders and tests. */
class FreeTestFragment : FreeResourcesPage() {

    /** What the host screen answers for its free-tests page. */
    interface FreeTestFragmentListener : co.valmera.app.ui.common.freeresources.FreeResourcesPage.PageListener

    /**
     * The folder list from the last result; row positions index into it.
     */
    private var tests: List<TestFolderListItem> = emptyList()

    /**
     * Registered as a field initialiser, so it exists before the fragment is created, as the
     * Activity Result API requires.
     */
    private val importLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) refreshData()
    }

    override fun setupViews(view: android.view.View) {
        super.setupViews(view)
        // Only tutors get the add button made visible and wired; for everyone else it keeps its
        // layout state.
        if (viewModel.isTutor()) {
            binding.fabAdd.visibility = android.view.View.VISIBLE
            binding.fabAdd.setOnClickListener {
                importLauncher.launch(Intent(requireContext(), ImportFreeTestActivity::class.java))
            }
        }
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and a new
        // observer is added each time setupViews runs.
        viewModel.getTestsLiveData().observe(viewLifecycleOwner) { result ->
            show(result) { response ->
                tests = response.responseData?.testFolderList ?: emptyList()
                tests.map { it.name to it.type }
            }
        }
    }

    override fun fetch() = viewModel.loadTests()

    /** A free test or folder opens nothing here; tutors add tests from the library (ImportFreeTestActivity). */
    override fun onRowClicked(position: Int) {
        tests.getOrNull(position) ?: return
    }

    companion object {
        const val PARAM_BATCH = "PARAM_BATCH"
        const val PARAM_FILTER_ENABLED = "PARAM_FILTER_ENABLED"

        /**
         * JvmStatic lets Java callers write FreeTestFragment.newInstance(...) without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(batch: BatchList?, isFilterEnabled: Boolean) = FreeTestFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_BATCH, batch)
                putBoolean(PARAM_FILTER_ENABLED, isFilterEnabled)
            }
        }
    }
}
