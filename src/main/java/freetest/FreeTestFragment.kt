package freetest

import android.os.Bundle
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.ui.common.freeresources.FreeResourcesPage

/** The free-tests page of the free resources hub: the org's free test folders and tests. */
class FreeTestFragment : FreeResourcesPage() {

    /** What the host screen answers for its free-tests page. */
    interface FreeTestFragmentListener : co.valmera.app.ui.common.freeresources.FreeResourcesPage.PageListener

    private var tests: List<TestFolderListItem> = emptyList()

    override fun setupViews(view: android.view.View) {
        super.setupViews(view)
        viewModel.getTestsLiveData().observe(viewLifecycleOwner) { result ->
            show(result) { response ->
                tests = response.responseData?.testFolderList ?: emptyList()
                tests.map { it.name to it.type }
            }
        }
    }

    override fun fetch() = viewModel.loadTests()

    /** The screens a test or folder opens are not in the build yet (issue 9, job 52): nothing opens. */
    override fun onRowClicked(position: Int) {
        tests.getOrNull(position) ?: return
    }

    companion object {
        const val PARAM_BATCH = "PARAM_BATCH"
        const val PARAM_FILTER_ENABLED = "PARAM_FILTER_ENABLED"

        @JvmStatic
        fun newInstance(batch: BatchList?, isFilterEnabled: Boolean) = FreeTestFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_BATCH, batch)
                putBoolean(PARAM_FILTER_ENABLED, isFilterEnabled)
            }
        }
    }
}
