/*
 * Loads a student's assignment and sends their answers for the student assignment screen.
 * fetchHomeworkDetail uses the selected student when the user is a parent. submitAssignment and
 * resubmitAssignment both go through send, which builds the JSON body and runs the DataManager
 * call given to it. Every request shows the loading state and answers on the ui scheduler. Nothing
 * is done once the view has detached.
 */
package studenthomework

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.AppConstants

/**
 * Presenter of a student's assignment: loads it (a parent's child by the selected student), submits
 * the uploaded answers or resubmits them with the ids of the answers removed.
 */
class MvpPresenter<V : HomeworkDetailView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /** Voice memos are offered in the attach sheet. */
    fun getVoiceMemoSetting(): Int = AppConstants.YesNo.YES.value

    fun getPermissionRationale(permission: String): Array<AppPermission> = permissionEnums2(permission)

    /** The extension of a path ("pdf"), which FileUtils' kind checks take. */
    fun getFileExtension(path: String?): String = path?.substringAfterLast('.', "") ?: ""

    fun fetchHomeworkDetail(homeworkId: Int) {
        mvpView.showLoading()
        // Null for anyone who is not a parent, so the request is made for the signed-in user.
        val studentId = if (isParent()) getDataManager().getSelectedStudentId() else null
        getCompositeDisposable().add(
            getDataManager().getMyAssignment(homeworkId, studentId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ response ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // When the response has no data, only the loading state is cleared.
                    response.data?.let { mvpView.showHomeworkDetail(it) }
                }, { error ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // Errors that are not RetrofitExceptions only clear the loading state.
                    if (error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }

    /**
     * An empty removed list is passed, and send adds no removedAnswers for a first submission.
     */
    fun submitAssignment(homeworkId: Int, attachments: ArrayList<Attachment>) =
        send(false, attachments, emptyList()) { getDataManager().submitAssignment(homeworkId, it) }

    fun resubmitAssignment(homeworkId: Int, attachments: ArrayList<Attachment>, removed: ArrayList<Attachment>) =
        send(true, attachments, removed) { getDataManager().resubmitAssignment(homeworkId, it) }

    /**
     * Builds the body for both kinds of submit. Two files give "answers": [{"attachment": url,
     * "filename": name}, …], and a resubmission also adds "removedAnswers": [id, …].
     */
    private fun send(isResubmission: Boolean, attachments: List<Attachment>, removed: List<Attachment>,
                     call: (JsonObject) -> Observable<BaseResponseModel>) {
        val body = JsonObject().apply {
            add("answers", JsonArray().apply {
                attachments.forEach { a -> add(JsonObject().apply { addProperty("attachment", a.url); addProperty("filename", a.fileName) }) }
            })
            // On a resubmission with nothing removed, an empty array is still sent.
            if (isResubmission) add("removedAnswers", JsonArray().apply { removed.forEach { add(it.id) } })
        }
        mvpView.showLoading()
        getCompositeDisposable().add(
            call(body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.onHomeworkSubmitted(isResubmission)
                }, { error ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // Called on failure so the screen can leave its submitting state while staying
                    // open; success calls onHomeworkSubmitted instead.
                    mvpView.onSubmitDone()
                    if (error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }
}
