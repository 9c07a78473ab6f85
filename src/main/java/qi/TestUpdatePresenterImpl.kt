/*
 * Saves edits to a batch test through DataManager: its settings and timings, its sections, or its
 * practice paper. Each method builds a Gson JSON body from the test and its arguments and passes
 * the resulting call to save. save shows loading and runs the call on io. Back on ui, with the
 * view still attached, it hides loading and runs the method's done step. Every done step calls
 * returnTestTime: updateTest passes testFinalDate, and the other two pass the test's endTime, or
 * an empty string.
 */
package qi

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.TestSections
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** An edited batch test saved through DataManager. */
class TestUpdatePresenterImpl<V : TestUpdateView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), TestUpdatePresenter<V> {

    /**
     * The body is built from the test's own fields; testFinalDate is not sent but handed back to
     * the view after the save.
     */
    override fun updateTest(test: TestBaseModel, testFinalDate: String, startTime: String?) {
        val body = JsonObject().apply {
            addProperty("testName", test.testName)
            addProperty("testType", test.testType)
            addProperty("startTime", test.startTime)
            addProperty("endTime", test.endTime)
            addProperty("resultTime", test.resultTime)
            addProperty("numberOfAttempts", test.numberOfAttempts)
            addProperty("resultCheck", test.resultCheck)
            addProperty("resultSMS", test.resultSMS)
            addProperty("sendSMS", test.sendSMS)
            addProperty("isAllSelected", test.isAllSelected)
            // selectedIds and unselectedIds always go out as arrays; a null list becomes an empty
            // one.
            add("selectedIds", ids(test.selectedIds))
            add("unselectedIds", ids(test.unselectedIds))
        }
        save(dataManager.updateBatchTest(test.batchId, test.batchTestId, body)) { mvpView.returnTestTime(testFinalDate) }
    }

    override fun updateTestSections(test: TestBaseModel, sections: ArrayList<TestSections>, questionCount: Int) {
        val list = JsonArray()
        // One object per section, in list order.
        sections.forEach {
            list.add(JsonObject().apply {
                addProperty("sectionId", it.sectionId)
                addProperty("sectionName", it.sectionName)
                addProperty("maxMarks", it.maxMarks)
            })
        }
        val body = JsonObject().apply {
            add("sections", list)
            addProperty("numberOfQuestions", questionCount)
        }
        save(dataManager.updateBatchTestSections(test.batchTestId, body)) { mvpView.returnTestTime(test.endTime ?: "") }
    }

    override fun submitPracticeTest(attachments: ArrayList<Attachment>?, test: TestBaseModel, correctMarks: Double, incorrectMarks: Double,
                                    totalMarks: Double, totalQuestions: Int, batchTestId: Int, testId: Int, practiceBatchTestId: Int) {
        val files = JsonArray()
        // A null list sends an empty attachments array.
        attachments.orEmpty().forEach {
            files.add(JsonObject().apply {
                addProperty("url", it.url)
                addProperty("fileName", it.fileName)
                addProperty("format", it.format)
            })
        }
        val body = JsonObject().apply {
            addProperty("testId", testId)
            // The batchId key carries practiceBatchTestId, while batchTestId picks the test in the
            // request itself.
            addProperty("batchId", practiceBatchTestId)
            addProperty("numberOfQuestions", totalQuestions)
            add("marks", JsonObject().apply {
                addProperty("positive", correctMarks)
                addProperty("negative", incorrectMarks)
                addProperty("total", totalMarks)
            })
            add("attachments", files)
        }
        save(dataManager.updatePracticeTest(batchTestId, body)) { mvpView.returnTestTime(test.endTime ?: "") }
    }

    private fun ids(list: ArrayList<Int>?) = JsonArray().apply { list.orEmpty().forEach { add(it) } }

    /**
     * done runs only after success with the view attached, and after hideLoading.
     */
    private fun <T> save(call: Observable<T>, done: () -> Unit) {
        mvpView.showLoading()
        getCompositeDisposable().add(call
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                done()
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // A throwable that is not a RetrofitException reaches handleApiError as null.
                handleApiError(it as? RetrofitException, null, "API_UPDATE_TEST")
            }))
    }
}
