/*
 * Handles a tutor's work on one student's submission for StudentHwView. It loads the submission,
 * sends the student a reminder and saves the tutor's review. The three requests follow one
 * pattern: show loading, run on the io scheduler and answer on the ui scheduler. They ignore the
 * result once the view has detached. Only RetrofitException errors reach handleApiError; any other
 * error just clears the loading state.
 */
package studenthw

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.AppConstants
import utils.FileUtils

/** Presenter of one student's submission: loads it, reminds the student, sends the tutor's review (status, remarks, remark files). */
open class StudentHwPresenter<V : StudentHwView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private var batchId: String? = null

    fun setBatchId(batchId: String) {
        this.batchId = batchId
    }

    /** Voice memos are offered in the attach sheet. */
    fun getVoiceMemoSetting(): Int = AppConstants.YesNo.YES.value

    /**
     * Maps a permission name to the AppPermission values to request, the same as
     * getAppPermissions.
     */
    fun getPermissions(permission: String): Array<AppPermission> = permissionEnums2(permission)

    fun getAppPermissions(permission: String): Array<AppPermission> = permissionEnums2(permission)

    /**
     * A null path gives null without calling FileUtils.
     */
    fun getMimeType(path: String?): String? = if (path == null) null else FileUtils.getMimeType(java.io.File(path))

    fun fetchStudentHomework(homeworkId: Int, studentHwId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(
            getDataManager().getStudentAssignment(homeworkId, studentHwId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ response ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // data may be null and is passed on as it is; the view has to handle a missing
                    // submission.
                    mvpView.showDetail(response.data)
                }, { error ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    if (error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }

    fun remindStudent(homeworkId: Int, studentHwId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(
            getDataManager().remindStudentAssignment(homeworkId, studentHwId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ response ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // Shows the server's own message as the confirmation.
                    mvpView.showToast(response.message)
                }, { error ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    if (error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }

    /**
     * The caller builds body (status, remarks, remark files), and it is sent unchanged.
     */
    fun submitReview(homeworkId: Int, studentHwId: Int, body: JsonObject) {
        mvpView.showLoading()
        getCompositeDisposable().add(
            getDataManager().reviewStudentAssignment(homeworkId, studentHwId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // The screen learns only of success; a failed save just hides the loading
                    // state.
                    mvpView.onSubmitSuccess()
                }, { error ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    if (error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }
}
