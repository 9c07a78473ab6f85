/*
 * Lists a batch's tests in a batch tab page, each row showing the test's name and start time. The
 * batch and co-owner settings come from the arguments in onCreate and can be replaced later
 * through the update methods. Together they decide whether the user may manage tests, which gates
 * the add button. Tapping a row opens the test's performance screen, but only when the host is a
 * BatchDetailsView.
 */
package tests

import android.content.Intent
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsView
import co.valmera.app.ui.tutor.batchdetails.BatchTabPage
import co.valmera.app.ui.tutor.createtest.CreateTestActivity
import utils.AppConstants

/**
 * The tests tab of a batch: the batch's tests (name, start). A tutor's tap opens the test's
 * performance (by class name), the add button creates a test.
 */
class TestsFragment : BatchTabPage() {

    /** What the host screen answers for its tests page. */
    interface TestsFragmentListener

    private var tests: List<TestBaseModel> = emptyList()
    private var batch: BatchList? = null
    private var coownerSettings: BatchCoownerSettings? = null

    override val emptyText = R.string.no_tests_yet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both fields stay null, and fetch then asks for a null batch code.
        batch = arguments?.getParcelable(PARAM_BATCH)
        coownerSettings = arguments?.getParcelable(PARAM_COOWNER_SETTINGS)
    }

    override fun fetch() = request(dataManager.getBatchTests(batch?.batchCode)) { response ->
        tests = response.batchTests?.tests ?: emptyList()
        showRows(tests.map { it.testName to it.startTime })
    }

    override fun onRowClicked(position: Int) {
        val test = tests.getOrNull(position) ?: return
        // Rows open nothing unless the host activity is a BatchDetailsView.
        if (activity !is BatchDetailsView) return
        openScreen(co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity::class.java) {
            // Missing co-owner settings are sent as an empty BatchCoownerSettings.
            // param_is_ongoing is true when testDateType equals OnGoing's ordinal.
            putExtra("param_test", test).putExtra("param_batch_details", batch).putExtra("param_coowner_settings", coownerSettings ?: BatchCoownerSettings())
                .putExtra("param_is_ongoing", test.testDateType == TestBaseModel.TestDateType.OnGoing.ordinal)
        }
    }

    /**
     * Allowed for the batch owner, or for a co-owner whose testPermission is YES.
     */
    private fun canManage(): Boolean = batch?.ownerId == dataManager.getUserId() ||
        coownerSettings?.testPermission == AppConstants.YesNo.YES.value

    override fun onPageShown() {
        (activity as? BatchDetailsView)?.setLoadingVisible(canManage())
    }

    /** The add button ([source] names where it was pressed). */
    fun onFabClick(source: String?) {
        val host = activity as? BatchDetailsView ?: return
        // The host's own check runs first, and a refused action shows nothing here.
        if (!host.isActionAllowed()) return
        if (!canManage()) {
            showToast(R.string.faculty_access_error)
            return
        }
        startActivity(Intent(requireContext(), CreateTestActivity::class.java).putExtra("param_batch_details", batch))
    }

    fun updateBatch(batch: BatchList?) {
        this.batch = batch
        // Also written into the arguments, so onCreate reads this batch if the fragment is created
        // again.
        arguments?.putParcelable(PARAM_BATCH, batch)
    }

    fun updateCoownerSettings(settings: BatchCoownerSettings?) {
        coownerSettings = settings
    }

    companion object {
        private const val PARAM_BATCH = "param_batch_details"
        private const val PARAM_COOWNER_SETTINGS = "param_coowner_settings"

        @JvmStatic
        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?) = TestsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_BATCH, batch)
                putParcelable(PARAM_COOWNER_SETTINGS, coownerSettings)
            }
        }
    }
}
