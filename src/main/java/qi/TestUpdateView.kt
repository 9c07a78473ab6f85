package qi

import co.valmera.app.data.model.base.TestBaseModel
import mvp.BaseView

/** The edit-a-test screen (UpdateTestActivity). */
interface TestUpdateView : BaseView {
    /** The test's details are settled: on to its timings (or its question paper). */
    fun onTestFetched(test: TestBaseModel)

    /** Saved: back to the test with its new time. */
    fun returnTestTime(endTime: String)

    /** The test's questions are edited on the test platform's page. */
    fun openCmsWebview(finalWebviewUrl: String)
}
