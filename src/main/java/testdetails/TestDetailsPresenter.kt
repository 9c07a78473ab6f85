package testdetails

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.tests.TestSections
import co.valmera.app.data.model.tests.stats.StudentMarks
import mvp.BasePresenter2

/** TestPerformanceActivity's presenter: a batch test's stats, its students' marks and sections, its deletion. */
interface TestDetailsPresenter<V : TestDetailsView> : BasePresenter2<V> {
    /** [sortBy] orders the students (null: as the server does); [showLoader] while it loads. */
    fun fetchTestStats(batchTestId: Int, sortBy: String?, showLoader: Boolean, onlineTestType: Int)

    /** The marks of [data] (absent students without marks); [marksShared] tells the students and parents. */
    fun submitMarks(testId: Int, requestCode: Int, data: ArrayList<StudentMarks>, marksShared: Boolean,
                    selectedStudents: HashSet<Int>, onlineTestType: Int)

    fun submitSections(testId: Int, sections: ArrayList<TestSections>, requestCode: Int, test: TestBaseModel)

    fun deleteTest(batchTestId: Int, batchCode: String?, onlineTestType: Int)

    fun isOwner(ownerId: Int): Boolean

    fun isPremiumUser(): Boolean

    fun getUser(): UserBaseModel
}
