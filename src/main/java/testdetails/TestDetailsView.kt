package testdetails

import co.valmera.app.data.model.tests.stats.BatchStats
import mvp.BaseView

/** A batch test's performance screen (TestPerformanceActivity): its stats, marks upload and deletion. */
interface TestDetailsView : BaseView {
    fun onStatsLoaded(mBatchStats: BatchStats)

    fun onStatsError()

    fun onMarksUploaded(processResult: Boolean)

    fun onTestDeleted()

    /** False where the batch owner's premium has lapsed: nothing may be changed. */
    fun checkPremiumStatus(): Boolean
}
