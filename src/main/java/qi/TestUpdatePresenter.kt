package qi

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.TestSections
import mvp.BasePresenter2

/** UpdateTestActivity's presenter: saves an edited test, its sections or its practice paper. */
interface TestUpdatePresenter<V : TestUpdateView> : BasePresenter2<V> {
    /** [testFinalDate] is the test's new date (its start on paper, its end online); [startTime] a platform test's start. */
    fun updateTest(test: TestBaseModel, testFinalDate: String, startTime: String?)

    fun updateTestSections(test: TestBaseModel, sections: ArrayList<TestSections>, questionCount: Int)

    fun submitPracticeTest(attachments: ArrayList<Attachment>?, test: TestBaseModel, correctMarks: Double, incorrectMarks: Double,
                           totalMarks: Double, totalQuestions: Int, batchTestId: Int, testId: Int, practiceBatchTestId: Int)
}
