/*
 * Turns the test screen's actions into DataManager calls that run on the io scheduler and report
 * on the ui scheduler, each kept in the presenter's CompositeDisposable. Loading stats ends in
 * onStatsLoaded or onStatsError. Marks, sections and deletion go through change, which shows the
 * loader, hides it on either outcome and, on failure, passes the error to handleApiError under the
 * call's name. Saving sections is followed by a fresh stats load.
 */
package testdetails

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.tests.TestSections
import co.valmera.app.data.model.tests.stats.StudentMarks
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import javax.inject.Inject

/** A batch test's stats, marks, sections and deletion through DataManager. */
class TestDetailsPresenterImpl<V : TestDetailsView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), TestDetailsPresenter<V> {

    override fun fetchTestStats(batchTestId: Int, sortBy: String?, showLoader: Boolean, onlineTestType: Int) {
        // With showLoader false the loader is not shown, yet hideLoading still runs on the result.
        if (showLoader) mvpView.showLoading()
        getCompositeDisposable().add(dataManager.fetchBatchTestStats(batchTestId, sortBy, onlineTestType)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                val stats = it.batchStats
                // A response without batchStats counts as a failed load.
                if (stats == null) mvpView.onStatsError() else mvpView.onStatsLoaded(stats)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onStatsError()
            }))
    }

    override fun submitMarks(testId: Int, requestCode: Int, data: ArrayList<StudentMarks>, marksShared: Boolean,
                             selectedStudents: HashSet<Int>, onlineTestType: Int) {
        val marks = JsonArray()
        data.forEach {
            marks.add(JsonObject().apply {
                addProperty("studentId", it.studentId)
                addProperty("isPresent", it.isPresent)
                // Only present students carry scoredMarks; an absent student is sent with
                // studentId and isPresent alone.
                if (it.isPresent == AppConstants.YesNo.YES.value) addProperty("scoredMarks", it.marks)
            })
        }
        val body = JsonObject().apply {
            add("marks", marks)
            addProperty("shareMarks", marksShared)
            // Selected student ids go out in ascending order, so {7, 3} becomes [3, 7].
            add("studentIds", JsonArray().apply { selectedStudents.sorted().forEach { id -> add(id) } })
            addProperty("onlineTestType", onlineTestType)
        }
        change(dataManager.submitTestMarks(testId, body), "API_SUBMIT_MARKS") { mvpView.onMarksUploaded(true) }
    }

    override fun submitSections(testId: Int, sections: ArrayList<TestSections>, requestCode: Int, test: TestBaseModel) {
        val list = JsonArray()
        sections.forEach {
            list.add(JsonObject().apply {
                addProperty("sectionId", it.sectionId)
                addProperty("sectionName", it.sectionName)
                addProperty("maxMarks", it.maxMarks)
            })
        }
        val body = JsonObject().apply { add("sections", list) }
        change(dataManager.updateBatchTestSections(testId, body), "API_SUBMIT_SECTIONS") {
            // After saving, stats reload in the server's default order with a visible loader,
            // using the test's own online test type.
            fetchTestStats(testId, null, true, test.onlineTestType)
        }
    }

    override fun deleteTest(batchTestId: Int, batchCode: String?, onlineTestType: Int) =
        change(dataManager.deleteBatchTest(batchTestId, batchCode, onlineTestType), "API_DELETE_TEST") { mvpView.onTestDeleted() }

    /**
     * Compares the stored user's id with the test owner's id.
     */
    override fun isOwner(ownerId: Int): Boolean = dataManager.getUserId() == ownerId

    override fun isPremiumUser(): Boolean = isPremium()

    /**
     * Builds a new model on each call from the stored user's id, name and type.
     */
    override fun getUser(): UserBaseModel = UserBaseModel().apply {
        id = dataManager.getUserId()
        name = dataManager.getUserName()
        type = dataManager.getUserType()
    }

    private fun <T> change(call: Observable<T>, apiName: String, done: () -> Unit) {
        mvpView.showLoading()
        getCompositeDisposable().add(call
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // Results that arrive after the view has detached are dropped, loader included.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                done()
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // A non-Retrofit error reaches handleApiError as null.
                handleApiError(it as? RetrofitException, null, apiName)
            }))
    }
}
